package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.FilterAdapter;
import com.alnovel.android.smoothcam.standin.CameraStandIn;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;
import com.alnovel.android.smoothcam.view.CarouselPicker;
import com.jaygoo.widget.RangeSeekBar;
import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.utils.MagicParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;

/** The camera screen's controls take effect on the (stand-in) camera and on what is saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraControlsTest extends CameraScreenBase {
    /**
     * The engine's and filter list's statics outlive the screen: back to the back camera, no beauty or filter,
     * before the screen goes (a camera opened while the gimbal disconnects is the back one).
     */
    @After
    @Override
    public void closeScreen() throws InterruptedException {
        CameraEngine.cameraID = 0;
        CameraEngine.setFlash(0);
        MagicParams.beautyLevel = 0;
        FilterAdapter.selectPosition = 0;
        super.closeScreen();
    }

    /** A tap, and time for the camera to take it (a switch reopens the camera). */
    @Override
    protected void press(int id) throws InterruptedException {
        super.press(id);
        idle(300);
    }

    /** Opens the camera panel, taps its row and option n of that row (none: -1), and closes it. */
    private void setting(int row, int n) throws InterruptedException {
        press(R.id.ll_camera_setting);
        item(R.id.rv_camera, row);
        if (n >= 0) item(R.id.rv_camera_item, n);
        press(R.id.ll_camera_setting); // a tap outside closes the panel
    }

    private static Camera.Parameters camera() {
        return CameraEngine.getParameters();
    }

    private MotionEvent touch(long down, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One finger down at (x, y), moved by dy in steps, and up. */
    private void drag(View v, float x, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x, y));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, x, y + dy * i / 10));
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, x, y + dy));
        idle(100);
    }

    /** Two fingers spread apart from 100 to 500 px (or drawn together). */
    private void pinch(View v, boolean out) {
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float d = out ? 50 : 250;
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, cx - d, cy));
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - d, cy, cx + d, cy));
        for (int i = 1; i <= 20; i++) {
            d += out ? 10 : -10;
            v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, cx - d, cy, cx + d, cy));
        }
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - d, cy, cx + d, cy));
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, cx - d, cy));
        idle(300);
    }

    private Bitmap photo() throws Exception {
        for (File f : tmp.getRoot().listFiles()) f.delete();
        android.widget.ImageView album = activity.findViewById(R.id.iv_album_preview);
        Object before = album.getDrawable();
        press(R.id.rl_take_picture);
        until(() -> album.getDrawable() != before, 10000); // its thumbnail comes once the file is written
        File[] jpg = tmp.getRoot().listFiles((dir, n) -> n.endsWith(".jpg"));
        assertEquals(1, jpg.length);
        byte[] data = java.nio.file.Files.readAllBytes(jpg[0].toPath());
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Test
    public void frontBackSwitchFlashWhiteBalanceAndGridReachTheCamera() throws Exception {
        open();
        press(R.id.rl_camera_switch);
        assertEquals(1, CameraEngine.cameraID);
        assertEquals(1, CameraStandIn.feedFrame()); // the front camera previews into the screen
        assertEquals(null, camera().getSupportedFlashModes());
        press(R.id.rl_camera_switch);
        assertEquals(0, CameraEngine.cameraID);
        assertEquals(1, CameraStandIn.feedFrame());

        setting(2, 1); // flash: on
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera().getFlashMode());
        setting(3, 1); // white balance: sunny, set on a worker thread
        until(() -> Camera.Parameters.WHITE_BALANCE_DAYLIGHT.equals(camera().getWhiteBalance()), 10000);
        assertEquals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT, camera().getWhiteBalance());
        setting(0, 2); // grid: centre point
        android.view.ViewGroup preview = activity.findViewById(R.id.container);
        assertTrue(preview.getChildAt(preview.getChildCount() - 1) instanceof com.alnovel.android.smoothcam.view.GriddingView);
    }

    @Test
    public void filterColoursTheSavedPhotoAndBeautyTakesSmallerPictures() throws Exception {
        open();
        setting(1, 3); // filter: black and white
        Bitmap b = photo();
        int sky = b.getPixel(b.getWidth() / 2, b.getHeight() / 10);
        assertTrue(Integer.toHexString(sky), Math.abs(Color.red(sky) - Color.blue(sky)) < 8);

        setting(5, -1); // beauty switch
        assertEquals(1280, camera().getPictureSize().width);
        b = photo();
        assertEquals(720, b.getWidth());
    }

    @Test
    public void pinchAndZoomBarZoomTheCameraWithinItsRange() throws Exception {
        open();
        View preview = activity.findViewById(R.id.glsurfaceview_camera);
        pinch(preview, true);
        int zoomed = camera().getZoom();
        assertTrue(String.valueOf(zoomed), zoomed >= 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_seekbar).getVisibility());
        pinch(preview, false);
        assertTrue(camera().getZoom() < zoomed);

        RangeSeekBar bar = activity.findViewById(R.id.sb_zoom);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2f));
        bar.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2f));
        idle(100);
        assertEquals(camera().getMaxZoom(), camera().getZoom());
        pinch(preview, true); // held at the most
        assertEquals(camera().getMaxZoom(), camera().getZoom());
        until(() -> activity.findViewById(R.id.rl_seekbar).getVisibility() == View.GONE, 10000); // 2 s after the last zoom
        assertEquals(View.GONE, activity.findViewById(R.id.rl_seekbar).getVisibility());
    }

    @Test
    public void tapFocusesThereAndLocksExposureADragSetsItAnyTapUnlocks() throws Exception {
        open();
        View preview = activity.findViewById(R.id.glsurfaceview_camera);
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 200));
        preview.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 100, 200));
        idle(100);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera().getFocusMode());
        assertEquals(1, camera().getFocusAreas().size());
        assertEquals(false, camera().getAutoExposureLock());
        idle(400); // the lens found focus
        assertTrue(camera().getAutoExposureLock() && camera().getAutoWhiteBalanceLock());
        String locked = activity.getString(R.string.lock_ae_af);
        android.widget.TextView toast = activity.findViewById(R.id.tv_toast);
        until(() -> locked.contentEquals(toast.getText()), 10000);
        assertEquals(locked, toast.getText().toString());

        drag(preview, 300, 300, 100); // 100 px down: 5 steps
        assertEquals(5, camera().getExposureCompensation());
        drag(preview, 300, 300, 1000); // held at the camera's most
        assertEquals(camera().getMaxExposureCompensation(), camera().getExposureCompensation());

        press(R.id.rl_album_preview); // any tap first lifts the lock
        assertEquals(false, camera().getAutoExposureLock());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera().getFocusMode());
    }

    @Test
    public void manualCarouselsSetExposureAndIso() throws Exception {
        open();
        press(R.id.ll_camera_setting);
        item(R.id.rv_camera, 6); // manual
        CarouselPicker exposure = activity.findViewById(R.id.rv_manual_AE);
        assertEquals(View.VISIBLE, exposure.getVisibility());
        assertEquals(12, exposure.getCurrentItem()); // 0 of -12..12
        exposure.setCurrentItem(15);
        idle(300);
        assertEquals(3, camera().getExposureCompensation());
        activity.findViewById(R.id.manual_btn_CE).performClick();
        CarouselPicker iso = activity.findViewById(R.id.rv_manual_CE);
        assertEquals(View.VISIBLE, iso.getVisibility());
        iso.setCurrentItem(3);
        idle(300);
        assertEquals("400", camera().get("iso"));
    }

    @Test
    public void gimbalZoomKeysZoomToTheMostTheWheelIgnoresJumpsAndTheModeKeySwitchesCamera() throws Exception {
        connect(true);
        open();

        int max = camera().getMaxZoom();
        gimbal.zoomKey(1, 0); // held: a step each 40 ms, up to the camera's most and no further
        until(() -> camera().getZoom() == max, 10000);
        run(500);
        assertEquals(max, camera().getZoom());
        gimbal.zoomKey(-1, 0);
        for (int i = 0; i < 100 && camera().getZoom() > max - 10; i++) run(50);
        gimbal.zoomKey(0, 0); // let go: the steps stop
        run(1000);
        int z = camera().getZoom();
        run(1000);
        assertEquals(z, camera().getZoom());

        gimbal.turnWheel(30); // zoom target 30 of 0..299: camera zoom 10
        gimbal.pushStatus();
        until(() -> camera().getZoom() == 10, 10000);
        assertEquals(10, camera().getZoom());
        gimbal.turnWheel(60); // a jump over 50 between two pushes is taken as a glitch
        gimbal.pushStatus();
        run(1000);
        assertEquals(10, camera().getZoom());
        gimbal.turnWheel(15);
        gimbal.pushStatus();
        until(() -> camera().getZoom() == 15, 10000);
        assertEquals(15, camera().getZoom());

        gimbal.press(GimbalStandIn.KEY_MODE); // the S7 Pro's mode key switches the camera
        until(() -> CameraEngine.cameraID == 1, 10000);
        assertEquals(1, CameraEngine.cameraID);
    }
}
