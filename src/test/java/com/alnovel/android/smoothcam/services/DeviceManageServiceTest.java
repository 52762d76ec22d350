/*
 * Runs DeviceManageService against a GimbalStandIn over Robolectric's Bluetooth and sensor
 * shadows, then opens CameraActivity to see gimbal pushes change its icons. A game-rotation sensor
 * event sets HeartBeatConnection's phone quaternion, and the gimbal has to receive those same
 * components. The status query fills VersionManager and the device list size. Battery and mode
 * changes made on the gimbal have to reach the camera screen's image views. Each later condition
 * given to pump holds only once the connection made at the start is up, so the steps keep this
 * order.
 */
package com.alnovel.android.smoothcam.services;

import static com.alnovel.android.smoothcam.fragment.DeviceListFragmentTest.pump;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.alnovel.android.smoothcam.GimbalApplication;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.CameraActivity;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.config.VersionManager;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.fragment.DeviceListFragmentTest;
import com.alnovel.android.smoothcam.protocol.math.Quaternion;
import com.alnovel.android.smoothcam.standin.CameraStandIn;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/** On connect the heartbeat carries BodyAttitude's phone attitude, the status query decodes the gimbal's codes, pushes reach the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageServiceTest {
    private GimbalStandIn gimbal;
    private ActivityController<CameraActivity> controller;

    @After
    public void tearDown() throws Exception {
        DeviceListFragmentTest.unlink(gimbal);
        // The status query sets DEVICES_SIZE to 4 for this firmware; restoring 5 keeps the change
        // from leaking into later tests.
        CameraConstants.setDevicesSize(5);
        if (controller != null) controller.pause().stop().destroy();   // off the EventBus
    }

    /**
     * Gives the resource id the drawable was created from, so an icon can be compared with an
     * R.drawable constant.
     */
    private static int shown(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void heartbeatStatusQueryAndPushes() throws Exception {
        GimbalStandIn.setUpAdapter();
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        // Cleared so that the quaternion read after the sensor event comes from this test's event
        // and not from a leftover static value.
        HeartBeatConnection.phoneQuaternion = null;
        gimbal = new GimbalStandIn("AA:BB:CC:DD:EE:05", "JCROBOT-S5").advertise();
        gimbal.productCode = "S5PR".getBytes(StandardCharsets.US_ASCII);
        gimbal.versionCode = "0003".getBytes(StandardCharsets.US_ASCII);
        DeviceManageService service = Robolectric.buildService(DeviceManageService.class).create().get();
        service.connectBLEDevice(gimbal.address);
        pump(DeviceManageService::isConnected);

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[]{0.7071f, 0, 0}).setTimestamp(1).build(), rotation);
        // The quaternion derived from the event. The gimbal's phoneAttitude has to hold the same
        // w, x and z, each within 1e-3.
        Quaternion q = HeartBeatConnection.phoneQuaternion;
        pump(() -> gimbal.phoneAttitude != null);
        assertEquals(q.w, gimbal.phoneAttitude[0], 1e-3);
        assertEquals(q.x, gimbal.phoneAttitude[1], 1e-3);
        assertEquals(q.z, gimbal.phoneAttitude[3], 1e-3);
        // one phone attitude at a time: a new one (as a return from the background makes) replaces it
        new BodyAttitude(RuntimeEnvironment.getApplication()).setListener(GimbalApplication.getApplication());
        assertEquals(1, shadowOf(sensors).getListeners().stream().filter(l -> l instanceof BodyAttitude).count());

        pump(() -> "S5PR".equals(VersionManager.getInstance().getProductCode()));
        assertEquals(gimbal.firmwareApp, VersionManager.getInstance().getFirmwareapp());
        assertEquals("0003", VersionManager.getInstance().getVersionCode());
        assertEquals(4, CameraConstants.DEVICES_SIZE);                 // version 0003: no BLE module to list

        CameraStandIn.install(RuntimeEnvironment.getApplication());
        TextureMovieEncoder.default_path = android.os.Environment.getExternalStorageDirectory() + "/DCIM/Camera";   // as the splash sets it
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();
        // Runs the activity's queued main-thread work before the gimbal starts pushing.
        shadowOf(Looper.getMainLooper()).idle();
        // an earlier test's looper may have been reset while EventBus's main-thread poster waited for it: wake it
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        ((Handler) poster.get(EventBus.getDefault())).sendEmptyMessage(0);
        // A battery at 15 that is not charging should show the 20 battery icon, and mode 0 the
        // follow-all-lock icon; the wait ends only once both views show them.
        gimbal.setBattery(15, false);
        gimbal.changeMode(0);
        ImageView battery = camera.findViewById(R.id.iv_battery2), mode = camera.findViewById(R.id.iv_flash2);
        pump(() -> battery.getDrawable() != null && shown(battery) == R.drawable.icon_gimbal_battery_20
                && mode.getDrawable() != null && shown(mode) == R.drawable.icon_follow_all_lock_unclickable);
    }
}
