/*
 * The camera follows the fragment's lifecycle: onResume opens the back camera, and its open
 * callback starts a preview session. Each session, once configured, gets its repeating request
 * from updateRequest, which also reapplies flash and HDR whenever they change. Recording swaps the
 * preview session for one that also feeds a MediaRecorder, and stopping goes back to a
 * preview-only session. The cameraDevice, session, requestBuilder and recording fields are shared
 * between the public methods and the camera callbacks, which are delivered on a main-looper
 * handler.
 */
package com.alnovel.android.smoothcam.fragment.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.event.Camera2Event;
import com.alnovel.android.smoothcam.event.PreviewProgressEvent;
import com.alnovel.android.smoothcam.tool.FileOpration;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Slow motion through the Camera2 API: the back camera's preview on a TextureView and recordings
 * captured at CAPTURE_RATE frames a second and played at FRAME_RATE (SLOW_FACTOR times slower),
 * at the slow-motion size. One shared instance (newInstance) that the camera screen puts in
 * camera2_container in slow-motion mode; flash and HDR apply to the running requests. When it
 * lets the camera go, Camera2Event tells the camera screen to reopen its Camera1 preview.
 */
public class Camera2VideoFragment extends Fragment {
    private static final String TAG = "Camera2VideoFragment";
    static final int FRAME_RATE = 30;
    static final int SLOW_FACTOR = 4;
    /**
     * At 30 fps playback and 4x slowdown, the camera is asked for 120 frames a second, so one
     * second of action becomes four seconds of video.
     */
    static final int CAPTURE_RATE = FRAME_RATE * SLOW_FACTOR;
    /**
     * Values stored in flashMode; updateRequest maps each one to auto-exposure and flash settings.
     */
    static final int FLASH_OFF = 0, FLASH_ON = 1, FLASH_AUTO = 2, FLASH_TORCH = 3;

    /**
     * newInstance hands out this one object, so flash mode, HDR and recording state outlive
     * detaching and re-adding the fragment.
     */
    private static Camera2VideoFragment instance;

    /**
     * Camera, session and repeating-request callbacks are delivered on this main-thread handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextureView textureView;
    /**
     * Null until the camera opens, and again after closeCamera, a disconnect or an error; most
     * methods return early on null.
     */
    private CameraDevice cameraDevice;
    /**
     * Set only once a session is configured, so updateRequest does nothing while a new session is
     * still being set up.
     */
    private CameraCaptureSession session;
    /**
     * Rebuilt for every session with that session's template and targets; updateRequest changes
     * its settings and sends it again.
     */
    private CaptureRequest.Builder requestBuilder;
    private MediaRecorder recorder;
    private String videoPath;
    /**
     * True from the moment a recording is prepared until stopRecordingVideo, even before the
     * recorder has actually started.
     */
    private boolean recording;
    private int flashMode = FLASH_OFF;
    private boolean hdr;

    /**
     * Every call returns the same object, created on first use; synchronized so that two threads
     * cannot each create one.
     */
    public static synchronized Camera2VideoFragment newInstance() {
        if (instance == null) {
            instance = new Camera2VideoFragment();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment's whole view is this TextureView, with no layout around it.
        textureView = new TextureView(inflater.getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                // The camera may open before the texture exists; startPreview then finds no
                // surface and makes no session, so the preview is started here once the texture
                // arrives. During a recording this is skipped, because a new preview session would
                // close the session that feeds the recorder.
                if (cameraDevice != null && !recording) startPreview();
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        });
        return textureView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // openCamera returns at once if the device is still open.
        openCamera();
    }

    @Override
    public void onPause() {
        // The recording is stopped first, so its file is finished while the session and camera
        // still exist.
        if (recording) stopRecordingVideo();
        closeCamera();
        super.onPause();
    }

