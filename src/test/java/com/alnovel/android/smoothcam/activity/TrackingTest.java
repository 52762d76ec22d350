/*
 * Connects a Bluetooth gimbal through DeviceManageService, opens CameraActivity with CameraStandIn
 * installed and switches on object tracking. It then drags a box around the yellow square, placed
 * from the square's known position in the current frame. The tracking moves are decoded from the
 * frames the gimbal received. The last pitch must match the square's height, and the last yaw its
 * current sweep position, on a -1000..1000 scale. Closing tracking must stop the moves. tearDown
 * releases the activity, service, gimbal and heartbeat singleton so that none of them carry into
 * later tests.
 */
package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.standin.CameraStandIn;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;
import com.alnovel.android.smoothcam.view.TrackingView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A box drawn round the camera's yellow square is tracked; the gimbal gets tracking moves toward it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TrackingTest {
    private GimbalStandIn gimbal;
    private CameraActivity activity;
    private ActivityController<CameraActivity> controller;
    private ServiceController<DeviceManageService> service;

    /**
     * Each field is null-checked because a test that fails early leaves later ones unset;
     * HeartBeatConnection's singleton is finished in every case.
     */
    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();  // off the EventBus for later tests
        if (service != null) service.destroy();
        if (gimbal != null) gimbal.shutdown();
        HeartBeatConnection.getInstance().finish();
    }

    /** Frames at 30 a second; real time passes too (the app debounces taps and sends on a Timer). */
    private void run(long ms) throws InterruptedException {
        // Each 33 ms step feeds one camera frame, moves the paused looper on 33 ms and sleeps 33
        // ms, so the looper clock and real time advance together; run(1500) makes 46 steps, t = 0,
        // 33, up to 1485.
        for (long t = 0; t < ms; t += 33) {
            CameraStandIn.feedFrame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            Thread.sleep(33);
        }
    }

    private void press(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // Each press is followed by 600 ms of frames and time, so the tap gets past the app's
        // debounce and any timed sends go out before the next step.
        run(600);
    }

    private void touch(View v, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0; one call makes one event with
        // the given action.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** {pitch, yaw} of each tracking move the gimbal got. */
    private List<int[]> moves() {
        List<int[]> moves = new ArrayList<>();
        for (CommProtocol.cmdFrame f : gimbal.received) {
            // Only CMD_CUSTOM_CONTROL frames whose body[6] is CONTROL_MODE_TRACKING count as
            // tracking moves; every other frame is skipped.
            if (f.cmd_id == CommProtocolCmd.CMD_CUSTOM_CONTROL && f.body[6] == CommProtocolCmd.CONTROL_MODE_TRACKING) {
                // Pitch and yaw are little-endian signed 16-bit values in body[2..3] and
                // body[4..5]: the low byte is masked with 0xff, the high byte is shifted by 8, and
                // the cast to short keeps the sign, so bytes 0x70 and 0xFE give 0xFE70, which is
                // -400.
                moves.add(new int[]{(short) ((f.body[2] & 0xff) | f.body[3] << 8), (short) ((f.body[4] & 0xff) | f.body[5] << 8)});
            }
        }
        return moves;
    }

    @Test
    public void objectTrackingFollowsTheSquare() throws Exception {
        // the media folder, as the splash screen sets it
        com.ixnono.magicfilter.encoder.video.TextureMovieEncoder.default_path = RuntimeEnvironment.getApplication().getExternalCacheDir().getPath();
        CameraStandIn.install(RuntimeEnvironment.getApplication());
        GimbalStandIn.setUpAdapter();
        gimbal = new GimbalStandIn("AA:BB:CC:DD:EE:01", "JCROBOT-S7").advertise();
        service = Robolectric.buildService(DeviceManageService.class).create();
        DeviceManageService.getService().connectBLEDevice(gimbal.device().getAddress());
        run(1500);
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        run(1000);
        press(R.id.iv_track);   // the first tap closes the mode panel
        press(R.id.iv_track);
        press(R.id.iv_object);
        // The close icon appears only once object mode is on, so the box drawn next is taken as a
        // tracking target.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_object_close).getVisibility());

        // A box round the square, drawn on the preview (which shows the whole upright frame).
        View v = activity.findViewById(R.id.glsurfaceview_camera);
        // squareCentre gives fractions of the frame, which are scaled by the preview's size into
        // pixels; h is a tenth of the view's width, so the box is 0.2 widths on a side around the
        // centre.
        float[] c = CameraStandIn.squareCentre(CameraStandIn.currentFrame());
        float x = c[0] * v.getWidth(), y = c[1] * v.getHeight(), h = 0.1f * v.getWidth();
        // The drag goes from the box's top-left corner through its centre to the bottom-right
        // corner, where it is released.
        touch(v, MotionEvent.ACTION_DOWN, x - h, y - h);
        touch(v, MotionEvent.ACTION_MOVE, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x + h, y + h);
        touch(v, MotionEvent.ACTION_UP, x + h, y + h);
        run(1500);

        List<int[]> moves = moves();
        // At least 8 tracking moves must arrive within the 1.5 s after the box is drawn.
        assertTrue(moves.size() >= 8);
        int[] last = moves.get(moves.size() - 1);
        // The square's centre is 0.3 down the frame: -400 on the -1000..1000 scale; across, it follows the sweep.
        assertEquals(-400, last[0], 60);
        // The square's x fraction is mapped onto -1000..1000 (0.5 gives 0, 0.8 gives 600). It is
        // read after the run, so it is compared with the latest move, with 120 of leeway because
        // the square keeps moving.
        float now = CameraStandIn.squareCentre(CameraStandIn.currentFrame())[0] * 2000 - 1000;
        assertEquals(now, last[1], 120);
        View frame = null;
        // The TrackingView is looked for among the preview's sibling views, and the last match is
        // kept.
        for (int i = 0; i < ((android.view.ViewGroup) v.getParent()).getChildCount(); i++) {
            if (((android.view.ViewGroup) v.getParent()).getChildAt(i) instanceof TrackingView) frame = ((android.view.ViewGroup) v.getParent()).getChildAt(i);
        }
        assertEquals(View.VISIBLE, frame.getVisibility());

        press(R.id.iv_object_close);
        // The count is taken after the close press's own 600 ms run; at most two more tracking
        // frames are tolerated over the next second.
        int count = moves().size();
        run(1000);
        assertTrue(moves().size() <= count + 2);
    }
}
