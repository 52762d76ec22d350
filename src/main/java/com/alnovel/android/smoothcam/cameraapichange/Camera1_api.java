package com.alnovel.android.smoothcam.cameraapichange;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.widget.FrameLayout;

import com.alnovel.android.smoothcam.activity.CameraActivity;
import com.alnovel.android.smoothcam.adapter.MoveTimeLapseAddAdapter;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.config.CameraManager;
import com.alnovel.android.smoothcam.fragment.camera.Camera2VideoFragment;
import com.alnovel.android.smoothcam.tool.FileOpration;
import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;
import com.ixnono.magicfilter.event.FocusEvent;
import com.ixnono.magicfilter.event.SavePicture;
import com.ixnono.magicfilter.utils.Size;
import com.ixnono.magicfilter.widget.MagicCameraView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera screen's camera through the Camera1 API (CameraEngine) and the MagicCameraView
 * preview. Pictures and recordings go through the view (filtered, from the preview frames); a
 * time-lapse goes through a MediaRecorder on the camera (one frame every interval seconds, played
 * at 30 fps). A recording's file is published at TextureMovieEncoder.path, and one made for the
 * gallery is handed to the media store when it stops. Burst shots are the preview's picture,
 * written on a worker thread. Slow motion is left to the Camera2 fragment.
 */
public class Camera1_api implements SeparationAPI {
    private static final String TAG = "Camera1_api";
    static final int FRAME_RATE = 30;

    private final CameraActivity activity;
    private final MagicCameraView cameraView;
    private final ExecutorService saver = Executors.newSingleThreadExecutor();
    private MediaRecorder recorder;
    private String recordPath;
    private boolean recordInternal;

    public Camera1_api(CameraActivity activity, MagicCameraView cameraView) {
        this.activity = activity;
        this.cameraView = cameraView;
    }

