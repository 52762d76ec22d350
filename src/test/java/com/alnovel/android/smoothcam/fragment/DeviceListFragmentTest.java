package com.alnovel.android.smoothcam.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.CameraActivity;
import com.alnovel.android.smoothcam.bean.Device;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.standin.CameraStandIn;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The camera screen's Bluetooth button opens the device list dialog, which lists the gimbal and connects to it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {
    private GimbalStandIn gimbal;
    private ActivityController<CameraActivity> controller;

    /**
     * Polls up to 300 times, idling 50 ms of looper time and sleeping 50 ms each round, which
     * gives a condition about 15 s. The assertion fails the calling test if the condition never
     * becomes true.
     */
    public static void pump(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 300 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);   // the looper keeps pace with the real time the stand-in answers in
        }
        assertTrue(ok);
    }

    /** Drops the link (the app's state is static) and forgets the device, for the next test. */
    public static void unlink(GimbalStandIn gimbal) throws InterruptedException {
        if (DeviceManageService.isConnected()) DeviceManageService.getService().disconnectBleDevice();
        pump(() -> gimbal == null || !gimbal.isConnected());
        // Lets callbacks posted by the disconnect run before the static device and the heartbeat
        // are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        Device.setBluetoothDevice(null);
        HeartBeatConnection.getInstance().finish();
        if (gimbal != null) gimbal.shutdown();
    }

    @After
    public void tearDown() throws Exception {
        unlink(gimbal);
        controller.pause().stop().destroy();                      // off the EventBus
    }

    @Test
    public void dialogListsTheGimbalAndConnectsToTheTappedRow() throws Exception {
        GimbalStandIn.setUpAdapter();
        CameraStandIn.install(RuntimeEnvironment.getApplication());
        TextureMovieEncoder.default_path = android.os.Environment.getExternalStorageDirectory() + "/DCIM/Camera";   // as the splash sets it
        Robolectric.buildService(DeviceManageService.class).create();
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();
        // Two seconds of looper time pass on the camera screen before its Bluetooth button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        camera.findViewById(R.id.iv_ble_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.new_devices);
        // Created after the dialog is shown, so the device has to come in through the scan that is
        // already running.
        gimbal = new GimbalStandIn("AA:BB:CC:DD:EE:06", "JCROBOT-S7").advertise();   // switched on while the dialog scans
        pump(() -> list.getAdapter().getCount() == 1);
        // Idles again so the list lays out its child, which getChildAt reads.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("JCROBOT-S7", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        pump(DeviceManageService::isConnected);
        assertTrue(gimbal.isConnected());
        // The dialog closes once the connection is made.
        assertTrue(!dialog.isShowing());
    }
}
