/*
 * Drives the camera screen under Robolectric with native graphics and a paused main looper, using
 * the helpers of CameraScreenBase to open the screen, press controls, move the clock and talk to
 * the gimbal. Each test acts like a user: taking photos and videos, turning the phone through
 * accelerometer events, holding the shutter, choosing settings, and running time-lapse and
 * panorama. Results are checked from the media files in tmp, the visible text, where views are
 * placed, values written to the gimbal and the threads still alive. Waits for slow work loop on
 * run(100) with a fixed cap, so a failure ends the test instead of hanging it.
 */
package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.config.CameraConstants;

import com.alnovel.android.smoothcam.adapter.HorizontalPickerAdapter;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The camera screen on the phone's (stand-in) cameras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraActivityTest extends CameraScreenBase {
    /**
     * Media files in the root of tmp whose names end with the suffix.
     */
    private File[] media(String suffix) {
        return tmp.getRoot().listFiles((d, n) -> n.endsWith(suffix));
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void photoAndVideoWithPauseAreSavedAndScanned() throws Exception {
        open();
        press(R.id.rl_take_picture);
        // Runs at most 300 × 100 ms = 30 s before giving up and failing the assertion below.
        for (int i = 0; i < 300 && media(".jpg").length == 0; i++) run(100);
        assertEquals(1, media(".jpg").length);

        press(R.id.sw_camera_mode);
        // The static mode must read 2 after the switch, the mode in which the next press records a
        // video.
        assertEquals(2, CameraActivity.mode);
        press(R.id.rl_take_picture);
        // 2.3 s makes the shown time at least "00:00:02"; zero-padded HH:MM:SS strings compare
        // like the times they show.
        run(2300);
        press(R.id.iv_record_pause);
        String paused = text(R.id.tv_shot_time).getText().toString();
        assertTrue(paused, paused.compareTo("00:00:02") >= 0);
        run(1500);
        // While paused, 1.5 s must not move the timer.
        assertEquals(paused, text(R.id.tv_shot_time).getText().toString());
        press(R.id.iv_record_pause);
        run(1500);
        // After resuming, the timer must move past the paused value.
        assertTrue(text(R.id.tv_shot_time).getText().toString().compareTo(paused) > 0);
        press(R.id.rl_take_picture);
        run(500);
        // Pausing and resuming must still give a single video file.
        assertEquals(1, media(".mp4").length);
        assertTrue(media(".mp4")[0].length() > 1000);

        // Stopping the screen and running 1 s lets the scans finish; both the photo and the video
        // path must have been passed to the media scanner.
        controller.pause().stop();
        run(1000);
        java.util.Set<String> scanned = ShadowMediaScannerConnection.getSavedPaths();
        assertTrue(scanned.toString(), scanned.contains(media(".jpg")[0].getPath()) && scanned.contains(media(".mp4")[0].getPath()));
    }

    /** The phone held in landscape (turned to the right): the accelerometer sees gravity along x. */
    private void landscape() {
        // Gravity of 9.8 along x and none along y.
        tilt(9.8f, 0);
    }

    private void tilt(float x, float y) {
        SensorManager sm = activity.getSystemService(SensorManager.class);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, y, 0}).build());
        // Lets the screen react to the new orientation and finish its relayout.
        idle(600);
    }

    /** Where the view shows, turned and moved as it is drawn; it must be whole on the screen. */
    private Rect whole(View v) {
        Rect r = new Rect();
        String name = activity.getResources().getResourceEntryName(v.getId());
        // getGlobalVisibleRect returns false when nothing of the view shows.
        assertTrue(name, v.getGlobalVisibleRect(r));
        // Comparing areas catches partial clipping: a 100x50 view with only 100x30 visible gives
        // 3000, not 5000.
        assertEquals(name, v.getWidth() * v.getHeight(), r.width() * r.height());
        return r;
    }

    /** Shutter, mode buttons, Switch, Album and the four top buttons whole on the screen and apart; then the camera panel opens on it. */
    private void controlsAndPanelOnTheScreen() throws Exception {
        int[] controls = {R.id.rl_take_picture, R.id.rl_camera_mode, R.id.rl_picture_mode, R.id.rl_camera_switch,
                R.id.rl_album_preview, R.id.ll_return_home, R.id.ll_camera_setting, R.id.ll_gimbal_setting, R.id.ll_all_setting};
        java.util.List<Rect> shown = new java.util.ArrayList<>();
        for (int id : controls) {
            Rect r = whole(activity.findViewById(id));
            // Each control is checked against all controls before it, so no two of them overlap.
            for (Rect other : shown) assertTrue(r + " " + other, !Rect.intersects(r, other));
            shown.add(r);
        }
        // The first press opens the camera panel and the second closes it again, so each call ends
        // in the state it began with.
        press(R.id.ll_camera_setting);
        idle(600);
        whole(activity.findViewById(R.id.rl_device_setting));
        press(R.id.ll_camera_setting);
        idle(600);
    }

    @Test
    public void turnedSidewaysAndBackTheControlsAndTheVlogScreenStayOnTheScreen() throws Exception {
        connect(true);
        open();
        landscape();
        controlsAndPanelOnTheScreen();
        // Gravity along y: the phone is held upright again.
        tilt(0, 9.8f);
        controlsAndPanelOnTheScreen();
        // Posting this event opens the vlog screen, whose root and close button must then be whole
        // on the screen in landscape.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.alnovel.android.smoothcam.event.CameraModeEvent(2, true));
        idle(1500);
        landscape();
        whole(activity.findViewById(R.id.cl_root));
        whole(activity.findViewById(R.id.cl_root).findViewById(R.id.iv_close));
    }

    private void touch(View v, int action, float x) {
        // Down time 0 and y 10 for every event; only the action and x change.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    @Test
    public void delayedPhotoCountsDownAndBurstShootsWhileHeld() throws Exception {
        open();
        press(R.id.rl_picture_mode);
        item(R.id.rv_mode_item, 1); // 2 s
        // Wall-clock time, so the ≥ 900 ms check below holds only if the countdown really waits.
        long clicked = System.currentTimeMillis();
        activity.findViewById(R.id.rl_take_picture).performClick();
        idle(100);
        android.view.ViewGroup container = activity.findViewById(R.id.container);
        // The countdown text is taken to be the last child added to the container.
        TextView countDown = (TextView) container.getChildAt(container.getChildCount() - 1);
        // Right after the click the countdown shows 2s or 1s.
        assertTrue(countDown.getText().toString(), countDown.getText().toString().matches("[12]s"));
        for (int i = 0; i < 300 && media(".jpg").length == 0; i++) run(100);
        assertEquals(1, media(".jpg").length);
        // the first tick comes at once, the last a second later: no photo before that
        assertTrue(System.currentTimeMillis() - clicked >= 900);

        View shutter = activity.findViewById(R.id.rl_take_picture);
        // The shutter is held for about 2.2 s, then moved slightly every 200 ms for 1.6 s (x
        // alternates 11 and 12, so each move differs), and then released.
        touch(shutter, MotionEvent.ACTION_DOWN, 10);
        run(2200);
        for (int i = 0; i < 8; i++) {
            touch(shutter, MotionEvent.ACTION_MOVE, 11 + i % 2);
            run(200);
        }
        touch(shutter, MotionEvent.ACTION_UP, 11);
        run(1500);
        int shots = Integer.parseInt(text(R.id.tv_continuous_shoot_count).getText().toString()); // one each 500 ms
        // At least 3 burst shots, and at least that many photos on disk on top of the earlier
        // delayed one.
        assertTrue(shots >= 3 && media(".jpg").length >= 1 + shots);
    }

    @Test
    public void settingPanelsListTheirItemsAndGimbalModesAreWrittenToTheGimbal() throws Exception {
        connect(false);
        open();
        press(R.id.ll_camera_setting);
        RecyclerView camera = activity.findViewById(R.id.rv_camera);
        assertTrue(camera.getAdapter().getItemCount() >= 5);
        item(R.id.rv_camera, 0); // grid
        item(R.id.rv_camera_item, 1);
        assertTrue(activity.findViewById(R.id.container) != null);
        // Picking grid entry 1 must store 1 under the gridding preference.
        assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt(CameraConstants.KEY_PREF_GRIDDING_STATUS, 0));
        // The first press only closes the open camera panel; the second opens the gimbal panel.
        press(R.id.ll_gimbal_setting); // a tap outside closes the camera panel
        press(R.id.ll_gimbal_setting);
        item(R.id.rv_gimbal, 3); // sport
        // Gives the gimbal time to receive the command; the asserted byte is what the screen wrote
        // for the mode.
        gimbal.settle(1000);
        assertEquals(-1, gimbal.param(2)[0]);
        item(R.id.rv_gimbal, 2); // walk
        gimbal.settle(1000);
        assertEquals(0x4d, gimbal.param(2)[0]);
        item(R.id.rv_gimbal, 1); // scene mode: the follow modes
        item(R.id.rv_gimbal_item, 1); // horizontal follow
        gimbal.settle(1000);
        assertEquals(1, gimbal.param(1)[0]);
    }

    /** Turns a picker of the time-lapse dialog by n entries and lets it come to rest. */
    private void pick(RecyclerView picker, int n) {
        // n entries × the standard item width in pixels; 1.5 s lets the scroll and any snapping
        // finish.
        picker.smoothScrollBy(n * HorizontalPickerAdapter.getItemStdWidth(), 0);
        idle(1500);
    }

    @Test
    public void timeLapseRecordsAtTheIntervalAndStopsWhenTheDurationIsUp() throws Exception {
        // Rx timers on the computation scheduler now move only when clock is advanced, while the
        // camera's frames follow the looper's time.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            open();
            press(R.id.sw_camera_mode);
            press(R.id.rl_picture_mode);
            item(R.id.rv_mode, 2); // time-lapse: its dialog
            pick(activity.findViewById(R.id.rv_speed), 1); // interval "1"
            pick(activity.findViewById(R.id.rv_time), 1); // 1 minute
            assertEquals("00:00:02", text(R.id.tv_total).getText().toString()); // 60 frames at 30 fps
            press(R.id.tv_confirm);
            // 90 × 33 ms ≈ 3 s of looper time.
            for (int i = 0; i < 90; i++) idle(33); // 3 s of the camera's clock: 3 frames
            // After 59 s of the recording's timer it must still be recording; 2 s more, 61 s in
            // all, passes the chosen minute, so it must stop and hide rl_shot.
            clock.advanceTimeBy(59, TimeUnit.SECONDS);
            idle(300);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_shot).getVisibility());
            clock.advanceTimeBy(2, TimeUnit.SECONDS);
            idle(1000);
            assertEquals(View.GONE, activity.findViewById(R.id.rl_shot).getVisibility());
            assertEquals(1, media(".mp4").length);
            assertTrue(media(".mp4")[0].length() > 1000);
        } finally {
            // Resetting in finally gives later tests the normal schedulers even when an assertion
            // here fails.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void panoramaStepsTheGimbalTakesAPictureAtEachStepAndOpensTheStitchedResult() throws Exception {
        connect(false);
        open();
        landscape();
        gimbal.pushStatus();
        press(R.id.rl_picture_mode);
        item(R.id.rv_mode, 1); // panorama
        press(R.id.rl_picture_mode);
        item(R.id.rv_mode_item, 0); // 180 degrees
        press(R.id.rl_take_picture);
        Intent next = null;
        // Waits at most 900 × 100 ms = 90 s for the screen to start its next activity.
        for (int i = 0; i < 900 && next == null; i++) {
            run(100);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(PanoramaActivity.class.getName(), next.getComponent().getClassName());
        // At least 3 step pictures must be left in panoTemp.
        assertTrue(new File(tmp.getRoot(), "panoTemp").list().length >= 3);
    }

    /** Threads running one of the screen's own Runnables. */
    private static Set<Thread> screenThreads() {
        // A thread counts when its Thread frame directly called a method of an inner class of
        // CameraActivity (a class name starting with "CameraActivity$"); stack[i - 1] is the frame
        // called by stack[i].
        Set<Thread> found = new HashSet<>();
        Thread.getAllStackTraces().forEach((t, stack) -> {
            for (int i = 1; i < stack.length; i++) {
                if (stack[i].getClassName().equals(Thread.class.getName())
                        && stack[i - 1].getClassName().startsWith(CameraActivity.class.getName() + "$")) found.add(t);
            }
        });
        return found;
    }

    /** The screen's polling of the tracker's picture runs on a thread of its own, which ends with the screen. */
    @Test
    public void closingTheScreenEndsItsPollingThread() throws Exception {
        // Threads found before open are left out, so ones left over from earlier tests do not
        // count.
        Set<Thread> before = screenThreads();
        open();
        Set<Thread> started = screenThreads();
        started.removeAll(before);
        assertTrue(!started.isEmpty());
        controller.pause().stop().destroy();
        // Waits up to 2.5 s for each new thread to end before checking that none is alive.
        for (Thread t : started) t.join(2500);
        assertTrue(started.stream().noneMatch(Thread::isAlive));
    }
}