    /**
     * Whether the back camera's sensor takes 4K (3840x2160) pictures, so that 4K can be offered.
     */
    public static boolean getSupport4k() {
        for (Size size : CameraEngine.getSupportedPhoSizes()) {
            if (Math.max(size.getWidth(), size.getHeight()) >= 3840 && Math.min(size.getWidth(), size.getHeight()) >= 2160) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setVisibility(int visibility) {
        cameraView.setVisibility(visibility);
    }

    @Override
    public void setLayoutParams(FrameLayout.LayoutParams params) {
        cameraView.setLayoutParams(params);
    }

    @Override
    public void releaseCamera(boolean reset) {
        stopRecord();
        CameraEngine.releaseCamera(reset);
    }

    @Override
    public void switchCamera() {
        CameraEngine.getInstance().switchCamera();
    }

    @Override
    public boolean isFront() {
        return CameraEngine.isFront();
    }

    @Override
    public Size choosePreviewSize() {
        return CameraEngine.choosePreviewSize();
    }

    @Override
    public void setPreviewSize(Size size, boolean force) {
        CameraEngine.getInstance().setPreviewSize(size, force);
    }

    @Override
    public int cameraFrontSetting(SharedPreferences preference) {
        CameraManager.loadHDR(preference.getString(CameraConstants.KEY_PREF_SCENE_MODE, "auto"));
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(CameraEngine.cameraID, info);
        return info.orientation;
    }

    @Override
    public void cameraBackSetting(int flashMode, SharedPreferences preference) {
        CameraManager.loadHDR(preference.getString(CameraConstants.KEY_PREF_SCENE_MODE, "auto"));
        CameraEngine.setFlash(flashMode);
    }

    @Override
    public void loadWhiteBalance(String whiteBalance) {
        CameraManager.loadWhiteBalance(whiteBalance);
    }

    @Override
    public void setParameters(int width, int height) {
        if (!CameraEngine.isCameraOpened()) return;
        Camera.Parameters parameters = CameraEngine.getParameters();
        parameters.setPictureSize(width, height);
        CameraEngine.setPhotoParameters(CameraEngine.getCamera(TAG + " setParameters"), parameters);
    }

    @Override
    public void setBeautyLevel(int level) {
        // CameraEngine reads the level when the preview is next set up: beauty takes 1280x720
        // pictures.
        cameraView.setBeautyLevel(level);
    }

    @Override
    public void setZoom(int zoom) {
        CameraEngine.setZoom(zoom);
    }

    @Override
    public void handleZoom(boolean zoomIn) {
        CameraEngine.handleZoom(zoomIn);
    }

    @Override
    public void handleExpo(int expo) {
        CameraEngine.handleExpo(expo);
    }

    @Override
    public void setAEAFLock() {
        if (!CameraEngine.isCameraOpened()) return;
        if (CameraEngine.getParameters().getMaxNumFocusAreas() > 0) {
            // Focuses at the centre, then locks exposure and white balance and posts FocusEvent 1.
            CameraEngine.getInstance().setManualFocous(null, false);
        } else {
            Camera.Parameters parameters = CameraEngine.getParameters();
            if (parameters.isAutoExposureLockSupported()) parameters.setAutoExposureLock(true);
            if (parameters.isAutoWhiteBalanceLockSupported()) parameters.setAutoWhiteBalanceLock(true);
            CameraEngine.setPhotoParameters(CameraEngine.getCamera(TAG + " setAEAFLock"), parameters);
            EventBus.getDefault().post(new FocusEvent(true, 1));
        }
    }

    @Override
    public void cancelLock() {
        if (!CameraEngine.isCameraOpened()) return;
        Camera.Parameters parameters = CameraEngine.getParameters();
        if (parameters.isAutoExposureLockSupported()) parameters.setAutoExposureLock(false);
        if (parameters.isAutoWhiteBalanceLockSupported()) parameters.setAutoWhiteBalanceLock(false);
        CameraEngine.setPhotoParameters(CameraEngine.getCamera(TAG + " cancelLock"), parameters);
        CameraEngine.resumeContinuousAutofocus();
    }

    /**
     * Degrees a picture is turned by for the phone's angle: back the other way for the back camera,
     * the same way for the mirrored front camera.
     */
    static int pictureRotation(boolean front, int angle) {
        return front ? (angle % 360 + 360) % 360 : (360 - angle % 360) % 360;
    }

    /** Modes whose pictures belong in the gallery (not pano parts or vlog stills). */
    private static boolean shownInGallery(int mode) {
        return mode == CameraConstants.MODE_PIC || mode == 3;
    }

    @Override
    public void savePicture(int orientation, int angle, int mode) {
        String path = CameraConstants.getNewOutputMediaFile(mode);
        if (path == null) {
            EventBus.getDefault().post(new SavePicture(2));
            return;
        }
        // The view takes the picture, applies the filter, saves it and reports it (SavePicture
        // 1 and 2, MagicViewEvent 6 with the path).
        cameraView.savePicture(new File(path), pictureRotation(isFront(), angle), true);
    }

    @Override
    public void savePictureByScreen(int orientation, final int angle, final int mode) {
        final Bitmap bitmap = cameraView.getPreviewThumbnail();
        final String path = CameraConstants.getNewOutputMediaFile(mode);
        if (bitmap == null || path == null) return;
        final boolean front = isFront();
        saver.execute(new Runnable() {
            @Override
            public void run() {
                if (FileOpration.saveBitmap(bitmap, pictureRotation(front, angle), path) && shownInGallery(mode)) {
                    FileOpration.scanFile(activity, path);
                }
            }
        });
    }

    /**
     * Degrees the recording is turned by: the screen's own value, or from the phone's angle when
     * it gives none (portrait: the sensor's 90, 270 on the front camera).
     */
    static int recordOrientation(boolean front, int angle, int orientation) {
        if (orientation != 0) return orientation;
        return angle == 0 ? (front ? 270 : 90) : 0;
    }

    @Override
    public boolean startRecord(int width, int height, int angle, int type, float interval, int orientation) {
        return startRecord(width, height, angle, type, interval, orientation, false);
    }

    @Override
    public boolean startRecordSaveInternal(int width, int height, int angle, int type, float interval, int orientation) {
        return startRecord(width, height, angle, type, interval, orientation, true);
    }

    @Override
    public synchronized boolean startRecord(int width, int height, int angle, int type, float interval,
                                            int orientation, boolean saveInternal) {
        if (recordPath != null) stopRecord();
        String path = saveInternal
                ? new File(activity.getFilesDir(), "record_" + System.currentTimeMillis() + ".mp4").getPath()
                : CameraConstants.getNewOutputMediaFile(CameraConstants.MODE_VIDEO);
        if (path == null) return false;
        // The camera gives frames in its sensor's landscape sizes; the hint turns the video.
        int videoWidth = Math.max(width, height);
        int videoHeight = Math.min(width, height);
        int hint = recordOrientation(isFront(), angle, orientation);
        boolean started = type == RECORD_TIME_LAPSE
                ? startTimeLapse(path, videoWidth, videoHeight, interval, hint)
                : cameraView.startRecording(new File(path), videoWidth, videoHeight, hint);
        if (!started) return false;
        recordPath = path;
        recordInternal = saveInternal;
        TextureMovieEncoder.path = path;
        return true;
    }

    /**
     * Time-lapse through a MediaRecorder on the camera: one frame every interval seconds (0.5 when
     * none), played at FRAME_RATE, without sound.
     */
    private boolean startTimeLapse(String path, int width, int height, float interval, int hint) {
        Camera camera = CameraEngine.getCamera(TAG + " startTimeLapse");
        if (camera == null) return false;
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            camera.unlock();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoFrameRate(FRAME_RATE);
            mediaRecorder.setVideoEncodingBitRate(width * height * 8);
            mediaRecorder.setCaptureRate(1.0 / (interval > 0 ? interval : 0.5));
            mediaRecorder.setOrientationHint(hint);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startTimeLapse", e);
            mediaRecorder.release();
            lockCamera(camera);
            return false;
        }
        recorder = mediaRecorder;
        return true;
    }

    private static void lockCamera(Camera camera) {
        try {
            if (camera != null) camera.lock();
        } catch (RuntimeException e) {
            Log.e(TAG, "lock", e);
        }
    }

    @Override
    public void pauseRecord() {
        if (recorder != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) recorder.pause();
        } else {
            cameraView.pauseRecording();
        }
    }

