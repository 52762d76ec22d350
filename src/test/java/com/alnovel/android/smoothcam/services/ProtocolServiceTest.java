/*
 * Tests ProtocolService through FedPort, a devicePort whose read pops queued byte chunks and whose
 * write decodes the frames the service sends. While answering is on, FedPort replies to each
 * user-parameter read with an acknowledgement, so DeviceControl.getUserParam returns it to the
 * waiting caller; with answering off, the call resends and then gives null. Pushes fed in as split
 * chunks have to reach both the cmdHandler registered for their id and EventBus subscribers, and a
 * removed handler receives nothing.
 */
package com.alnovel.android.smoothcam.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtocolServiceTest {

    /** A link fed by the test; answers user-parameter reads like a gimbal while answering is on. */
    static class FedPort implements ProtocolService.devicePort {
        /**
         * Chunks waiting for the service to read, in arrival order; read returns null when the
         * queue is empty.
         */
        final ConcurrentLinkedQueue<byte[]> incoming = new ConcurrentLinkedQueue<>();
        /**
         * Decoded frames the service wrote; the retry check counts them.
         */
        final List<CommProtocol.cmdFrame> written = new CopyOnWriteArrayList<>();
        /**
         * One decoder shared by every write, so a frame split across two writes still decodes.
         */
        final CommProtocol decoder = new CommProtocol();
        /**
         * Volatile because the test thread switches it while the service's reading side calls
         * write.
         */
        volatile boolean answering = true;

        @Override
        public byte[] read() {
            return incoming.poll();
        }

        @Override
        public void write(byte[] data) {
            decoder.append(data);
            CommProtocol.cmdFrame f;
            while ((f = decoder.decode()) != null) {
                written.add(f);
                if (answering && f.cmd_id == CommProtocolCmd.CMD_USER_PARAM_GET) {
                    // The ack is type 1 and swaps sender and receiver. Its body is status 0, the
                    // requested index copied from the request's first body byte, and one data
                    // byte, -7; the test reads these back as status, index and data[0].
                    CommProtocol.cmdFrame ack = new CommProtocol.cmdFrame();
                    ack.cmd_type = 1;
                    ack.cmd_id = f.cmd_id;
                    ack.id_sender = f.id_receiver;
                    ack.id_receiver = f.id_sender;
                    ack.body = new byte[]{0, f.body[0], -7};
                    incoming.add(CommProtocol.encode_data(ack));
                }
            }
        }

        @Override
        public void tx_fifo_clear() {
        }

        void push(int cmdId, byte[] body) {
            CommProtocol.cmdFrame f = new CommProtocol.cmdFrame();
            f.cmd_id = cmdId;
            f.id_sender = 1;
            f.body = body;
            byte[] bytes = CommProtocol.encode_data(f);
            incoming.add(java.util.Arrays.copyOfRange(bytes, 0, 3));  // arrives in two BLE packets
            incoming.add(java.util.Arrays.copyOfRange(bytes, 3, bytes.length));
        }
    }

    public static class PushSubscriber {
        /**
         * Capacity 4: add throws if more pushes arrive than the test takes.
         */
        final BlockingQueue<CommProtocolCmd.appPush> pushes = new ArrayBlockingQueue<>(4);

        @Subscribe
        public void onPush(CommProtocolCmd.appPush p) {
            pushes.add(p);
        }
    }

    @Test
    public void ackReachesWaitingSenderAndSilenceGivesNullAfterRetries() {
        FedPort port = new FedPort();
        // Only the port is registered, yet DeviceControl's calls below travel through this
        // service.
        new ProtocolService().registerDevicePort(port);

        CommProtocolCmd.userParamAck ack = DeviceControl.getUserParam(1, 4);
        assertNotNull(ack);
        assertEquals(0, ack.status);
        assertEquals(4, ack.index);
        assertEquals(-7, ack.data[0]);

        port.answering = false;
        port.written.clear();
        assertNull(DeviceControl.getUserParam(1, 4));
        assertEquals(3, port.written.size());                      // sent again after each timeout
    }

    @Test
    public void pushesReachHandlersAndEventBus() throws Exception {
        FedPort port = new FedPort();
        ProtocolService service = new ProtocolService();
        service.registerDevicePort(port);

        final BlockingQueue<CommProtocol.cmdFrame> rotate = new ArrayBlockingQueue<>(4);
        ProtocolService.cmdHandler handler = new ProtocolService.cmdHandler(CommProtocolCmd.CMD_ROTATE_POINT_PUSH, 0) {
            @Override
            public int handler(CommProtocol.cmdFrame frame) {
                rotate.add(frame);
                return 0;
            }
        };
        PushSubscriber subscriber = new PushSubscriber();
        BlockingQueue<CommProtocolCmd.appPush> pushes = subscriber.pushes;
        service.addCmdHandler(handler);
        EventBus.getDefault().register(subscriber);
        try {
            // Both pushes go in before either is checked; each poll then waits up to 2 s for the
            // dispatch.
            port.push(CommProtocolCmd.CMD_ROTATE_POINT_PUSH, new byte[]{3, 0, 0, 0, 0});
            port.push(CommProtocolCmd.CMD_APP_PUSH, new byte[]{2, 55, 0x05, 0x01, 0x02, 100, 0, 1, (byte) 0xE8, 0x03});

            // poll returns null on timeout, so a frame that never arrives fails here with a
            // NullPointerException.
            CommProtocolCmd.RotatePointPush rp = new CommProtocolCmd.RotatePointPush(rotate.poll(2, TimeUnit.SECONDS).body);
            assertEquals(3, rp.state);
            CommProtocolCmd.appPush p = pushes.poll(2, TimeUnit.SECONDS);
            assertEquals(2, p.working_mode);
            assertEquals(55, p.battery_level);
            assertEquals(1, p.battery_charging);
            assertTrue(p.isOpenedFPV && p.photo_pressed && p.zoom_down_pressed && p.mode_changeing);
            assertEquals(100, p.zoom_value);
            assertEquals(10f, p.roll, 0.001f);

            service.removeCmdHandler(handler);
            port.push(CommProtocolCmd.CMD_ROTATE_POINT_PUSH, new byte[]{2, 0, 0, 0, 0});
            // A shorter app push; only its arrival matters here.
            port.push(CommProtocolCmd.CMD_APP_PUSH, new byte[]{0, 0, 0, 0, 0, 0, 0});
            assertNotNull(pushes.poll(2, TimeUnit.SECONDS));        // dispatched in order: the push
            assertNull(rotate.poll());                              // before it went to nobody
        } finally {
            // Unregistering in finally keeps the subscriber off the default EventBus for later
            // tests, even when an assertion fails.
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
