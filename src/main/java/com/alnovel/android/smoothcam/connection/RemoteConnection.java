package com.alnovel.android.smoothcam.connection;

import android.util.Log;

import com.alnovel.android.smoothcam.event.DataServerEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * UDP link to the Wi-Fi remote peer (a phone running the camera side, whose live picture is served
 * on HTTP port 8080). Commands go to the peer's REMOTE_PORT; the peer is the address set in the
 * system property "smoothcam.remote.host" when given, else the last address a reply came from, else
 * every broadcast address of the phone's networks (discovery). Replies are posted as
 * DataServerEvent.
 */
public class RemoteConnection {
    private static final String TAG = "RemoteConnection";
    /** Command port of the peer ("smoothcam.remote.port" overrides it, read at each send like the host). */
    public static final int REMOTE_PORT = 8090;
    private static final int MAX_DATAGRAM = 2048;

    private static RemoteConnection instance;

    private DatagramSocket socket;
    private volatile InetAddress peer;
    /** The socket a receiver loop is reading, or null. */
    private DatagramSocket receivingOn;

    public static synchronized RemoteConnection getInstance() {
        if (instance == null) {
            instance = new RemoteConnection();
        }
        return instance;
    }

    private synchronized DatagramSocket socket() throws SocketException {
        if (socket == null || socket.isClosed()) {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
        }
        return socket;
    }

    private List<InetAddress> targets() throws IOException {
        String host = System.getProperty("smoothcam.remote.host");
        if (host != null && !host.isEmpty()) {
            return Collections.singletonList(InetAddress.getByName(host));
        }
        InetAddress known = peer;
        if (known != null) {
            return Collections.singletonList(known);
        }
        List<InetAddress> broadcasts = new ArrayList<>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp() || ni.isLoopback()) continue;
            for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                if (ia.getBroadcast() != null) broadcasts.add(ia.getBroadcast());
            }
        }
        return broadcasts;
    }

    /**
     * Sends data to the peer (blocking network I/O: call off the UI thread) and makes sure replies
     * are being received.
     */
    public void serverSend(byte[] data) {
        DatagramSocket s;
        try {
            s = socket();
            for (InetAddress address : targets()) {
                s.send(new DatagramPacket(data, data.length, address, Integer.getInteger("smoothcam.remote.port", REMOTE_PORT)));
            }
        } catch (IOException e) {
            Log.w(TAG, "send failed: " + e);
            return;
        }
        synchronized (this) {
            if (receivingOn == s) return;
        }
        Thread t = new Thread(this::serverReceiver, "remote-receiver");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Receives replies until finish(), posting each as a DataServerEvent and remembering its
     * sender as the peer. Blocks; returns at once when replies are already being received.
     */
    public void serverReceiver() {
        DatagramSocket s;
        synchronized (this) {
            try {
                s = socket();
            } catch (SocketException e) {
                Log.w(TAG, "no socket: " + e);
                return;
            }
            if (receivingOn == s) return;
            receivingOn = s;
        }
        try {
            byte[] buffer = new byte[MAX_DATAGRAM];
            while (!s.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                s.receive(packet);
                peer = packet.getAddress();
                EventBus.getDefault().post(new DataServerEvent(Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength())));
            }
        } catch (IOException e) {
            Log.d(TAG, "receiver ended: " + e);
        } finally {
            synchronized (this) {
                if (receivingOn == s) receivingOn = null;
            }
        }
    }

    /**
     * Closes the link and forgets the peer.
     */
    public synchronized void finish() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        peer = null;
    }
}
