/*
 * Drives the camera screen through slow-motion recording and the panorama flow, using the helpers
 * and shared fields (activity, gimbal, tmp) inherited from CameraScreenBase. The slow-motion test
 * counts camera frames between two shutter presses and checks that the saved mp4 lasts about four
 * times that long, that a media-scan broadcast names the file, and that switching back restores
 * the Camera1 preview. Both panorama tests go through startPanorama: landscape tilt, gimbal
 * status, panorama mode, help card closed, 180 degrees chosen, shutter pressed. The success path
 * follows the started PanoramaActivity and a hand-started HandlerService until the stitched
 * picture opens; the blocked path expects a stop command, no next screen and a failure dialog.
 */
package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.HandlerService;
import com.alnovel.android.smoothcam.standin.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Slow motion (Camera2) and panorama stitching, on the camera screen with the stand-in camera and gimbal. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SlowMotionPanoramaTest extends CameraScreenBase {
    /**
     * Polls up to 600 rounds of run(100), about 60 s of run time, and returns the first intent
     * started from `from`, or null if none appears; getNextStartedActivity removes the intent it
     * returns, so callers must keep the result rather than ask again.
     */
    private Intent nextStarted(Activity from) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            run(100);
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /**
     * listFiles gives null when the panoTemp folder under tmp's root does not exist, and that
     * becomes an empty array so callers can count the files without a null check.
     */
    private File[] panoTemp() {
        File[] files = new File(tmp.getRoot(), "panoTemp").listFiles();
        return files == null ? new File[0] : files;
    }

    /** The phone held in landscape, as a panorama wants it; the gimbal's status told; panorama 180 degrees shot. */
    private void startPanorama(boolean blocked) throws InterruptedException {
        // The accelerometer event puts 9.8 on the x axis and zero on y and z, so gravity runs
        // along the device's long side; idle(600) then lets the app handle the reading before the
        // gimbal's status is pushed.
        SensorManager sm = activity.getSystemService(SensorManager.class);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{9.8f, 0, 0}).build());
        idle(600);
        gimbal.pushStatus();
        gimbal.settle(1000);
        gimbal.overload = blocked; // a motor blocked (the app not told): the first step fails
        press(R.id.rl_picture_mode);
        item(R.id.rv_mode, 1); // panorama
        press(R.id.rl_picture_mode);
        View card = activity.findViewById(R.id.pano_dialog); // the help card: "Got it" has room and closes it
        TextView close = card.findViewById(R.id.tv_close);
        assertTrue(close.getWidth() > close.getPaint().measureText(close.getText().toString()));
        close.performClick();
        assertEquals(View.GONE, card.getVisibility());
        item(R.id.rv_mode_item, 0); // 180 degrees
        press(R.id.rl_take_picture);
    }

    @Test
    public void slowMotionRecordsThroughCamera2FourFramesPerCameraFrameAndBackToVideo() throws Exception {
        open();
        press(R.id.sw_camera_mode);
        press(R.id.rl_picture_mode);
        item(R.id.rv_mode, 1); // slow motion
        assertTrue(CameraActivity.isSlowMotion);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera2_container).getVisibility());
        press(R.id.rl_take_picture);
        // The camera's frame counter at the start of recording; subtracted from the count at stop,
        // it gives the camera time actually recorded, independent of how long run() took in real
        // time.
        long first = CameraStandIn.currentFrame();
        assertEquals("1280x720", ((TextView) activity.findViewById(R.id.tv_reso)).getText().toString());
        run(2000);
        press(R.id.rl_take_picture);
        long frames = CameraStandIn.currentFrame() - first;
        // Exactly one file ending in .mp4 must sit in tmp's root; other files there are ignored by
        // the name filter.
        File[] videos = tmp.getRoot().listFiles((d, n) -> n.endsWith(".mp4"));
        assertEquals(1, videos.length);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videos[0].getPath());
        long ms = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // captured at 120 frames a second, played at 30: four times the camera's time
        long shot = frames * 1000 / CameraStandIn.FRAME_RATE;
        // frames is multiplied by 1000 before dividing so integer division keeps the milliseconds;
        // for example, 60 frames at a FRAME_RATE of 30 give shot = 2000, and the clip must then
        // last between 6000 and 10000 ms around the expected 8000.
        assertTrue(ms + " ms of " + shot, ms > shot * 3 && ms < shot * 5);
        // The first broadcast the application sent must be the scan request, and the path in its
        // data must be the recorded file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(videos[0].getPath(), scan.getData().getPath());

        press(R.id.rl_picture_mode);
        item(R.id.rv_mode, 0); // plain video: the Camera1 preview again
        assertFalse(CameraActivity.isSlowMotion);
        assertEquals(View.GONE, activity.findViewById(R.id.camera2_container).getVisibility());
        assertTrue(CameraStandIn.feedFrame() > 0);
    }

    @Test
    public void panoramaShotsAreStitchedWithProgressAndTheResultOpens() throws Exception {
        connect(false);
        open();
        CameraStandIn.square = false; // nothing that moves across the picture between the shots
        startPanorama(false);
        // The camera screen opens PanoramaActivity on its own once the five shots are taken; the
        // first shot is kept for the size comparison below.
        Intent next = nextStarted(activity);
        assertEquals(PanoramaActivity.class.getName(), next.getComponent().getClassName());
        File shot = panoTemp()[0];
        assertEquals(5, panoTemp().length);

        PanoramaActivity pano = Robolectric.buildActivity(PanoramaActivity.class, next).setup().get();
        // The service PanoramaActivity asked to start is only recorded, not run, so it is built
        // from that intent and given onStartCommand with flags 0 and start id 1; the stitching
        // result then starts the next screen.
        Robolectric.buildService(HandlerService.class, shadowOf(pano).getNextStartedService()).create().startCommand(0, 1);
        Intent result = nextStarted(pano);
        assertEquals(PlaySlidePictureActivity.class.getName(), result.getComponent().getClassName());
        // A full progress bar and a finishing PanoramaActivity show that stitching ran to the end
        // before the result screen opened.
        assertEquals(100, ((ProgressBar) pano.findViewById(R.id.progressBar)).getProgress());
        assertTrue(pano.isFinishing());
        // five shots from -65 to 65 degrees, each 66.1 degrees wide: 196.1 degrees, 3 shots wide
        BitmapFactory.Options a = bounds(result.getStringExtra("path")), b = bounds(shot.getPath());
        // Aspect ratios are compared instead of widths, so any scaling by the stitcher cancels
        // out: a 4:3 shot and a 4:1 result give (4/1)/(4/3) = 3.0 shots wide.
        float shots = a.outWidth / (float) a.outHeight / (b.outWidth / (float) b.outHeight);
        assertTrue(shots + " shots wide", shots > 2.8f && shots < 3.2f);
    }

    /**
     * inJustDecodeBounds makes decodeStream fill only outWidth and outHeight without decoding
     * pixels; an IOException becomes an AssertionError, so an unreadable file fails the test.
     */
    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, o);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return o;
    }

    @Test
    public void aBlockedStepCancelsThePanoramaAndAFailedStitchShowsTheFailureDialog() throws Exception {
        connect(false);
        open();
        startPanorama(true);
        TextView toast = activity.findViewById(R.id.tv_toast);
        String blocked = activity.getString(R.string.locked_rotor);
        // Polls up to 100 rounds of run(100) until the toast shows the locked-rotor text; the
        // assert that follows reports the last text if it never did.
        for (int i = 0; i < 100 && !blocked.equals(toast.getText().toString()); i++) run(100);
        assertEquals(blocked, toast.getText().toString());
        gimbal.settle(1000);
        boolean stopped = false;
        // Every frame the gimbal received is scanned, and |= keeps the flag true once any
        // CMD_ROTATE_POINTS frame whose first body byte is the stop code has been seen.
        for (CommProtocol.cmdFrame f : gimbal.received) {
            stopped |= f.cmd_id == CommProtocolCmd.CMD_ROTATE_POINTS
                    && f.body[0] == CommProtocolCmd.CMD_TO_DEVICE.CMD_ROTATE_POINTS_STOP.getValue();
        }
        assertTrue(stopped);
        run(1500);
        // After 1.5 s more, no activity may have been started: the cancelled panorama must not
        // open PanoramaActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // no shots to stitch: the stitcher fails and the camera screen says so
        Robolectric.buildService(HandlerService.class).create().startCommand(0, 1);
        // Polls up to 100 rounds of run(100) for the latest dialog shown.
        Dialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            run(100);
            dialog = ShadowDialog.getLatestDialog();
        }
        // tv_pano being visible marks the panorama-failure form of the dialog, and its confirm
        // button must close it.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_pano).getVisibility());
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
    }
}
