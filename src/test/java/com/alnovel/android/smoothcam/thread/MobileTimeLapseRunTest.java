/*
 * Runs Mobile_Time_Lapse_Photography threads against a simulated gimbal port and records, in
 * order, every message what that the main-thread handler receives. The fake port decodes each
 * frame written to it, logs point moves, and queues an ack plus an end-state push for the port's
 * reader to pick up. The handler feeds what 6 and what 0 back into the shared
 * MobileTimeDelayConnection instance, so the later steps of each run depend on those calls.
 */
package com.alnovel.android.smoothcam.thread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alnovel.android.smoothcam.bean.Location;
import com.alnovel.android.smoothcam.connection.MobileTimeDelayConnection;
import com.alnovel.android.smoothcam.connection.MobileTimeDelayMessige;
import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.ProtocolService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A moving time-lapse run asks the screen to check it (6), takes the gimbal to the first
 * key-frame before recording starts (0), reports a blocked motor (3), and the restore run brings
 * the gimbal back to the centre before tearing down (1, 5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MobileTimeLapseRunTest {
    /** A gimbal on the link: acks each point move and then pushes its end state. */
    static class Gimbal implements ProtocolService.devicePort {
        /**
         * Encoded reply frames waiting to be read; read returns null once the queue is empty.
         */
        final ConcurrentLinkedQueue<byte[]> incoming = new ConcurrentLinkedQueue<>();
        final List<String> moves = new CopyOnWriteArrayList<>();
        final CommProtocol decoder = new CommProtocol();
        /**
         * The first body byte of every push; 2 is the default, and a test sets 3 to simulate a
         * blocked motor. It is volatile because it is set on the test thread and read by whichever
         * thread calls write.
         */
        volatile int endState = 2;

        @Override
        public byte[] read() {
            return incoming.poll();
        }

        @Override
        public void write(byte[] data) {
            decoder.append(data);
            CommProtocol.cmdFrame f;
            // Drains every frame the decoder can produce from the bytes appended so far; frames of
            // other types or commands get no reply.
            while ((f = decoder.decode()) != null) {
                if (f.cmd_type != 0 || f.cmd_id != CommProtocolCmd.CMD_ROTATE_POINTS) continue;
                // Body bytes 2-3 and 4-5 are little-endian signed 16-bit values. For example,
                // bytes 0x38 and 0xFF give (short)0xFF38 = -200, and the cast keeps only 16 bits
                // of the sign-extended high byte.
                moves.add((short) ((f.body[2] & 0xFF) | f.body[3] << 8) + "," + (short) ((f.body[4] & 0xFF) | f.body[5] << 8));
                // The ack is type 1 and echoes body[0]; the push follows it, so the reader sees
                // the ack first.
                send(1, CommProtocolCmd.CMD_ROTATE_POINTS, new byte[]{f.body[0], 0});
                send(0, CommProtocolCmd.CMD_ROTATE_POINT_PUSH, new byte[]{(byte) endState, 0, 0, 0, 0});
            }
        }

        private void send(int type, int cmd, byte[] body) {
            CommProtocol.cmdFrame f = new CommProtocol.cmdFrame();
            f.cmd_type = type;
            f.cmd_id = cmd;
            f.id_sender = 1;
            f.body = body;
            incoming.add(CommProtocol.encode_data(f));
        }

        @Override
        public void tx_fifo_clear() {
        }
    }

    private final Gimbal gimbal = new Gimbal();
    private final List<Integer> messages = new CopyOnWriteArrayList<>();
    private Handler hand;

    @Before
    public void setUp() {
        new ProtocolService().registerDevicePort(gimbal);
        // In PAUSED looper mode, messages posted to this handler run only when the test idles the
        // main looper.
        hand = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
                if (msg.what == 6) MobileTimeDelayConnection.getInstance().start(this);
                if (msg.what == 0) MobileTimeDelayConnection.getInstance().finishcheck();
            }
        };
        // The attitude instance is shared across tests, and the restore test sets it to (30, -90),
        // so each test starts from zero.
        MobileTimeDelayMessige.getInstance().setAttitude(0, 0);
    }

    @After
    public void tearDown() {
        MobileTimeDelayConnection.getInstance().finishcheck();
    }

    /**
     * Alternating idle calls with 10 ms joins handles the worker's posts while it runs; the final
     * idle handles anything it posted just before it ended.
     */
    private void runOnMainUntilDone(Thread thread) throws InterruptedException {
        thread.start();
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gimbalReachesFirstKeyFrameBeforeRecordingStarts() throws InterruptedException {
        List<Location> points = Arrays.asList(new Location(-20, 45, 0, 3), new Location(10, -60, 0, 3));
        runOnMainUntilDone(new Mobile_Time_Lapse_Photography(points, hand));
        // The handler answers what 0 with finishcheck, so only the first key-frame's move is
        // expected; -20 and 45 degrees go out as -200 and 450.
        assertEquals(Arrays.asList(6, 0), messages);
        assertEquals(Arrays.asList("-200,450"), gimbal.moves); // tenths of a degree on the wire
    }

    @Test
    public void blockedMotorIsReportedAndRecordingNeverStarts() throws InterruptedException {
        // A push starting with 3 should yield what 3 after the check request, with no what 0.
        gimbal.endState = 3;
        runOnMainUntilDone(new Mobile_Time_Lapse_Photography(Arrays.asList(new Location(5, 5, 0, 0), new Location(9, 9, 0, 0)), hand));
        assertEquals(Arrays.asList(6, 3), messages);
    }

    @Test
    public void restoreRunCentresTheGimbalThenTearsDown() throws InterruptedException {
        // A non-zero attitude is set so that the expected "0,0" move is a real return to centre.
        MobileTimeDelayMessige.getInstance().setAttitude(30, -90);
        runOnMainUntilDone(new Mobile_Time_Lapse_Photography(null, hand));
        assertEquals(Arrays.asList("0,0"), gimbal.moves);
        assertEquals(Arrays.asList(1, 5), messages);
    }
}
