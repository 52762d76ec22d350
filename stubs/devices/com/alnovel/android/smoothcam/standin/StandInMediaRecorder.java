/*
 * Stand-in for the phone's MediaRecorder (video only), a shadow on top of Robolectric's
 * ShadowMediaRecorder, which writes no file. Started after CameraStandIn.install, it takes the
 * scene's frames from CameraStandIn.feedFrame at the video size, as the sensor of its camera
 * gives them (VideoSource.CAMERA: the camera set; SURFACE, Camera2: the back camera): one every
 * 1/captureRate s of the camera's clock for a time-lapse (setCaptureRate), else every frame; for
 * slow motion (a capture rate above the frame rate) also the scene between fed frames, so that
 * captureRate frames come per second of the camera's clock; none while paused. stop() makes the output file a real MP4 of them played at the
 * video frame rate with the orientation hint, and throws as a device does when no frame came.
 */
package com.alnovel.android.smoothcam.standin;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;

@Implements(MediaRecorder.class)
public class StandInMediaRecorder extends ShadowMediaRecorder {
    private static final String TAG = "StandInMediaRecorder";

    private double captureRate;
    private int orientationHint;
    private boolean standIn;
    private boolean paused;
    private double nextFrameTime;
    private Mp4Writer writer;

    /** MediaRecorder's native key=value setter: setCaptureRate and setOrientationHint come here. */
    @Implementation
    protected void setParameter(String nameValuePair) {
        int eq = nameValuePair.indexOf('=');
        String key = nameValuePair.substring(0, eq), value = nameValuePair.substring(eq + 1);
        if (key.equals("time-lapse-fps")) {
            captureRate = Double.parseDouble(value);
        } else if (key.equals("video-param-rotation-angle-degrees")) {
            orientationHint = Integer.parseInt(value);
        }
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        if (!CameraStandIn.installed()) return;
        standIn = true;
        paused = false;
        nextFrameTime = -1;
        CameraStandIn.recording.add(this);
    }

    @Implementation
    protected void pause() {
        paused = true;
    }

    @Implementation
    protected void resume() {
        paused = false;
    }

    /** Frame n of the scene, taken when the capture rate is due. */
    boolean offer(long n) {
        double t = n / (double) CameraStandIn.FRAME_RATE;
        if (paused || t + 1e-6 < nextFrameTime || getVideoWidth() <= 0 || getOutputPath() == null) return false;
        double rate = captureRate > 0 ? captureRate : CameraStandIn.FRAME_RATE;
        int takes = (int) Math.max(1, Math.round(rate / CameraStandIn.FRAME_RATE));
        nextFrameTime = t + takes / rate;
        Camera camera = getCamera();
        int orientation = CameraStandIn.orientation(
                getVideoSource() == MediaRecorder.VideoSource.CAMERA && camera != null ? StandInCamera.idOf(camera) : 0);
        try {
            if (writer == null) {
                writer = new Mp4Writer(getOutputPath(), "nv21", getVideoWidth(), getVideoHeight(),
                        getVideoFrameRate() > 0 ? getVideoFrameRate() : CameraStandIn.FRAME_RATE, orientationHint);
            }
            for (int i = 0; i < takes; i++) {
                writer.frame(CameraStandIn.nv21(n + i / (double) takes, getVideoWidth(), getVideoHeight(), orientation));
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "recording to " + getOutputPath(), e);
            return false;
        }
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (!standIn) return;
        standIn = false;
        CameraStandIn.recording.remove(this);
        Mp4Writer w = writer;
        writer = null;
        if (w == null) throw new RuntimeException("stop failed: no frame was recorded");
        if (!w.finish()) throw new RuntimeException("stop failed: " + getOutputPath() + " not written");
    }

    @Implementation
    @Override
    protected void reset() {
        drop();
        super.reset();
    }

    @Implementation
    @Override
    protected void release() {
        drop();
        super.release();
    }

    private void drop() {
        standIn = false;
        CameraStandIn.recording.remove(this);
        if (writer != null) writer.abort();
        writer = null;
    }
}
