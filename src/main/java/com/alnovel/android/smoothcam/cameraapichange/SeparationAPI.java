package com.alnovel.android.smoothcam.cameraapichange;

import android.content.SharedPreferences;
import android.widget.FrameLayout;

import com.alnovel.android.smoothcam.adapter.MoveTimeLapseAddAdapter;
import com.ixnono.magicfilter.utils.Size;

import java.util.List;

/**
 * What the camera screen asks of the camera, whichever camera API does it: preview, pictures,
 * recordings (video, time-lapse, slow motion), zoom, exposure, focus lock, white balance and the
 * moving time-lapse's key-frame pictures. Angles: the phone's angle on the screen (0 portrait,
 * 90/270 landscape); orientations: degrees the recording is turned by.
 */
public interface SeparationAPI {
    /** Recording types of startRecord. */
    int RECORD_NORMAL = 0;
    int RECORD_BEAUTY = 1;
    int RECORD_TIME_LAPSE = 2;
    int RECORD_FILTER = 3;

    void setVisibility(int visibility);

    void setLayoutParams(FrameLayout.LayoutParams params);

    /** Closes the camera (stopping a recording); reset also forgets the preview size. */
    void releaseCamera(boolean reset);

    void switchCamera();

    boolean isFront();

    Size choosePreviewSize();

    /** force reconfigures the preview even for the same size. */
    void setPreviewSize(Size size, boolean force);

    /** Front camera set-up from the settings; returns the camera's orientation. */
    int cameraFrontSetting(SharedPreferences preference);

    /** Back camera set-up: flash mode (0 off, 1 on, 2 auto, 3 torch) and the settings. */
    void cameraBackSetting(int flashMode, SharedPreferences preference);

    void loadWhiteBalance(String whiteBalance);

    /** Picture size of the next shots. */
    void setParameters(int width, int height);

    void setBeautyLevel(int level);

    void setZoom(int zoom);

    void handleZoom(boolean zoomIn);

    void handleExpo(int expo);

    /** Focuses and locks exposure and white balance at the picture centre (FocusEvent 1 follows). */
    void setAEAFLock();

    void cancelLock();

    /**
     * Takes a picture into the media file for mode (CameraConstants.getNewOutputMediaFile);
     * SavePicture 1 and 2 bracket the saving.
     */
    void savePicture(int orientation, int angle, int mode);

    /** Saves the picture on the preview (burst shooting). */
    void savePictureByScreen(int orientation, int angle, int mode);

    /**
     * Starts recording width x height of a type (RECORD_*), with interval seconds between the
     * frames of a time-lapse; the file goes to the media folder.
     */
    boolean startRecord(int width, int height, int angle, int type, float interval, int orientation);

    /** As above; with saveInternal the file goes to the app's own folder, out of the gallery. */
    boolean startRecord(int width, int height, int angle, int type, float interval, int orientation, boolean saveInternal);

    boolean startRecordSaveInternal(int width, int height, int angle, int type, float interval, int orientation);

    void pauseRecord();

    void resumeRecord();

    void stopRecord();

    boolean startSlowMotion(int orientation);

    void stopSlowMotion();

    /** Adds a key-frame picture (and its gimbal attitude) to the moving time-lapse list. */
    void addpreviewimages(MoveTimeLapseAddAdapter adapter, List list);
}