    @Override
    public void resumeRecord() {
        if (recorder != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) recorder.resume();
        } else {
            cameraView.resumeRecording();
        }
    }

    @Override
    public synchronized void stopRecord() {
        if (recordPath == null) return;
        String path = recordPath;
        recordPath = null;
        boolean ok = true;
        if (recorder != null) {
            MediaRecorder mediaRecorder = recorder;
            recorder = null;
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Stopped before any frame was recorded: the file is not a video.
                ok = false;
            }
            mediaRecorder.release();
            lockCamera(CameraEngine.getCamera(TAG + " stopRecord"));
        } else {
            cameraView.stopRecording();
        }
        if (!ok) {
            new File(path).delete();
        } else if (!recordInternal) {
            FileOpration.scanFile(activity, path);
        }
    }

    @Override
    public boolean startSlowMotion(int orientation) {
        return Camera2VideoFragment.newInstance().startRecordingVideo(orientation);
    }

    @Override
    public void stopSlowMotion() {
        Camera2VideoFragment.newInstance().stopRecordingVideo();
    }

    @Override
    public void addpreviewimages(MoveTimeLapseAddAdapter adapter, List list) {
        adapter.getRealTimePhoto(list, adapter, MoveTimeLapseAddAdapter.ADD_REAL_TIME_SHOW);
    }
}
