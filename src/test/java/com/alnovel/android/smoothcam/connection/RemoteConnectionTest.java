/*
 * Binds a loopback UDP socket on a free port to act as the peer and points RemoteConnection at it
 * through two system properties. The test sends "action2", receives it at the peer and echoes it
 * to the sender's address. It then waits for a DataServerEvent carrying the same bytes on the
 * default EventBus. The finally block unregisters the receiver, calls finish on the singleton and
 * clears the properties so nothing leaks into other tests.
 */
package com.alnovel.android.smoothcam.connection;

import static org.junit.Assert.assertEquals;

import com.alnovel.android.smoothcam.event.DataServerEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteConnectionTest {

    /**
     * A blocking queue lets the test thread wait, with a timeout, for an event delivered on
     * whatever thread posts it. It holds at most 4 events, and add throws if a fifth arrives
     * unread.
     */
    public static class Replies {
        final BlockingQueue<String> received = new ArrayBlockingQueue<>(4);

        @Subscribe
        public void on(DataServerEvent event) {
            received.add(new String(event.getData()));
        }
    }

    @Test
    public void commandGoesToConfiguredPeerAndItsReplyIsPosted() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed when the try block ends.
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Without a timeout, receive would block forever if the command never arrived; with
            // it, the test fails with a socket timeout after 2 s.
            peer.setSoTimeout(2000);
            System.setProperty("smoothcam.remote.host", "localhost");
            System.setProperty("smoothcam.remote.port", String.valueOf(peer.getLocalPort()));
            Replies replies = new Replies();
            EventBus.getDefault().register(replies);
            try {
                RemoteConnection.getInstance().serverSend("action2".getBytes());
                DatagramPacket in = new DatagramPacket(new byte[64], 64);
                peer.receive(in);
                assertEquals("action2", new String(in.getData(), 0, in.getLength()));
                // The reply goes to the address the command came from, so it is received only if
                // RemoteConnection listens on the socket it sent from.
                peer.send(new DatagramPacket(in.getData(), in.getLength(), in.getSocketAddress()));
                // poll returns null after 2 s with no event, which fails the comparison instead of
                // hanging.
                assertEquals("action2", replies.received.poll(2, TimeUnit.SECONDS));
            } finally {
                EventBus.getDefault().unregister(replies);
                RemoteConnection.getInstance().finish();
                System.clearProperty("smoothcam.remote.host");
                System.clearProperty("smoothcam.remote.port");
            }
        }
    }
}
