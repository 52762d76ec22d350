/*
 * Stand-in for a phone's Camera1 device (android.hardware.Camera), a shadow on top of
 * Robolectric's ShadowCamera. Once CameraStandIn.install ran in the test it reports the phone's
 * parameters, queues the app's callback buffers as a device does (a frame goes into the next
 * queued buffer and is dropped when none is queued; the queue is cleared by setPreviewCallback,
 * setOneShotPreviewCallback and setPreviewCallbackWithBuffer(null)), takes frames from
 * CameraStandIn.feedFrame while previewing, and takePicture stops the preview and posts a real
 * JPEG of the scene at the picture size, turned by the parameters' rotation, to the callbacks;
 * autoFocus succeeds 300 ms after it is asked.
 */
package com.alnovel.android.smoothcam.standin;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Set;
import java.util.WeakHashMap;

@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    private static final int NONE = 0, EVERY_FRAME = 1, WITH_BUFFER = 2, ONE_SHOT = 3;
    /** Parameters objects that already hold the phone's values (Robolectric keeps one per id). */
    private static final Set<Camera.Parameters> phoneParameters = Collections.newSetFromMap(new WeakHashMap<>());

    @RealObject
    private Camera real;
    private final Deque<byte[]> buffers = new ArrayDeque<>();
    private int callbackMode = NONE;

    /** The Camera1 id a camera was opened with. */
    static int idOf(Camera camera) {
        try {
            Field id = ShadowCamera.class.getDeclaredField("id");
            id.setAccessible(true);
            return id.getInt(Shadow.extract(camera));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters p = super.getParameters();
        if (CameraStandIn.installed() && phoneParameters.add(p)) {
            CameraStandIn.phoneParameters(p, idOf(real));
        }
        return p;
    }

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        buffers.clear();
        callbackMode = cb == null ? NONE : EVERY_FRAME;
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        super.setOneShotPreviewCallback(cb);
        buffers.clear();
        callbackMode = cb == null ? NONE : ONE_SHOT;
    }

    @Implementation
    @Override
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        super.setPreviewCallbackWithBuffer(cb);
        if (cb == null) buffers.clear();
        callbackMode = cb == null ? NONE : WITH_BUFFER;
    }

    @Implementation
    @Override
    protected void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        if (buffer != null) buffers.add(buffer);
    }

    /** The lens finds focus 300 ms after it is asked to (the callback comes on the main looper). */
    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        if (!CameraStandIn.installed() || callback == null) return;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (hasRequestedAutoFocus()) invokeAutoFocusCallback(true, real);
        }, 300);
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        if (!CameraStandIn.previewing.contains(this)) CameraStandIn.previewing.add(this);
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        CameraStandIn.previewing.remove(this);
    }

    @Implementation
    @Override
    protected void release() {
        CameraStandIn.previewing.remove(this);
        super.release();
    }

    /** Frame n of the scene to the app's preview callback, as the callback mode takes it. */
    boolean deliver(long n) {
        if (!isPreviewing() || callbackMode == NONE) return false;
        Camera.Size size = getParameters().getPreviewSize();
        byte[] frame = CameraStandIn.nv21(n, size.width, size.height, CameraStandIn.orientation(idOf(real)));
        byte[] data = frame;
        if (callbackMode == WITH_BUFFER) {
            data = null;
            while (data == null && !buffers.isEmpty()) {
                byte[] b = buffers.poll();
                if (b.length >= frame.length) data = b;   // a buffer too small is dropped
            }
            if (data == null) return false;
            System.arraycopy(frame, 0, data, 0, frame.length);
        }
        boolean once = callbackMode == ONE_SHOT;
        invokePreviewCallback(data);
        if (once && callbackMode == ONE_SHOT) {
            super.setPreviewCallback(null);
            callbackMode = NONE;
        }
        return true;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (!CameraStandIn.installed()) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        if (!isPreviewing()) throw new RuntimeException("takePicture failed");
        Camera.Parameters p = getParameters();
        Camera.Size size = p.getPictureSize();
        String rotation = p.get("rotation");
        final byte[] data = CameraStandIn.jpeg(size.width, size.height, idOf(real),
                rotation == null ? 0 : Integer.parseInt(rotation));
        stopPreview();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, real);
            if (jpeg != null) jpeg.onPictureTaken(data, real);
        });
    }
}
