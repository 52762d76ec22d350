package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.standin.CameraStandIn;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the camera screen's tests share: the stand-in cameras and an accelerometer, the media folder in a
 * temporary folder, the gimbal stand-in connected as the device list connects it, and the screen run as a
 * person uses it (frames fed while the looper runs, real time passing, taps at a person's pace). The tests run
 * it with Robolectric's native graphics and paused looper.
 */
public abstract class CameraScreenBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected ActivityController<CameraActivity> controller;
    protected CameraActivity activity;
    protected GimbalStandIn gimbal;

    @Before
    public void installCameras() {
        CameraStandIn.install(RuntimeEnvironment.getApplication());
        TextureMovieEncoder.default_path = tmp.getRoot().getPath();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** The screen goes (off the EventBus: its timers reach every screen on it); the gimbal disconnects and is forgotten. */
    @After
    public void closeScreen() throws InterruptedException {
        if (controller != null) {
            Lifecycle.State state = activity.getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop();
            if (state.isAtLeast(Lifecycle.State.CREATED)) controller.destroy();
        }
        if (gimbal == null) return;
        gimbal.disconnect();
        until(() -> !DeviceManageService.isConnected(), 5000);
        CameraConstants.BLEDeviceManufactureMap.remove(gimbal.address);
        CameraConstants.isS7pro = false;
    }

    /** The camera screen, as "Enter camera" or a connect opens it. */
    protected void open() {
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        idle(1000);
    }

    /** The gimbal stand-in (an S7), connected through DeviceManageService as the device list connects it; scanned: its model tag stored as a scan stores it. */
    protected GimbalStandIn connect(boolean scanned) throws InterruptedException {
        GimbalStandIn.setUpAdapter();
        gimbal = new GimbalStandIn("AA:BB:CC:DD:EE:01", "JCROBOT-S7").advertise();
        if (scanned) CameraConstants.BLEDeviceManufactureMap.put(gimbal.address, CameraConstants.getManufacture(gimbal.advertisement()));
        DeviceManageService service = Robolectric.setupService(DeviceManageService.class);
        service.disconnectBleDevice(); // a link an earlier test left
        until(() -> !DeviceManageService.isConnected(), 3000);
        service.connectBLEDevice(gimbal.address);
        assertTrue(until(DeviceManageService::isConnected, 30000));
        return gimbal;
    }

    protected void idle(long ms) {
        for (long t = 0; t < ms; t += 33) {
            CameraStandIn.feedFrame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
    }

    /** Lets real time pass (for the app's timers and threads) while frames come and the looper runs. */
    protected void run(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(33);
            idle(33);
        }
    }

    /** Runs the screen until the condition holds, ms of real time at most; false when it never did. */
    protected boolean until(BooleanSupplier condition, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) return false;
            run(100);
        }
        return true;
    }

    /** A tap at a person's pace (the screen drops taps within 500 ms of the last). */
    protected void press(int id) throws InterruptedException {
        Thread.sleep(500);
        activity.findViewById(id).performClick();
        idle(300);
    }

    /** Taps row n of a list (its row layout where the row has one). */
    protected void item(int list, int n) {
        RecyclerView rv = activity.findViewById(list);
        idle(500);
        rv.scrollToPosition(n);
        idle(100);
        View row = rv.findViewHolderForAdapterPosition(n).itemView;
        View layout = row.findViewById(R.id.item_layout);
        (layout != null ? layout : row).performClick();
        idle(300);
    }
}
