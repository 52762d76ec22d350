package com.alnovel.android.smoothcam.standin;

import com.alnovel.android.smoothcam.connection.RemoteConnection;
import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for the remote camera device of the Wi-Fi remote: the other phone, whose
 * camera RemoteControlActivity drives. It listens for RemoteConnection's datagrams at the address of
 * the setting "smoothcam.remote.host" (pointed at this machine by the test or the start) on the
 * port of "smoothcam.remote.port" (RemoteConnection.REMOTE_PORT by default), and serves its live picture over HTTP on port 8080 of the same
 * address, where the screen's page loads it (http://&lt;address&gt;:8080).
 * Plain-text commands: "connection" is answered with the address it serves; "action0" switches
 * its camera; "action1" takes a photo; "action2", "action3", "action4" start or stop recording
 * video, time-lapse, moving time-lapse; "action_camera_api_check&lt;n&gt;" selects mode n + 1 (the
 * screen sends the list position). Each action is answered with its own text, which the screen
 * takes as done. Binary frames are decoded with CommProtocol: a CMD_CUSTOM_CONTROL frame (joystick)
 * keeps its roll, pitch, yaw and control mode. close() says "action_exit" to the controller.
 */
public class RemoteCameraPeer implements Closeable {
    public static final int PICTURE_PORT = 8080;

    /** Every plain-text command received, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    public volatile int mode = 1;
    public volatile boolean recording;
    public volatile boolean frontCamera;
    public volatile int photos;
    /** Joystick frames decoded, and the last one's body. */
    public volatile int controlFrames;
    public volatile int roll, pitch, yaw, controlMode;

    private final InetAddress address;
    private final DatagramSocket socket;
    private final HttpServer http;
    private final CommProtocol decoder = new CommProtocol();
    private volatile SocketAddress controller;
    private volatile int pictures;

    public RemoteCameraPeer() throws IOException {
        address = InetAddress.getByName(System.getProperty("smoothcam.remote.host"));
        socket = new DatagramSocket(new InetSocketAddress(address, Integer.getInteger("smoothcam.remote.port", RemoteConnection.REMOTE_PORT)));
        http = HttpServer.create(new InetSocketAddress(address, PICTURE_PORT), 0);
        http.createContext("/", exchange -> {
            byte[] png = picture(64, 48, pictures++);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        http.start();
        Thread t = new Thread(this::receive, "remote-camera-peer");
        t.setDaemon(true);
        t.start();
    }

    public String address() {
        return address.getHostAddress();
    }

    private void receive() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket in = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(in);
            } catch (IOException e) {
                return;
            }
            controller = in.getSocketAddress();
            if (in.getLength() >= 2 && (buffer[0] & 0xFF) == CommProtocol.HEAD_0 && (buffer[1] & 0xFF) == CommProtocol.HEAD_1) {
                byte[] raw = new byte[in.getLength()];
                System.arraycopy(buffer, 0, raw, 0, raw.length);
                control(raw);
            } else {
                command(new String(buffer, 0, in.getLength(), StandardCharsets.US_ASCII));
            }
        }
    }

    private void control(byte[] raw) {
        decoder.append(raw);
        for (CommProtocol.cmdFrame f; (f = decoder.decode()) != null; ) {
            if (f.cmd_id != CommProtocolCmd.CMD_CUSTOM_CONTROL || f.body.length < 7) continue;
            roll = (short) ((f.body[0] & 0xFF) | (f.body[1] & 0xFF) << 8);
            pitch = (short) ((f.body[2] & 0xFF) | (f.body[3] & 0xFF) << 8);
            yaw = (short) ((f.body[4] & 0xFF) | (f.body[5] & 0xFF) << 8);
            controlMode = f.body[6];
            controlFrames++;
        }
    }

    private void command(String command) {
        commands.add(command);
        String reply = command;
        if (command.equals("connection")) {
            reply = address();
        } else if (command.equals("action0")) {
            frontCamera = !frontCamera;
        } else if (command.equals("action1")) {
            photos++;
        } else if (command.equals("action2") || command.equals("action3") || command.equals("action4")) {
            recording = !recording;
        } else if (command.startsWith("action_camera_api_check")) {
            mode = Integer.parseInt(command.substring("action_camera_api_check".length())) + 1;
        } else {
            return;
        }
        send(reply);
    }

    private void send(String text) {
        SocketAddress to = controller;
        if (to == null || socket.isClosed()) return;
        byte[] data = text.getBytes(StandardCharsets.US_ASCII);
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException ignored) {
        }
    }

    /** The camera goes away: tells the controller, then stops answering and serving. */
    @Override
    public void close() {
        send("action_exit");
        socket.close();
        http.stop(0);
    }

    /** A generated camera picture: a colour gradient that shifts with every picture served. */
    static byte[] picture(int w, int h, int n) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write((x * 4 + n * 8) & 0xFF);
                    z.write(y * 5 & 0xFF);
                    z.write(128);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
