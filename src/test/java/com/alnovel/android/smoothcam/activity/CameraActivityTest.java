package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.standin.CameraStandIn;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;

import com.alnovel.android.smoothcam.adapter.HorizontalPickerAdapter;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J7-J13, J16: the camera screen on the phone's (stand-in) cameras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;
    private GimbalStandIn gimbal;

    @Before
    public void setUp() {
        CameraStandIn.install(RuntimeEnvironment.getApplication());
        TextureMovieEncoder.default_path = tmp.getRoot().getPath();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void tearDown() throws InterruptedException {
        if (controller != null && !activity.isDestroyed()) controller.destroy(); // off the EventBus: its timers reach every screen on it
        if (gimbal == null) return;
        gimbal.disconnect();
        for (int i = 0; i < 50 && DeviceManageService.isConnected(); i++) run(100);
    }

    /** The camera screen, as "Enter camera" or a connect opens it. */
    private void open() {
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        idle(1000);
    }

    /** The gimbal stand-in, connected through DeviceManageService as the device list connects it. */
    private GimbalStandIn connect() throws InterruptedException {
        GimbalStandIn.setUpAdapter();
        gimbal = new GimbalStandIn("AA:BB:CC:DD:EE:01", "JCROBOT-S7").advertise();
        DeviceManageService service = Robolectric.setupService(DeviceManageService.class);
        service.disconnectBleDevice(); // a link an earlier test left
        for (int i = 0; i < 30 && DeviceManageService.isConnected(); i++) run(100);
        service.connectBLEDevice(gimbal.address);
        for (int i = 0; i < 300 && !DeviceManageService.isConnected(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(DeviceManageService.isConnected());
        return gimbal;
    }

    private void idle(long ms) {
        for (long t = 0; t < ms; t += 33) {
            CameraStandIn.feedFrame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
    }

    /** A tap at a person's pace (the screen drops taps within 500 ms of the last). */
    private void press(int id) throws InterruptedException {
        Thread.sleep(500);
        activity.findViewById(id).performClick();
        idle(300);
    }

    private File[] media(String suffix) {
        return tmp.getRoot().listFiles((d, n) -> n.endsWith(suffix));
    }

    /** Lets real time pass (for the app's timers and threads) while frames come and the looper runs. */
    private void run(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(33);
            idle(33);
        }
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void photoAndVideoWithPauseAreSavedAndScanned() throws Exception {
        open();
        press(R.id.rl_take_picture);
        for (int i = 0; i < 300 && media(".jpg").length == 0; i++) run(100);
        assertEquals(1, media(".jpg").length);

        press(R.id.sw_camera_mode);
        assertEquals(2, CameraActivity.mode);
        press(R.id.rl_take_picture);
        run(2300);
        press(R.id.iv_record_pause);
        String paused = text(R.id.tv_shot_time).getText().toString();
        assertTrue(paused, paused.compareTo("00:00:02") >= 0);
        run(1500);
        assertEquals(paused, text(R.id.tv_shot_time).getText().toString());
        press(R.id.iv_record_pause);
        run(1500);
        assertTrue(text(R.id.tv_shot_time).getText().toString().compareTo(paused) > 0);
        press(R.id.rl_take_picture);
        run(500);
        assertEquals(1, media(".mp4").length);
        assertTrue(media(".mp4")[0].length() > 1000);

        controller.pause().stop();
        run(1000);
        java.util.Set<String> scanned = ShadowMediaScannerConnection.getSavedPaths();
        assertTrue(scanned.toString(), scanned.contains(media(".jpg")[0].getPath()) && scanned.contains(media(".mp4")[0].getPath()));
    }

    /** Taps entry position of a list (its row layout where the row has one). */
    private void item(int list, int position) {
        RecyclerView rv = activity.findViewById(list);
        idle(500);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        View layout = row.findViewById(R.id.item_layout);
        (layout != null ? layout : row).performClick();
        idle(300);
    }

    /** The phone held in landscape (turned to the right): the accelerometer sees gravity along x. */
    private void landscape() {
        SensorManager sm = activity.getSystemService(SensorManager.class);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{9.8f, 0, 0}).build());
        idle(600);
    }

    private void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    @Test
    public void delayedPhotoCountsDownAndBurstShootsWhileHeld() throws Exception {
        open();
        press(R.id.rl_picture_mode);
        item(R.id.rv_mode_item, 1); // 2 s
        long clicked = System.currentTimeMillis();
        activity.findViewById(R.id.rl_take_picture).performClick();
        idle(100);
        android.view.ViewGroup container = activity.findViewById(R.id.container);
        TextView countDown = (TextView) container.getChildAt(container.getChildCount() - 1);
        assertTrue(countDown.getText().toString(), countDown.getText().toString().matches("[12]s"));
        for (int i = 0; i < 300 && media(".jpg").length == 0; i++) run(100);
        assertEquals(1, media(".jpg").length);
        // the first tick comes at once, the last a second later: no photo before that
        assertTrue(System.currentTimeMillis() - clicked >= 900);

        View shutter = activity.findViewById(R.id.rl_take_picture);
        touch(shutter, MotionEvent.ACTION_DOWN, 10);
        run(2200);
        for (int i = 0; i < 8; i++) {
            touch(shutter, MotionEvent.ACTION_MOVE, 11 + i % 2);
            run(200);
        }
        touch(shutter, MotionEvent.ACTION_UP, 11);
        run(1500);
        int shots = Integer.parseInt(text(R.id.tv_continuous_shoot_count).getText().toString()); // one each 500 ms
        assertTrue(shots >= 3 && media(".jpg").length >= 1 + shots);
    }

    @Test
    public void settingPanelsListTheirItemsAndGimbalModesAreWrittenToTheGimbal() throws Exception {
        connect();
        open();
        press(R.id.ll_camera_setting);
        RecyclerView camera = activity.findViewById(R.id.rv_camera);
        assertTrue(camera.getAdapter().getItemCount() >= 5);
        item(R.id.rv_camera, 0); // grid
        item(R.id.rv_camera_item, 1);
        assertTrue(activity.findViewById(R.id.container) != null);
        assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt(CameraConstants.KEY_PREF_GRIDDING_STATUS, 0));
        press(R.id.ll_gimbal_setting); // a tap outside closes the camera panel
        press(R.id.ll_gimbal_setting);
        item(R.id.rv_gimbal, 3); // sport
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
        picker.smoothScrollBy(n * HorizontalPickerAdapter.getItemStdWidth(), 0);
        idle(1500);
    }

    @Test
    public void timeLapseRecordsAtTheIntervalAndStopsWhenTheDurationIsUp() throws Exception {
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
            for (int i = 0; i < 90; i++) idle(33); // 3 s of the camera's clock: 3 frames
            clock.advanceTimeBy(59, TimeUnit.SECONDS);
            idle(300);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_shot).getVisibility());
            clock.advanceTimeBy(2, TimeUnit.SECONDS);
            idle(1000);
            assertEquals(View.GONE, activity.findViewById(R.id.rl_shot).getVisibility());
            assertEquals(1, media(".mp4").length);
            assertTrue(media(".mp4")[0].length() > 1000);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void panoramaStepsTheGimbalTakesAPictureAtEachStepAndOpensTheStitchedResult() throws Exception {
        connect();
        open();
        landscape();
        gimbal.pushStatus();
        press(R.id.rl_picture_mode);
        item(R.id.rv_mode, 1); // panorama
        press(R.id.rl_picture_mode);
        item(R.id.rv_mode_item, 0); // 180 degrees
        press(R.id.rl_take_picture);
        Intent next = null;
        for (int i = 0; i < 900 && next == null; i++) {
            run(100);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(PanoramaActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(tmp.getRoot(), "panoTemp").list().length >= 3);
    }
}
