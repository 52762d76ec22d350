/*
 * Drives SettingGimbalActivity against a GimbalStandIn that is advertised and connected through
 * DeviceManageService before each test and shut down after it. The gimbal answers on its own
 * thread, so until() advances the main looper and real time together while waiting for a screen or
 * connection state. The single test seeds the gimbal's stored parameters and checks that the
 * screen reads them, then makes changes and checks the stored bytes. It then runs three
 * calibrations (success, early failure, late failure), reopens the screen to check cached values,
 * resets, and finally opens the horizontal adjust screen.
 */
package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.bean.Device;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;

import cn.fanrunqi.waveprogress.WaveProgressView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The gimbal settings screen against the gimbal stand-in, connected through DeviceManageService. */
@RunWith(RobolectricTestRunner.class)
public class SettingGimbalActivityTest {
    private GimbalStandIn gimbal;

    @Before
    public void connect() {
        GimbalStandIn.setUpAdapter();
        // The gimbal is advertised before Device and the service learn of it; the service then
        // connects by its address.
        gimbal = new GimbalStandIn("AA:BB:CC:DD:EE:09", "JCROBOT-S7").advertise();
        Device.setBluetoothDevice(gimbal.device());
        Robolectric.buildService(DeviceManageService.class).create();
        DeviceManageService.getService().connectBLEDevice(gimbal.address);
        // Waits for the link before any test step sends reads or writes.
        until(DeviceManageService::isConnected);
    }

    @After
    public void tearDown() { // the link and the heartbeat are process-wide: leave them stopped
        HeartBeatConnection.getInstance().finish();
        DeviceManageService.getService().disconnectBleDevice();
        until(() -> !DeviceManageService.isConnected());
        gimbal.shutdown();
    }

    /** Lets real and looper time pass together (the gimbal answers on its own thread) until c holds. */
    public static void until(BooleanSupplier c) {
        // At most 1000 rounds of 20 ms of looper time and a 20 ms sleep, about 20 s of each; the
        // interrupt is rethrown unchecked so lambdas and the setup methods can call this without a
        // throws clause.
        for (int i = 0; i < 1000 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(c.getAsBoolean());
    }

    private static int checked(SettingGimbalActivity a, int group) {
        // Returns the id of the checked button, or -1 when none is checked.
        return ((RadioGroup) a.findViewById(group)).getCheckedRadioButtonId();
    }

    /**
     * The first dialog asks for confirmation; the dialog shown after confirming holds the progress
     * view, which is what this returns.
     */
    private WaveProgressView calibrate(SettingGimbalActivity a) {
        a.findViewById(R.id.bt_calibration).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.waveProgressbar);
    }