    /**
     * Returns the first back-facing camera, else the first camera of any kind, or null when no
     * cameras are listed.
     */
    private String backCameraId(CameraManager manager) throws CameraAccessException {
        String[] ids = manager.getCameraIdList();
        for (String id : ids) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) return id;
        }
        return ids.length > 0 ? ids[0] : null;
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        // A device that is already open is kept, so a second resume does not open the camera
        // again.
        if (cameraDevice != null) return;
        CameraManager manager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            String id = backCameraId(manager);
            if (id == null) return;
            // Shows the camera screen's loading indicator. It is hidden again when a session is
            // configured or fails to configure, or when opening fails.
            EventBus.getDefault().post(new PreviewProgressEvent(View.VISIBLE));
            manager.openCamera(id, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    cameraDevice = camera;
                    // The device is stored before startPreview, because startSession returns early
                    // without it.
                    startPreview();
                }

                @Override
                public void onClosed(@NonNull CameraDevice camera) {
                    EventBus.getDefault().post(new Camera2Event());
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    // The device is no longer usable; closing and dropping it lets a later
                    // openCamera start afresh.
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    Log.e(TAG, "camera error " + error);
                    camera.close();
                    cameraDevice = null;
                    EventBus.getDefault().post(new PreviewProgressEvent(View.GONE));
                }
            }, handler);
        } catch (CameraAccessException | RuntimeException e) {
            // RuntimeException also covers the SecurityException thrown when camera permission is
            // missing.
            Log.e(TAG, "openCamera", e);
            EventBus.getDefault().post(new PreviewProgressEvent(View.GONE));
        }
    }

    private void closeCamera() {
        // The session is closed before the device it belongs to.
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    private Surface previewSurface() {
        if (textureView == null || !textureView.isAvailable()) return null;
        SurfaceTexture texture = textureView.getSurfaceTexture();
        // Sets the texture's default buffer size to 1280x720. Each call wraps the texture in a new
        // Surface.
        texture.setDefaultBufferSize(1280, 720);
        return new Surface(texture);
    }

    private void startPreview() {
        List<Surface> surfaces = new ArrayList<>();
        Surface preview = previewSurface();
        if (preview != null) surfaces.add(preview);
        // Uses the preview template. With no texture, the list is empty and startSession only
        // hides the indicator.
        startSession(surfaces, CameraDevice.TEMPLATE_PREVIEW, null);
    }

    /** Opens a capture session on the surfaces with a repeating request; then runs onReady. */
    private void startSession(final List<Surface> surfaces, int template, final Runnable onReady) {
        if (cameraDevice == null) return;
        // The old session is closed and cleared first. Until the new one is configured, session
        // stays null, and flash or HDR changes only update their fields.
        if (session != null) {
            session.close();
            session = null;
        }
        // No session can be made without surfaces, for example when a preview is requested before
        // the texture exists.
        if (surfaces.isEmpty()) {
            EventBus.getDefault().post(new PreviewProgressEvent(View.GONE));
            return;
        }
        try {
            // A fresh builder per session, so its targets match exactly this session's surfaces,
            // for example preview plus recorder while recording.
            requestBuilder = cameraDevice.createCaptureRequest(template);
            for (Surface surface : surfaces) requestBuilder.addTarget(surface);
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    session = cameraCaptureSession;
                    // The repeating request is issued before onReady runs, so the recorder is only
                    // started on a session that is already capturing.
                    updateRequest();
                    EventBus.getDefault().post(new PreviewProgressEvent(View.GONE));
                    if (onReady != null) onReady.run();
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    Log.e(TAG, "session not configured");
                    // No session is kept, so there is no preview until the next session is
                    // started.
                    EventBus.getDefault().post(new PreviewProgressEvent(View.GONE));
                }
            }, handler);
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(TAG, "startSession", e);
        }
    }

    /** Sends the repeating request again with the current flash and HDR settings. */
    private void updateRequest() {
        // With no session or builder yet, settings are only stored in fields and are applied at
        // the next onConfigured.
        if (session == null || requestBuilder == null) return;
        // HDR goes through the scene-mode path: CONTROL_MODE_USE_SCENE_MODE makes the camera
        // honour CONTROL_SCENE_MODE. With HDR off, CONTROL_MODE_AUTO makes any scene mode left in
        // the builder be ignored.
        requestBuilder.set(CaptureRequest.CONTROL_MODE, hdr ? CameraMetadata.CONTROL_MODE_USE_SCENE_MODE : CameraMetadata.CONTROL_MODE_AUTO);
        if (hdr) requestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, CameraMetadata.CONTROL_SCENE_MODE_HDR);
        switch (flashMode) {
            case FLASH_ON:
                // With this auto-exposure mode the flash fires for every capture, and
                // auto-exposure governs the flash.
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_SINGLE);
                break;
            case FLASH_AUTO:
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                break;
            case FLASH_TORCH:
                // The torch needs auto-exposure in plain ON, because FLASH_MODE is only honoured
                // when auto-exposure does not control the flash.
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                break;
            // FLASH_OFF and any unknown value leave the flash off.
            default:
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                break;
        }
        try {
            // Replaces the running repeating request, so a change shows at once in both preview
            // and recording.
            session.setRepeatingRequest(requestBuilder.build(), null, handler);
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(TAG, "updateRequest", e);
        }
    }

    private void setFlash(int mode) {
        // The mode is stored first, so a change made with no session still applies when the next
        // session is configured.
        flashMode = mode;
        updateRequest();
    }

    public void flashOff() {
        setFlash(FLASH_OFF);
    }

    public void flashOn() {
        setFlash(FLASH_ON);
    }

    public void flashAuto() {
        setFlash(FLASH_AUTO);
    }

    public void flashTorch() {
        setFlash(FLASH_TORCH);
    }

    public void setHdr(boolean hdr) {
        this.hdr = hdr;
        updateRequest();
    }

    /**
     * Starts a slow-motion recording turned by orientation degrees; false when the camera is not
     * open or the recorder could not be prepared.
     */
    public boolean startRecordingVideo(int orientation) {
        // Refuses while the camera is closed or a recording is already running.
        if (cameraDevice == null || recording) return false;
        String path = CameraConstants.getNewOutputMediaFile(CameraConstants.MODE_VIDEO);
        // Null means no output file could be made.
        if (path == null) return false;
        // The saved slow-motion size as width "x" height. A malformed value makes parseInt or the
        // index below throw, and the catch turns that into false.
        String[] size = CameraConstants.loadSlowSize().split("x");
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: video source, then output format, then file, rates,
            // size and encoder, then prepare. getSurface is only valid after prepare.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(path);
            // 10,000,000 bits a second (10 Mbit/s).
            mediaRecorder.setVideoEncodingBitRate(10_000_000);
            // With a capture rate of 120 and a frame rate of 30, the recorder stamps frames so
            // that playback runs four times slower.
            mediaRecorder.setCaptureRate(CAPTURE_RATE);
            mediaRecorder.setVideoFrameRate(FRAME_RATE);
            mediaRecorder.setVideoSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setOrientationHint(orientation);
            mediaRecorder.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecordingVideo", e);
            // A recorder that failed to prepare is released, and no field has changed yet.
            mediaRecorder.release();
            return false;
        }
        recorder = mediaRecorder;
        videoPath = path;
        // The fields are set before the session is ready, so stopRecordingVideo or onPause can
        // already end this recording.
        recording = true;
        List<Surface> surfaces = new ArrayList<>();
        Surface preview = previewSurface();
        if (preview != null) surfaces.add(preview);
        // The recorder surface joins the preview surface in one session. If the texture is gone,
        // the recording still runs without a preview.
        surfaces.add(mediaRecorder.getSurface());
        startSession(surfaces, CameraDevice.TEMPLATE_RECORD, () -> {
            // The session configures later. If stopRecordingVideo ran meanwhile, recorder no
            // longer matches, and this recorder, already released, is not started.
            if (recorder == mediaRecorder) mediaRecorder.start();
        });
        return true;
    }

    /** Ends the recording, hands its file to the gallery and returns to the preview. */
    public void stopRecordingVideo() {
        if (!recording) return;
        // The flags are cleared first, so a second call, for example from onPause, returns at
        // once.
        recording = false;
        MediaRecorder mediaRecorder = recorder;
        recorder = null;
        if (session != null) {
            try {
                // Frames stop going to the recorder surface before the recorder itself stops.
                session.stopRepeating();
            } catch (CameraAccessException | RuntimeException e) {
                Log.e(TAG, "stopRepeating", e);
            }
        }
        try {
            // stop throws when the recorder never started or got no frames, for example when it is
            // stopped before the session was configured. The error is logged and the recorder is
            // still released.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stop", e);
        }
        mediaRecorder.release();
        // Lets the media store index the new video so that the album sees it.
        if (getContext() != null) FileOpration.scanFile(getContext(), videoPath);
        // Goes back to a preview-only session, which closes the recording session.
        startPreview();
    }
}
