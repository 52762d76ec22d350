/*
 * Tests the static CameraEngine on Robolectric's ShadowCamera. setUp registers a back camera at
 * orientation 90 and a front camera at 270, seeds their preview sizes and video size list, resets
 * the engine's static camera, id, flash and beauty level, and subscribes this test to the default
 * EventBus. The three onEvent subscribers collect zoom, focus and view events into one list in
 * posting order, which the tests read by index. tearDown unsubscribes and releases the camera so
 * the next test starts from the same state.
 */
package com.ixnono.magicfilter.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixnono.magicfilter.event.FocusEvent;
import com.ixnono.magicfilter.event.MagicViewEvent;
import com.ixnono.magicfilter.event.ZoomEvent;
import com.ixnono.magicfilter.utils.MagicParams;
import com.ixnono.magicfilter.utils.Size;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/** CameraEngine on Robolectric's camera: opening back and front, flash, zoom, focus, sizes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraEngineTest {
    /**
     * Shared by all three subscribers, so indexes reflect the order events were posted across
     * types.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * EventBus picks the subscriber by event class; the three overloads differ only in the type
     * they collect.
     */
    @Subscribe
    public void onEvent(ZoomEvent e) {
        events.add(e);
    }

    @Subscribe
    public void onEvent(FocusEvent e) {
        events.add(e);
    }

    @Subscribe
    public void onEvent(MagicViewEvent e) {
        events.add(e);
    }

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Each id is opened once to seed its parameters and then released, so the engine can open
        // it itself later.
        for (int id = 0; id < 2; id++) {
            Camera c = Camera.open(id);
            Camera.Parameters p = c.getParameters();
            shadowOf(p).addSupportedPreviewSize(1280, 720);
            shadowOf(p).addSupportedPreviewSize(1920, 1080);
            shadowOf(p).addSupportedPreviewSize(2560, 1440);
            // Supported video sizes are set through the raw parameter key as a comma-separated
            // list of WIDTHxHEIGHT entries.
            p.set("video-size-values", "3840x2160,1920x1080,1280x720,640x480");
            c.setParameters(p);
            c.release();
        }
        // The camera is released first so getCamera really opens one; cameraID 0 makes it start on
        // the back camera.
        CameraEngine.releaseCamera(true);
        CameraEngine.cameraID = 0;
        CameraEngine.setFlash(0);
        MagicParams.beautyLevel = 0;
        // Subscribed only after the resets, so events posted while resetting are not collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        CameraEngine.releaseCamera(true);
        MagicParams.beautyLevel = 0;
    }

    @Test
    public void opensBackThenFrontWithPreviewPictureSizeAndRotation() {
        Camera camera = CameraEngine.getCamera("test");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Widest 16:9 preview not over 2000 px; the widest picture; rotation 90 for the back camera.
        assertEquals(new Size(1920, 1080), CameraEngine.getPreviewSize());
        // choosePreviewSize must agree with the size already applied: of 1280x720, 1920x1080 and
        // 2560x1440, the last is over 2000 px wide, leaving 1920x1080 as the widest.
        assertEquals(new Size(1920, 1080), CameraEngine.choosePreviewSize());
        Camera.Parameters p = camera.getParameters();
        assertEquals(800, p.getPictureSize().width);
        assertEquals(90, shadowOf(p).getRotation());
        assertFalse(CameraEngine.getCameraInfo().isFront);

        // Switching opens id 1, and the front camera's orientation 270 becomes the rotation.
        CameraEngine.getInstance().switchCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(CameraEngine.isFront());
        assertTrue(CameraEngine.getCameraInfo().isFront);
        Camera.Parameters fp = CameraEngine.getCamera("test").getParameters();
        assertEquals(270, shadowOf(fp).getRotation());

        // Beauty on: 1280x720 pictures.
        MagicParams.beautyLevel = 1;
        // Changing beautyLevel alone does nothing; setParameters has to run again to apply the
        // smaller picture size.
        CameraEngine.setParameters();
        assertEquals(1280, CameraEngine.getParameters().getPictureSize().width);
        assertEquals(720, CameraEngine.getParameters().getPictureSize().height);
    }

    @Test
    public void flashFollowsSupportedModesAndFallsBackToOff() {
        CameraEngine.getCamera("test");
        // Flash index 1 maps to FLASH_MODE_ON, and getmFlash reports the index that is in effect.
        CameraEngine.setFlash(1);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, CameraEngine.getParameters().getFlashMode());
        assertEquals(1, CameraEngine.getmFlash());
        // Torch is not supported (auto, on, off): the supported current mode stays.
        CameraEngine.setFlash(3);
        // After the rejected torch request the index stays at 1, not 3.
        assertEquals(1, CameraEngine.getmFlash());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, CameraEngine.getParameters().getFlashMode());
        // Only off left: an unsupported request with an unsupported current mode falls back to off.
        shadowOf(CameraEngine.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
        // Index 2 is not offered and the current ON is no longer offered either, so both the index
        // and the mode fall back to off.
        CameraEngine.setFlash(2);
        assertEquals(0, CameraEngine.getmFlash());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraEngine.getParameters().getFlashMode());
    }

    @Test
    public void zoomStepsPostEventsAndStopAtTheEnds() {
        CameraEngine.getCamera("test");
        Camera.Parameters p = CameraEngine.getParameters();
        // Raw keys mark zoom as supported with a maximum of 2 and start it at 0.
        p.set("zoom-supported", "true");
        p.set("max-zoom", 2);
        p.set("zoom", 0);
        // Zooming out at 0 must not go below 0.
        CameraEngine.handleZoom(false);
        assertEquals(0, CameraEngine.getParameters().getZoom());
        CameraEngine.handleZoom(true);
        CameraEngine.handleZoom(true);
        // The third step in would pass the maximum, so zoom stops at 2.
        CameraEngine.handleZoom(true);
        assertEquals(2, CameraEngine.getParameters().getZoom());
        List<Integer> zooms = new ArrayList<>();
        for (Object e : events) if (e instanceof ZoomEvent) zooms.add(((ZoomEvent) e).getCurrentZoom());
        // Four handleZoom calls yield only three ZoomEvents, carrying 0, 1 and 2, in that order.
        assertEquals(List.of(0, 1, 2), zooms);
        assertEquals(2, ((ZoomEvent) events.get(events.size() - 1)).getMaxZoom());
    }

    @Test
    public void tapFocusSetsAreasThenLocksAndPostsEvents() {
        Camera camera = CameraEngine.getCamera("test");
        // Allowing one focus area and one metering area lets the tap set them.
        shadowOf(CameraEngine.getParameters()).setMaxNumFocusAreas(1);
        shadowOf(CameraEngine.getParameters()).setMaxNumMeteringAreas(1);
        long t = SystemClock.uptimeMillis();
        // A single ACTION_UP tap at (100, 200) in view coordinates.
        MotionEvent tap = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100f, 200f, 0);
        CameraEngine.getInstance().setManualFocous(tap, false);
        Camera.Parameters p = CameraEngine.getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, p.getFocusMode());
        assertEquals(1, p.getFocusAreas().size());
        // Until focusing completes, auto exposure stays unlocked.
        assertFalse(p.getAutoExposureLock());

        // A successful autofocus callback locks auto exposure and posts a FocusEvent and then a
        // MagicViewEvent, in that order.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertTrue(CameraEngine.getParameters().getAutoExposureLock());
        FocusEvent focus = (FocusEvent) events.get(0);
        assertEquals(0, focus.getFocusLockType());
        // The view event has type 3 and carries the original tap, so its x is still 100.
        assertEquals(3, ((MagicViewEvent) events.get(1)).getType());
        assertEquals(100f, ((MagicViewEvent) events.get(1)).getEvent1().getX(), 0f);
    }
}
