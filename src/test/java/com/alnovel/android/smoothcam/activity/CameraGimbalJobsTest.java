package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.connection.MobileTimeDelayMessige;
import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.view.CarouselPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Moving time-lapse, roll trim, calibration and sleep on the camera screen, through the gimbal stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraGimbalJobsTest extends CameraScreenBase {
    @Before
    public void setUp() throws Exception {
        // the camera screen is open when the gimbal connects (its device list), as after a scan
        open();
        connect(true);
        run(500);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String toast() {
        return text(R.id.tv_toast);
    }

    /** The run's countdown shows while its video records. */
    private boolean recording() {
        return activity.findViewById(R.id.tv_count_down).getVisibility() == View.VISIBLE;
    }

    private File[] videos() {
        return tmp.getRoot().listFiles((d, n) -> n.endsWith(".mp4"));
    }

    /** The point moves the gimbal was sent, "pitch,yaw" in tenths of a degree. */
    private List<String> pointMoves() {
        List<String> moves = new ArrayList<>();
        for (CommProtocol.cmdFrame f : gimbal.received) {
            if (f.cmd_id == CommProtocolCmd.CMD_ROTATE_POINTS && f.body[0] == CommProtocolCmd.CMD_TO_DEVICE.CMD_ROTATE_POINTS_START.getValue()) {
                moves.add((short) ((f.body[2] & 0xFF) | f.body[3] << 8) + "," + (short) ((f.body[4] & 0xFF) | f.body[5] << 8));
            }
        }
        return moves;
    }

    /**
     * The moving time-lapse dialog with key-frames at the gimbal's centre and at (-10, 60), 3 s stops, 10°/s;
     * with rules, the refusals of too few or too close key-frames on the way.
     */
    private void setUpMovingTimeLapse(boolean rules) throws InterruptedException {
        gimbal.pushStatus();
        press(R.id.sw_camera_mode);
        press(R.id.rl_picture_mode);
        RecyclerView modes = activity.findViewById(R.id.rv_mode);
        modes.findViewHolderForAdapterPosition(3).itemView.performClick(); // moving time-lapse
        idle(500);
        addKeyFrame();
        if (rules) {
            press(R.id.tv_next); // one key-frame is not a run
            assertEquals(activity.getString(R.string.scenic_spot_number_min), toast());
            addKeyFrame(); // nor is a second within 50° on both axes of the last
            assertEquals(activity.getString(R.string.scenic_spot_angle), toast());
            assertEquals(1, MobileTimeDelayMessige.getInstance().getList().size());
        }
        ((CarouselPicker) activity.findViewById(R.id.rv_stop_time)).setCurrentItem(0); // "3" s
        ((CarouselPicker) activity.findViewById(R.id.rv_angle)).setCurrentItem(6);     // "10°"
        gimbal.feed("position 0 -10 60");
        until(() -> MobileTimeDelayMessige.getInstance().getYall() == 60, 3000);
        addKeyFrame();
        assertEquals(2, MobileTimeDelayMessige.getInstance().getList().size());
        press(R.id.tv_next);
    }

    /** Taps the list's "add" tile: the preview's next frame becomes a key-frame at the gimbal's position. */
    private void addKeyFrame() {
        RecyclerView rv = activity.findViewById(R.id.rv_add_photo);
        ((ViewGroup) rv.getChildAt(rv.getChildCount() - 1)).getChildAt(0).performClick();
        idle(500);
    }

    @Test
    public void movingTimeLapseRunsTheGimbalsKeyFramesWhileRecordingAndStopsAtTheEnd() throws Exception {
        setUpMovingTimeLapse(true);
        assertEquals("00:00:12", text(R.id.tv_sustain_time)); // 3 s + 60° at 10°/s + 3 s
        press(R.id.tv_confirm2);
        assertTrue(until(this::recording, 10000));
        assertTrue(until(() -> !recording(), 30000));
        assertTrue(until(() -> videos().length == 1 && videos()[0].length() > 1000, 10000));
        assertTrue(until(() -> Math.abs(gimbal.yaw) < 1, 10000)); // back to the centre
        assertEquals(List.of("0,0", "-100,600", "0,0"), pointMoves()); // tenths of a degree
    }

    @Test
    public void aBlockedMotorStopsTheMovingTimeLapseWithItsMessage() throws Exception {
        setUpMovingTimeLapse(false);
        press(R.id.tv_confirm2);
        assertTrue(until(this::recording, 10000));
        gimbal.feed("overload on");
        assertTrue(until(() -> !recording(), 10000));
        assertEquals(activity.getString(R.string.locked_rotor), toast());
        assertTrue(until(() -> videos().length == 1, 5000));
        assertEquals(0, CameraActivity.videoMode); // back to plain video
    }

    /** The camera screen brought back by a settings screen with this extra. */
    private void returnWith(String extra, Object value) {
        Intent intent = new Intent(activity, CameraActivity.class);
        if (value instanceof Boolean) intent.putExtra(extra, (Boolean) value);
        else intent.putExtra(extra, (Integer) value);
        controller.pause().newIntent(intent).resume();
        idle(800);
    }

    @Test
    public void rollTrimWritesTheGimbalsRollParameterATenthOfADegreeATapOrToThePhonesTilt() throws Exception {
        gimbal.param(4, (byte) 5);
        returnWith("horizontal_adjust", true); // gimbal settings' "horizontal adjust"
        assertEquals("0.5°", text(R.id.tv_degree));
        activity.findViewById(R.id.iv_right).performClick();
        activity.findViewById(R.id.iv_right).performClick();
        activity.findViewById(R.id.iv_left).performClick();
        assertEquals(6, gimbal.param(4)[0]);
        assertEquals("0.6°", text(R.id.tv_degree));
        activity.findViewById(R.id.rl_close).performClick();
        assertNull(activity.findViewById(R.id.tv_degree));

        SensorManager sm = activity.getSystemService(SensorManager.class); // the phone tilted 2° off landscape
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{9.794f, -0.342f, 0}).build());
        returnWith("gimbal_event", 2); // all settings' "level the roll to the phone"
        assertEquals("2.0", text(R.id.tv_current));
        activity.findViewById(R.id.bt_confirm).performClick();
        assertEquals(-14, gimbal.param(4)[0]); // 0.6° - 2.0°, in tenths
    }

    @Test
    public void calibrationFromAllSettingsShowsItsProgressAndEndsInSuccessOrFailure() throws Exception {
        for (String outcome : new String[]{"-1", "30"}) {
            gimbal.feed("calibration-fail " + outcome);
            returnWith("gimbal_event", 4);
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("gimbal calibration");
            dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
            assertTrue(until(() -> activity.getSupportFragmentManager().findFragmentByTag("gimbal calibration") == null, 10000));
            assertEquals(activity.getString(outcome.equals("-1") ? R.string.device_calibration_success : R.string.device_calibration_fail), toast());
        }
    }

    @Test
    public void aSleepingGimbalCoversTheScreenUntilItWakes() throws Exception {
        assertTrue(CameraConstants.isS7pro);
        gimbal.feed("sleep on");
        assertTrue(until(() -> activity.getSupportFragmentManager().findFragmentByTag(CameraActivity.FRAGMENT_TAG_GIMBAL_SLEEP) != null, 3000));
        assertNotNull(activity.findViewById(R.id.ll_sleep_content));
        gimbal.feed("sleep off");
        assertTrue(until(() -> activity.getSupportFragmentManager().findFragmentByTag(CameraActivity.FRAGMENT_TAG_GIMBAL_SLEEP) == null, 3000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_camera_handle).getVisibility());
    }
}
