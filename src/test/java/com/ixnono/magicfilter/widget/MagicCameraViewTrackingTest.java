package com.ixnono.magicfilter.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.alnovel.objecttracking.ObjectTracking;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.camera.CameraEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Object tracking as the camera screen joins it: NV21 preview frames from the back camera (sensor
 * turned 90 degrees) go through CameraEngine's frame hook and MagicCameraView, which hands them
 * upright to the tracker; the box chosen on the view is followed when it moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MagicCameraViewTrackingTest {
    private static final int W = 640, H = 360;          // sensor frame; upright it is 360 x 640
    private final List<ObjectTracking.TrackingRect> results = new ArrayList<>();
    private Camera camera;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera c = Camera.open(0);
        Camera.Parameters p = c.getParameters();
        shadowOf(p).addSupportedPreviewSize(W, H);
        p.set("video-size-values", W + "x" + H);
        c.setParameters(p);
        c.release();
        CameraEngine.releaseCamera(true);
        CameraEngine.cameraID = 0;

        MagicCameraView view = new MagicCameraView(RuntimeEnvironment.getApplication());
        ObjectTrackingManager manager = ObjectTrackingManager.getManager();
        manager.init(RuntimeEnvironment.getApplication());
        manager.setEnableObjectTracking(true);
        manager.setDataAvilableInterface((rect, id) -> results.add(rect));
        view.setFrameback(new MagicCameraView.OnFrameBack() {
            public void onBitmap(Bitmap b) { }
            public void onFrame(ByteBuffer f, int w, int h) { }
            public void onframebyte(ByteBuffer f, int w, int h) { manager.frameUpdate(f, w, h); }
            public void onFormatError() { }
        });
        MagicCameraView.enableObjectTracking = true;
        view.openCamera();
        camera = CameraEngine.getCamera("test");
    }

    @After
    public void tearDown() {
        MagicCameraView.enableObjectTracking = false;
        ObjectTrackingManager.getManager().setEnableObjectTracking(false);
        CameraEngine.releaseCamera(true);
    }

    /** A sensor frame whose upright picture is noise with a checkered square at (bx, by). */
    private void feed(int bx, int by, long seed) {
        Random noise = new Random(seed);
        byte[] buf = shadowOf(camera).getAddedCallbackBuffers().get(0);
        for (int sy = 0; sy < H; sy++) {
            for (int sx = 0; sx < W; sx++) {
                int ux = H - 1 - sy, uy = sx;                 // where this sensor pixel shows upright
                int v = 100 + noise.nextInt(20);
                if (ux >= bx && ux < bx + 60 && uy >= by && uy < by + 60) {
                    v = (((ux - bx) / 10 + (uy - by) / 10) % 2 == 0) ? 230 : 20;
                }
                buf[sy * W + sx] = (byte) v;
            }
        }
        shadowOf(camera).invokePreviewCallback(buf);
    }

    @Test
    public void followsTheChosenBoxAndReportsItsLoss() {
        ObjectTrackingManager manager = ObjectTrackingManager.getManager();
        // The box is chosen on a 360 x 640 view, which shows the whole upright frame.
        manager.setTrackingRect(new ObjectTracking.TrackingRect(100, 200, 60, 60), 360, 640);
        feed(100, 200, 1);
        assertEquals(180, manager.getWidth());                // 360 x 640 averaged 2 x 2
        assertEquals(320, manager.getHeight());
        ObjectTracking.TrackingRect first = results.get(0);
        assertEquals(50, first.x);
        assertEquals(100, first.y);
        assertEquals(30, first.width);

        feed(130, 240, 2);                                    // moved right 30 and down 40
        ObjectTracking.TrackingRect moved = results.get(1);
        assertEquals(65, moved.x, 1);
        assertEquals(120, moved.y, 1);
        assertNotNull(manager.getBitmap());

        // The square is gone: after five weak matches the target is reported lost.
        for (int i = 0; i < 5; i++) feed(-1000, -1000, 10 + i);
        assertNull(results.get(results.size() - 1));
        int count = results.size();
        feed(130, 240, 20);
        assertEquals(count, results.size());
    }
}