    @Test
    public void readsWritesCalibratesCachesResetsAndOpensHorizontalAdjust() {
        // the gimbal's values as it stores them: pan reverse on, hv mode, quick (0xFF) / medium (0x99) speeds
        gimbal.param(9, (byte) 1).param(10, (byte) 1).param(7, (byte) 0x99).param(3, (byte) 0xFF).param(2, (byte) 0x99);
        ActivityController<SettingGimbalActivity> c = Robolectric.buildActivity(SettingGimbalActivity.class).setup();
        SettingGimbalActivity a = c.get();
        // Waits on the vertical speed only; the other readings are asserted without waiting, so
        // they must have arrived by then.
        until(() -> checked(a, R.id.segmented_speed_ver) == R.id.button_speed_medium_ver);
        assertTrue(((Switch) a.findViewById(R.id.sw_pan_reverse)).isChecked());
        assertFalse(((Switch) a.findViewById(R.id.sw_tilt_reverse)).isChecked());
        // param 10 set to 1 reads as hv mode, and param 7 at 0x99 as medium rapid config.
        assertEquals(R.id.button_hv_mode_hv, checked(a, R.id.segmented_hv_mode));
        assertEquals(R.id.button_rapid_config_medium, checked(a, R.id.segmented_rapid_config));
        // The horizontal band comes from param 3 (0xFF, quick), the vertical one from param 2
        // (0x99, medium).
        assertEquals(R.id.button_speed_quick_hor, checked(a, R.id.segmented_speed_hor));
        for (int g : new int[]{R.id.segmented_rapid_config, R.id.segmented_hv_mode, R.id.segmented_speed_hor, R.id.segmented_speed_ver}) {
            RadioGroup group = a.findViewById(g);
            for (int i = 0; i < group.getChildCount(); i++) { // each choice shows its whole word, with no radio dot
                RadioButton b = (RadioButton) group.getChildAt(i);
                // The measured text must fit between the paddings, so no choice is cut off.
                assertTrue(b.getButtonDrawable() == null && b.getPaint().measureText(b.getText().toString())
                        <= b.getWidth() - b.getTotalPaddingLeft() - b.getTotalPaddingRight());
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // read flags clear

        // user changes: receiver 1, the index of each control, the signed byte of each speed band
        a.findViewById(R.id.sw_tilt_reverse).performClick();
        a.findViewById(R.id.button_rapid_config_slow).performClick();
        a.findViewById(R.id.button_speed_medium_hor).performClick();
        a.findViewById(R.id.button_speed_quick_ver).performClick();
        // The tilt switch writes 1 to param 8; 0x99 and 0xFF read back as the signed bytes -103
        // and -1, so medium horizontal lands in param 3 and quick vertical in param 2.
        assertArrayEquals(new byte[]{1}, gimbal.param(8));
        assertArrayEquals(new byte[]{77}, gimbal.param(6));
        assertArrayEquals(new byte[]{77}, gimbal.param(7));
        assertArrayEquals(new byte[]{-103}, gimbal.param(3));
        assertArrayEquals(new byte[]{-1}, gimbal.param(2));

        // calibration: index 5, progress pushes (0x16) shown, success; then a failing one
        WaveProgressView wave = calibrate(a);
        Dialog progress = ShadowDialog.getLatestDialog();
        until(() -> wave.getCurrent() > 0 && wave.getCurrent() < 100);
        // The wave's text is its current value followed by a percent sign.
        assertEquals(wave.getCurrent() + "%", wave.getText());
        until(() -> !progress.isShowing());
        assertEquals(a.getString(R.string.device_calibration_success), ShadowToast.getTextOfLatestToast());
        gimbal.calibrationFailAt = 40;
        // With calibrationFailAt at 40 the gimbal reports failure partway through, and the wave
        // text turns into the failure message.
        WaveProgressView failed = calibrate(a);
        until(() -> a.getString(R.string.device_calibration_fail).equals(failed.getText()));
        Dialog second = ShadowDialog.getLatestDialog();
        until(() -> !second.isShowing());
        gimbal.calibrationFailAt = 101; // fails after a push above 95: the failure stays, with no success toast
        int toasts = ShadowToast.shownToastCount();
        WaveProgressView late = calibrate(a);
        Dialog third = ShadowDialog.getLatestDialog();
        until(() -> !third.isShowing());
        // Two more seconds of looper time leave room for a late success toast; an unchanged count
        // shows none appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(a.getString(R.string.device_calibration_fail), late.getText());
        assertEquals(toasts, ShadowToast.shownToastCount());
        c.pause().stop().destroy();

        // a second opening restores the cache (same gimbal), read-back and written forms alike
        SettingGimbalActivity b = Robolectric.buildActivity(SettingGimbalActivity.class).setup().get();
        assertTrue(((Switch) b.findViewById(R.id.sw_tilt_reverse)).isChecked());
        assertEquals(R.id.button_hv_mode_hv, checked(b, R.id.segmented_hv_mode));
        assertEquals(R.id.button_rapid_config_slow, checked(b, R.id.segmented_rapid_config));
        assertEquals(R.id.button_speed_medium_hor, checked(b, R.id.segmented_speed_hor));
        assertEquals(R.id.button_speed_quick_ver, checked(b, R.id.segmented_speed_ver));

        // reset: index 11, the gimbal's defaults read back
        b.findViewById(R.id.ll_gimbal_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Waits for the read-back of the default horizontal speed, quick, before checking the
        // stored bytes.
        until(() -> checked(b, R.id.segmented_speed_hor) == R.id.button_speed_quick_hor);
        // Reset puts param 8 back to 0 and param 7 back to 0x99.
        assertArrayEquals(new byte[]{0}, gimbal.param(8));
        assertArrayEquals(new byte[]{(byte) 0x99}, gimbal.param(7));

        // Manual adjust opens CameraActivity with horizontal_adjust set.
        b.findViewById(R.id.bt_manual_adjust).performClick();
        Intent adjust = shadowOf(b).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), adjust.getComponent().getClassName());
        assertTrue(adjust.getBooleanExtra("horizontal_adjust", false));
    }
}
