/*
 * Wraps the legacy android.hardware.Camera API in mostly static state: one shared Camera, its
 * last-read Parameters, the supported preview, picture and video size lists and the chosen preview
 * size. Opening a camera runs setParameters, which refills the size lists, picks a 16:9 preview
 * size, sets picture size, rotation and focus mode, and applies them through setPhotoParameters,
 * which reopens the camera and retries when applying fails. Exposure, ISO, white balance, zoom,
 * flash, scene and effect calls go through getParameters, which opens the camera when it is
 * closed. Preview frames land in one reused NV21 buffer, are passed to the registered
 * PreviewFrameCallback and handed back to the camera. Faces, focus results, zoom changes and
 * failed captures are posted on the default EventBus, and the getInstance singleton acts as the
 * frame and face listener.
 */
package com.ixnono.magicfilter.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import androidx.collection.SparseArrayCompat;

import com.ixnono.magicfilter.camera.utils.CameraInfo;
import com.ixnono.magicfilter.event.FaceEvent;
import com.ixnono.magicfilter.event.FocusEvent;
import com.ixnono.magicfilter.event.MagicViewEvent;
import com.ixnono.magicfilter.event.SavePicture;
import com.ixnono.magicfilter.event.ZoomEvent;
import com.ixnono.magicfilter.utils.MagicParams;
import com.ixnono.magicfilter.utils.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import utils.sys.ScreenUtil;

public class CameraEngine implements
        Camera.PreviewCallback,
        Camera.FaceDetectionListener {
    public static final String TAG = "CameraEngine";
    /**
     * Filled only by the instance openCamera(int) via Camera.getCameraInfo. calcCameraRotation
     * reads its facing field, so after only the static openCamera it still describes the last
     * camera opened by id, or holds default values.
     */
    private static final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    /**
     * The one shared camera. Null means closed, and isCameraOpened tests nothing else.
     */
    private static Camera camera;
    public static PreviewFrameCallback internalPreviewFrameCallback;
    /**
     * Maps the integer flash codes kept in mFlash and passed to setFlash (0 off, 1 on, 2 auto, 3
     * torch) to Parameters flash mode strings.
     */
    private static final SparseArrayCompat<String> FLASH_MODES = new SparseArrayCompat<>();
    /**
     * Set by switchCamera so the next setPreviewSize call reapplies parameters and restarts
     * preview even when the size has not changed.
     */
    private boolean cameraSwitched;
    /**
     * Set by setPreviewSize so that getBuffer reallocates the frame buffer for the new dimensions.
     */
    private static boolean previewChanged;
    /**
     * Reset to null by releaseCamera(true). It is then refilled by setParameters or, lazily, by
     * choosePreviewSize in getCameraInfo and startPreview.
     */
    private static Size previewSize;
    /**
     * The three size lists are cleared and rebuilt on every setParameters call, so they always
     * describe the most recently opened camera.
     */
    private static List<Size> mPhoSizes = new ArrayList<>();
    private static List<Size> mVidSizes = new ArrayList<>();
    private static List<Size> mPreSizes = new ArrayList<>();
    /**
     * Becomes true once any supported preview width reaches 1920. maxVideoSizes works the same way
     * for video sizes, and neither is reset here.
     */
    public static boolean maxPreSizes = false;
    public static boolean maxVideoSizes = false;
    /**
     * Counts consecutive failures in setPhotoParameters. Success resets it, and retrying stops
     * once it exceeds five.
     */
    public static int errorCount = 0;
    /**
     * isFront treats any nonzero id as front, while getCameraInfo marks only id 1 as front.
     */
    public static int cameraID;
    private static CameraEngine cameraEngine;
    /**
     * Parameter keys discovered by isISOsupport in the flattened parameter string. They stay null
     * until a known ISO list key is found and are not cleared afterwards.
     */
    private static String iso_keyword;
    private static String values_keyword;
    /**
     * A one-shot timer scheduled by setTimer after a successful continuous-mode tap focus.
     * setManualFocous cancels it when a new focus request is applied.
     */
    private Timer timer;
    /**
     * Shared copy that every getParameters call overwrites with a fresh read. setParameters,
     * setFlash, setVideoStabilisation and startPreview write into this object directly.
     */
    private static Camera.Parameters parameters;
    private static int mFlash;
    // 预览帧数据的缓冲区
    private static byte[] mPreBuffer;
    private static SurfaceTexture surfaceTexture;
    /**
     * The device model, read once at class load, which haslongseekbar compares against long_seek.
     */
    private static String moble= android.os.Build.MODEL;
    /**
     * On these models handleZoom steps by 9 and clamps the result to 0..900.
     */
    private static String[] long_seek={"VIVO Z1"};
    /**
     * On these models setParameters uses a 1920x1080 picture size instead of the largest one.
     */
    private static String pic_take[] = {"Redmi 4A"};

    /**
     * init flash definition
     */
    static {
        FLASH_MODES.put(0, Camera.Parameters.FLASH_MODE_OFF);
        FLASH_MODES.put(1, Camera.Parameters.FLASH_MODE_ON);
        FLASH_MODES.put(2, Camera.Parameters.FLASH_MODE_AUTO);
        FLASH_MODES.put(3, Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * Returns the JPEG rotation used for portrait capture: 270 for a front-facing camera and 90
     * otherwise. It reads mCameraInfo, not cameraID.
     */
    private static int calcCameraRotation() {
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return 270;
        else {
            return 90;
        }
    }

    /**
     * Maps a screen touch to the camera's -1000..1000 area space with the axes swapped: screen y
     * becomes the area's x, and the mirrored screen x becomes the area's y. The square's side is
     * 300*coefficient. Example on a 1080x1920 screen, tap (540, 960), coefficient 1: left =
     * 960/1920*2000-1000 = 0 and top = (1080-540)/1080*2000-1000 = 0. clamp(0, 300) gives -150 for
     * each, so the rect is (-150,-150,150,150). previewSize must be non-null for the log line.
     */
    public static Rect calculateTapArea(float x, float y, float coefficient) {
        Log.e(TAG, "focus position : " + x +" : " + y);
        int rectSize = Float.valueOf(300 * coefficient).intValue();

        int left = Float.valueOf(y / ScreenUtil.getScreenHeight() * 2000 - 1000).intValue();
        int top = Float.valueOf((ScreenUtil.getScreenWidth() - x) / ScreenUtil.getScreenWidth() * 2000 - 1000).intValue();

        left = clamp(left, rectSize);
        top = clamp(top, rectSize);
        Log.d("CameraFocus", "measure width:" + previewSize.getWidth()
                + "  measure height:" + previewSize.getHeight());
        Log.d(TAG, "previewArea:" + left+"  "+top+" "+(left + rectSize)+" "+(top + rectSize));
        return new Rect(left, top, left + rectSize, top + rectSize);
    }

    /**
     * Retries getCamera up to five times while mPreSizes is empty, because opening a closed camera
     * runs setParameters and refills the list. It then takes the widest listed size with height at
     * most 1080, keeping the first of equal widths. Example: [1280x720, 1920x1080] gives
     * 1920x1080. It returns null when the list stays empty or no height fits.
     */
    public static Size choosePreviewSize() {
        List<Size> sizeList = CameraEngine.getSupportedPreSizes();
        int count = 5;
        while (count != 0 && sizeList.size() == 0) {
            count--;
            getCamera(" CameraManager choosePreviewSize");
            sizeList = CameraEngine.getSupportedPreSizes();
        }
        Size reSize = null;
        for (Size size : sizeList) {
            if ((reSize == null || size.getWidth() > reSize.getWidth())
                    && size.getHeight() <= 1080) {
                reSize = size;
                Log.i("preview_size:", reSize.toString());
            }
        }
        return reSize;
    }

    /**
     * Centres a square of side focusAreaSize on the coordinate. When |coordinate| + size exceeds
     * 1000, it pins the square to an edge instead. Examples with size 300: 100 gives -50 (square
     * -50..250); 800 gives 700 (square 700..1000); -800 gives -1000 (square -1000..-700).
     */
    public static int clamp(int touchCoordinateInCameraReper, int focusAreaSize) {
        int result;
        if (Math.abs(touchCoordinateInCameraReper) + focusAreaSize > 1000) {
            if (touchCoordinateInCameraReper > 0) {
                result = 1000 - focusAreaSize;
            } else {
                result = -1000;
            }
        } else {
            result = touchCoordinateInCameraReper - focusAreaSize / 2;
        }
        return result;
    }

    /**
     * Cancels any running autofocus and removes focus and metering areas so the driver falls back
     * to its own choice. Failures are only logged.
     */
    private static void clearCameraFocus() {
        if (isCameraOpened()) {
            try {
                camera.cancelAutoFocus();
                Parameters parameters = getParameters();
                parameters.setFocusAreas(null);
                parameters.setMeteringAreas(null);
                setPhotoParameters(camera, parameters);
            } catch (Exception e) {
                Log.e(TAG, "failed to set parameters.\n" + e);
            }
        }
    }

    /**
     * The ratios are in hundredths (100 means 1x), per Camera.Parameters. Null means zoom is
     * unsupported. Goes through getParameters, so it opens a closed camera.
     */
    public static List<Integer> getAllZoomRatio() {
        Parameters parameters = getParameters();
        if (parameters.isZoomSupported()) {
            return parameters.getZoomRatios();
        }
        return null;
    }

    public static String getAntibanding() {
        if (isCameraOpened()) {
            Parameters parameters = getParameters();
            return parameters.getAntibanding();
        }
        return null;
    }

    /**
     * @return 用于预览的缓冲区
     */
    public static byte[] getBuffer() {
        // NV21 uses 12 bits per pixel, so 1920x1080 gives 1920*1080*12/8 = 3,110,400 bytes. The
        // array is reallocated only when missing or after a preview size change, and previewSize
        // must be set.
        if (mPreBuffer == null || previewChanged) {
            mPreBuffer = new byte[(previewSize.getWidth()
                    * previewSize.getHeight() * ImageFormat.getBitsPerPixel(ImageFormat.NV21)) / 8];
            previewChanged = false;
        }
        return mPreBuffer;
    }

    /**
     * Opens the camera with the current cameraID only when closed; `from` is used only for
     * logging. It can still return null, because openCamera swallows the RuntimeException from a
     * failed open.
     */
    public static Camera getCamera(String from) {
        Log.d("setOrder", "getCamera");
        if (!isCameraOpened()) {
            Log.d("setOrder", "getCamera in"+from);
            openCamera();
        }
        return camera;
    }

    /**
     * Builds a snapshot from the chosen preview size (choosing one first if none is set) and the
     * sensor orientation, which is read fresh for cameraID rather than from mCameraInfo.
     */
    public static CameraInfo getCameraInfo() {
        CameraInfo cameraInfo = new CameraInfo();
        if (previewSize == null)
            previewSize = choosePreviewSize();
        Size PreviewResolution = previewSize;
        Camera.CameraInfo infoCamera = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, infoCamera);
        cameraInfo.previewWidth = PreviewResolution.getWidth();
        cameraInfo.previewHeight = PreviewResolution.getHeight();
        cameraInfo.orientation = infoCamera.orientation;
        cameraInfo.isFront = cameraID == 1;
        return cameraInfo;
    }

    public static String getColorEffect() {
        if (isCameraOpened()) {
            Parameters parameters = getParameters();
            return parameters.getColorEffect();
        }
        return null;
    }

    public static int getCurrentExpo() {
        if (isCameraOpened()) {
            return getParameters().getExposureCompensation();
        }
        return 0;
    }

    /**
     * isISOsupport must run before the lookup because it is what records iso_keyword.
     */
    public static String getCurrentISO() {
        if (isCameraOpened() && isISOsupport()) {
            return getParameters().get(iso_keyword);
        }
        return null;
    }

    public static String getCurrentWB() {
        if (isCameraOpened()) {
            return getParameters().getWhiteBalance();
        }
        return null;
    }

    /**
     * Returns the maximum exposure compensation minus 6; for example, a maximum of 12 gives 6. It
     * returns 14 when the camera is closed or reading the range throws.
     */
    public static int getExpoNumbers() {
        if (isCameraOpened()) {
            int max;
            try {
                max = getParameters().getMaxExposureCompensation();
                Log.i("exposure_setting", "max:" + max + " min:" + getParameters().getMinExposureCompensation());
            } catch (Exception e) {
                e.printStackTrace();
                return 14;
            }

            return max - 6;
        }
        return 14;
    }

    public static String getISOList() {
        if (isCameraOpened() && isISOsupport()) {
            return getParameters().get(values_keyword);
        }
        return null;
    }

    /**
     * Lazily created shared instance, synchronized so concurrent first calls get the same object.
     * This object is registered as the preview and face detection listener.
     */
    public static synchronized CameraEngine getInstance() {
        if (cameraEngine == null) {
            cameraEngine = new CameraEngine();
            Log.d(TAG, "new camera engine");
        }
        return cameraEngine;
    }

    public static int getMaxExpo() {
        if (isCameraOpened())
            return getParameters().getMaxExposureCompensation();
        return 0;
    }

    /**
     * Keeps a size whenever it is wider than the current pick; the third test also requires a
     * greater width. The result is therefore the first size of greatest width, or null when no
     * picture sizes are listed.
     */
    public static Size getMaxPictureSize() {
        Size max = null;
        if (mPhoSizes != null && mPhoSizes.size() > 0) {
            for (int i = 0; i < mPhoSizes.size(); i++) {
                if (max == null)
                    max = mPhoSizes.get(i);
                if (mPhoSizes.get(i).getWidth() > max.getWidth())
                    max = mPhoSizes.get(i);
                if (mPhoSizes.get(i).getHeight() > max.getHeight()
                        && mPhoSizes.get(i).getWidth() > max.getWidth())
                    max = mPhoSizes.get(i);
            }
            Log.d(TAG, "getMaxPictureSize: " + max);
        }
        return max;
    }

    /**
     * Picks the widest video size, then caps it. Within 3840x2160 it is kept, except that a front
     * camera on a fixed list of models gets 1920x1080. Above that bound it becomes 1920x1080 on
     * those models and 3840x2160 elsewhere; for example, 7680x4320 on an unlisted model gives
     * 3840x2160. It returns null when no video sizes are listed.
     */
    public static Size getMaxVideoSize() {
        Size max = null;
        if (mVidSizes != null && mVidSizes.size() > 0) {
            for (int i = 0; i < mVidSizes.size(); i++) {
                if (max == null)
                    max = mVidSizes.get(i);
                if (mVidSizes.get(i).getWidth() > max.getWidth())
                    max = mVidSizes.get(i);
                if (mVidSizes.get(i).getHeight() > max.getHeight()
                        && mVidSizes.get(i).getWidth() > max.getWidth())
                    max = mVidSizes.get(i);
            }

            boolean isMax = max.getWidth() <= 3840 && max.getHeight() <= 2160;
            if (isMax) {
                if (isFront()) {
                    String model = android.os.Build.MODEL;
                    if (model.equalsIgnoreCase("RTE-AL00") || model.equalsIgnoreCase("TFY-AN40") || model.equalsIgnoreCase("ABR-AL60")
                            || model.equalsIgnoreCase("NAM-AL00") || model.equalsIgnoreCase("NTN-AN20") || model.equalsIgnoreCase("NTH-AN00")
                            || model.equalsIgnoreCase("OCE-AN50")
                            || model.equalsIgnoreCase("FNE-AN00")
                            || model.equalsIgnoreCase("Mi 11 Lite")
                            || model.equalsIgnoreCase("HEBE-BD00")
                            || model.equalsIgnoreCase("LGE-AN00")
                    )
                        max = new Size(1920, 1080);

                }
            } else {
                Log.e(TAG, "getMaxVideoSize error! " + max);
                String model = android.os.Build.MODEL;
                if (model.equalsIgnoreCase("RTE-AL00") || model.equalsIgnoreCase("TFY-AN40") || model.equalsIgnoreCase("ABR-AL60")
                        || model.equalsIgnoreCase("NAM-AL00") || model.equalsIgnoreCase("NTN-AN20") || model.equalsIgnoreCase("NTH-AN00")
                        || model.equalsIgnoreCase("OCE-AN50")
                        || model.equalsIgnoreCase("FNE-AN00")
                        || model.equalsIgnoreCase("Mi 11 Lite")
                        || model.equalsIgnoreCase("HEBE-BD00")
                        || model.equalsIgnoreCase("LGE-AN00")
                )
                    max = new Size(1920, 1080);
                else
                    max = new Size(3840, 2160);
            }
        }
        return max;
    }

    /**
     * Same widest-size pick as above, on the given list and without any model or 3840x2160 cap.
     */
    public static Size getMaxVideoSize(ArrayList<Size> sizeList) {
        Size max = null;
        if (sizeList != null && sizeList.size() > 0) {
            for (int i = 0; i < sizeList.size(); i++) {
                if (max == null)
                    max = sizeList.get(i);
                if (sizeList.get(i).getWidth() > max.getWidth())
                    max = sizeList.get(i);
                if (sizeList.get(i).getHeight() > max.getHeight()
                        && sizeList.get(i).getWidth() > max.getWidth())
                    max = sizeList.get(i);
            }
        }
        return max;
    }

    public static int getMaxZoom() {
        if (isCameraOpened()) {
            Parameters parameters = getParameters();
            if (parameters.isZoomSupported())
                return parameters.getMaxZoom();
        }
        return 0;
    }

    public static int getMinExpo() {
        if (isCameraOpened())
            return getParameters().getMinExposureCompensation();
        return 0;
    }

    /**
     * Opens the camera if needed, then reads a fresh Parameters into the shared field and returns
     * it. If the read throws, it reopens the camera and returns the previously cached object,
     * which may be null. Changes take effect only after being passed to setPhotoParameters or
     * camera.setParameters.
     */
    public static synchronized Camera.Parameters getParameters() {
        if (!isCameraOpened()) {
            Log.d(TAG, "getParameters: " + !isCameraOpened());
            getCamera(" getParameters");
        }
        try {
            parameters = camera.getParameters();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getParameters: error");
            openCamera();
        }
        return parameters;
    }

    public static Size getPreviewSize() {
        return previewSize;
    }

    public static String getSceneMode() {
        if (isCameraOpened()) {
            Parameters parameters = getParameters();
            return parameters.getSceneMode();
        }
        return null;
    }

    /**
     * Removes the capped maximum from a copy of the video sizes, then takes the widest remaining
     * size. If the cap produced a size that is not in the list, nothing is removed and the widest
     * listed size is returned.
     */
    public static Size getSecondVideoSize() {
        Size max = CameraEngine.getMaxVideoSize();
        ArrayList<Size> tempList = new ArrayList<>();
        tempList.addAll(mVidSizes);
        if (tempList.contains(max)) {
            tempList.remove(max);
        }
        Size secondMax = getMaxVideoSize(tempList);
        return secondMax;
    }

    public static List<String> getSupportedAntibanding() {
        if (isCameraOpened()) {
            Parameters parameters = getParameters();
            return parameters.getSupportedAntibanding();
        }
        return null;
    }

    public static List<String> getSupportedColorEffects() {
        if (isCameraOpened()) {
            Parameters parameters = getParameters();
            return parameters.getSupportedColorEffects();
        }
        return null;
    }

    public static List<Size> getSupportedPhoSizes() {
        return mPhoSizes;
    }

    public static List<Size> getSupportedPreSizes() {
        return mPreSizes;
    }

    public static List<String> getSupportedSceneModes() {
        if (isCameraOpened()) {
            Parameters parameters = getParameters();
            return parameters.getSupportedSceneModes();
        }
        return null;
    }

    public static List<Size> getSupportedVidSizes() {
        return mVidSizes;
    }

    public static List<String> getWBList() {
        if (isCameraOpened()) {
            return getParameters().getSupportedWhiteBalance();
        }
        return null;
    }

    /**
     * Returns the first zoom level whose ratio exceeds the given factor (0 for a factor of 1);
     * negative values mean zoom is unsupported, no ratios exist or no level matched.
     */
    public static int getZoomLevelByZoomRatio(float distance) {
        List<Integer> zoomList = getAllZoomRatio();

        if (zoomList == null) {
            return -3;
        }

        if (zoomList.size() <= 0) {
            return -4;
        }

        if (distance == 1) {
            return 0;
        } else {
            // Ratios are compared in hundredths. Example: ratios [100,150,200,300] and factor 1.8
            // give 180; at i=2, 200 > 180 and 150 <= 180, so the result is 2. A factor at or
            // beyond the last ratio falls through to -1.
            for (int i = 1; i < zoomList.size(); i++) {
                if (zoomList.get(i) > distance * 100 && zoomList.get(i - 1) <= distance * 100) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int getmFlash() {
        return mFlash;
    }

    /**
     * Clamps the requested step to the supported range before applying it; for example, with range
     * -12..12 a request of 20 becomes 12.
     */
    public static void handleExpo(int expo) {
        if (isCameraOpened()) {
            Parameters parameters = getParameters();
            if (expo > parameters.getMaxExposureCompensation())
                expo = parameters.getMaxExposureCompensation();
            if (expo < parameters.getMinExposureCompensation())
                expo = parameters.getMinExposureCompensation();
            parameters.setExposureCompensation(expo);
            setPhotoParameters(camera, parameters);
            Log.i("exposure_setting", "expo set:" + expo);
        }
    }

    /**
     * Moves zoom one step in or out. Zooming in at the maximum returns early; zooming out at 0
     * leaves the value unchanged but still posts the event and reapplies it.
     */
    public static void handleZoom(boolean isZoomIn) {
        if (isCameraOpened()) {
            if (getParameters().isZoomSupported()) {
                int maxZoom = getParameters().getMaxZoom();
                int currentZoom = getParameters().getZoom();
                if (currentZoom == maxZoom && isZoomIn)
                    return;
                // On long-seek models each step is 9 and the result is clamped to 0..900; other
                // models step by 1.
                if (haslongseekbar()) {
                    if (isZoomIn && currentZoom < maxZoom) {
                        currentZoom = currentZoom + 9;
                    } else {
                        if (currentZoom > 0)
                            currentZoom = currentZoom - 9;
                    }
                    if (currentZoom < 0) {
                        currentZoom = 0;
                    }
                    if (currentZoom > 900) {
                        currentZoom = 900;
                    }
                } else {
                    if (isZoomIn && currentZoom < maxZoom) {
                        currentZoom++;
                    } else {
                        if (currentZoom > 0)
                            currentZoom--;
                    }
                }
                // Listeners get the new level and maximum before the value is applied to the
                // camera.
                EventBus.getDefault().post(new ZoomEvent(currentZoom, maxZoom));
                Parameters parameters = getParameters();
                parameters.setZoom(currentZoom);
                setPhotoParameters(camera, parameters);
            } else {
                Log.i(TAG, "zoom not supported");
            }
        }
    }

    public static boolean haslongseekbar() {
        for(String hasLongSeek:long_seek){
            if(hasLongSeek.equalsIgnoreCase(moble)) return true;
        }
        return false;
    }

    public static boolean isCameraOpened() {
        return camera != null;
    }

    public static boolean isFront() {
        return cameraID != 0;
    }

    /**
     * Searches the flattened "key=value;key=value" parameter string for known ISO list keys,
     * testing them in the order shown; the first match sets both keys. It returns true whenever
     * iso_keyword is set, including values kept from an earlier call.
     */
    private static boolean isISOsupport() {
        String params = getParameters().flatten();
        String[] parmeterString = params.split(";");
        for (String str : parmeterString) {
            Log.i(TAG, "isISOsupport_: " + str);
        }
        Log.i(TAG, "isISOsupport: " + params);
        if (params.contains("iso-values")) {
            values_keyword = "iso-values";
            iso_keyword = "iso";
        } else if (params.contains("iso-mode-values")) {
            values_keyword = "iso-mode-values";
            iso_keyword = "iso";
        } else if (params.contains("iso-speed-values")) {
            values_keyword = "iso-speed-values";
            iso_keyword = "iso-speed";
        } else if (params.contains("nv-picture-iso-values")) {
            values_keyword = "nv-picture-iso-values";
            iso_keyword = "nv-picture-iso";
        }
        Log.i(TAG, "isISOsupportmanualMode: " + iso_keyword);
        if (iso_keyword != null) {
            Log.i(TAG, "isISOsupportmanualMode: " + iso_keyword);
            // Cuts out the value list that follows values_keyword, from after its '=' up to the
            // next ';'.
            String sub_iso = params.substring(params.indexOf(values_keyword));
            sub_iso = sub_iso.substring(sub_iso.indexOf("=") + 1);
            if (sub_iso.contains(";")) {
                sub_iso = sub_iso.substring(0, sub_iso.indexOf(";"));
            }
            sub_iso.split(",");
            return true;
        } else
            return false;
    }

    /**
     * Opens cameraID without refreshing mCameraInfo. It then runs setParameters immediately, so
     * the size lists and preview size match the device just opened. A failed open is logged and
     * leaves camera unchanged.
     */
    public static void openCamera() {
        try {
            camera = Camera.open(cameraID);
            Log.i(TAG, "openCamera");
            setParameters();
        } catch (RuntimeException e) {
            Log.e(TAG, "openCamera: ", e);
        }
    }

    /**
     * Unlike the static variant, this records the id and reads its CameraInfo, so
     * calcCameraRotation sees the correct facing.
     */
    private void openCamera(int cameraId) {
        try {
            cameraID = cameraId;
            camera = Camera.open(cameraID);
            Camera.getCameraInfo(cameraID, mCameraInfo);
            Log.i("setOrder", "openCamera with id:"+cameraId);
            setParameters();
        } catch (RuntimeException e) {
            Log.d("setOrder", e.toString());
        }
    }

    public static boolean picNotShow() {
        for(String pic:pic_take){
           if(pic.equalsIgnoreCase(android.os.Build.MODEL))return true;
        }
        return false;
    }
    /**
     * 停止预览
     */
    public synchronized static void releaseCamera(boolean ifReset) {
        Log.d(TAG, "releaseCamera: ");
        // Clearing the size makes the next setParameters choose a preview size for whichever
        // camera opens next.
        if (ifReset)
            previewSize = null;
        if (isCameraOpened()) {
            try {
                // The frame callback is removed before stopping and releasing, so no frame is
                // delivered for a released camera.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
                // Dropping the cached parameters prevents a later caller from reusing settings
                // read from the released camera.
                parameters = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when focus areas are supported. It clears the tap areas and switches to
     * continuous-picture, or else continuous-video, focus, leaving the mode unchanged if neither
     * is supported. It runs from the timer six seconds after a successful tap focus, or
     * immediately after a failed one.
     */
    public static void resumeContinuousAutofocus() {
        try {
            if (isCameraOpened() && getParameters().getMaxNumFocusAreas() > 0) {
                clearCameraFocus();
                String focusMode = null;
                List<String> ListFocus = getParameters().getSupportedFocusModes();
                if (ListFocus.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    focusMode = Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                } else if (ListFocus.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    focusMode = Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                }
                if (focusMode != null) {
                    Parameters parameters = getParameters();
                    parameters.setFocusMode(focusMode);
                    try {
                        setPhotoParameters(camera, parameters);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "failed to set parameters.\n" + e);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "resumeContinuousAutofocus: ", e);
        }

    }

    public static void setAntibanding(String antibanding) {
        if (isCameraOpened()) {
            Parameters parameters = getParameters();
            parameters.setAntibanding(antibanding);
            setPhotoParameters(camera, parameters);
        }
    }

    /**
     * Focus mode preference is continuous-picture, then fixed, then infinity, and otherwise the
     * first supported mode.
     */
    private static void setAutoFocusInternal() {
        if (isCameraOpened()) {
            Parameters parameters = getParameters();
            List<String> ListFocus = getParameters().getSupportedFocusModes();
            if (ListFocus.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (ListFocus.contains(Parameters.FOCUS_MODE_FIXED)) {
                parameters.setFocusMode(Parameters.FOCUS_MODE_FIXED);
            } else if (ListFocus.contains(Parameters.FOCUS_MODE_INFINITY)) {
                parameters.setFocusMode(Parameters.FOCUS_MODE_INFINITY);
            } else {
                parameters.setFocusMode(ListFocus.get(0));
            }
            setPhotoParameters(camera, parameters);
        }
    }

    public static void setColorEffect(String colorEffect) {
        if (isCameraOpened()) {
            Parameters parameters = getParameters();
            parameters.setColorEffect(colorEffect);
            setPhotoParameters(camera, parameters);
        }
    }

    /**
     * Applies the parameters even when continuous-video focus is unsupported; in that case only
     * the focus mode is left unchanged.
     */
    public static void setContinuousVideoFocus() {
        if (isCameraOpened()) {
            Parameters parameters = getParameters();
            List<String> focusModes = getParameters().getSupportedFocusModes();
            if (focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            setPhotoParameters(camera, parameters);
        } else {
            Log.d(TAG, "setContinuousVideoFocus: camera not open");
        }
    }

    /**
     * getParameters inside setFlashInternal stores into the shared field, so the object modified
     * there is the same one applied here.
     */
    public static void setFlash(int flash) {
        if (flash == mFlash) {
            return;
        }
        if (setFlashInternal(flash)) {
            setPhotoParameters(camera, parameters);
        }
    }

    /**
     * If the requested mode is supported, it is set and the code recorded. Otherwise, if the
     * current mode is also unsupported or no modes are listed, it falls back to off with code 0.
     * In any other case nothing changes and false is returned. Example: asking for torch (3) while
     * on (1) is supported but torch is not returns false. With the camera closed, only the code is
     * stored, and setParameters does not read it.
     */
    private static boolean setFlashInternal(int flash) {
        if (isCameraOpened()) {
            Parameters parameters = getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            String mode = FLASH_MODES.get(flash);
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                mFlash = flash;
                return true;
            }
            String currentMode = FLASH_MODES.get(mFlash);
            if (modes == null || !modes.contains(currentMode)) {
                parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                mFlash = 0;
                return true;
            }
            return false;
        } else {
            mFlash = flash;
            return false;
        }
    }

    public static void setFrameCallback(PreviewFrameCallback callback) {
        internalPreviewFrameCallback = callback;
    }

    /**
     * iso_keyword comes from isISOsupport, so getISOList or getCurrentISO should have run first.
     */
    public static void setISO(String ISO) {
        if (isCameraOpened()) {
            Parameters camParam = getParameters();
            camParam.set(iso_keyword, ISO);
            setPhotoParameters(camera, camParam);
        }
    }

    /**
     * Rebuilds all size lists from the open camera, then sets the preview size, picture size,
     * rotation, stabilisation and focus mode. Only exact 16:9 sizes (float ratio 1.7777778F) count
     * for preview and video.
     */
    public static void setParameters() {
        mPhoSizes.clear();
        mVidSizes.clear();
        mPreSizes.clear();
        try {

            for (Camera.Size size : getParameters().getSupportedPreviewSizes()) {
                // Example: preview sizes 1280x720, 1920x1080 and 3840x2160 with previewSize null
                // give 1280x720 first, then 1920x1080. 3840x2160 is skipped because its width
                // exceeds 2000, and it is also left out of mPreSizes. An already-set 16:9 size can
                // still be replaced by a wider one up to 2000.
                if (size.width >= 1920) {
                    maxPreSizes = true;
                }
                if ((float) size.width / size.height == 1.7777778F) {
                    if (size.width <= 2000)
                        mPreSizes.add(new Size(size.width, size.height));
                    if (previewSize == null || (size.width <= 2000 && size.width > previewSize.getWidth()
                            && (float) previewSize.getWidth() / previewSize.getHeight() == 1.7777778F))
                        previewSize = new Size(size.width, size.height);
                }
            }
            for (Camera.Size size : getParameters().getSupportedPictureSizes()) {
                mPhoSizes.add(new Size(size.width, size.height));
            }
            for (Camera.Size recordsize : getParameters().getSupportedVideoSizes()) {
                if (recordsize.width >= 1920) {
                    maxVideoSizes = true;
                }
                // Video sizes must be 16:9 and at least 1280 wide; on screens narrower than 1080
                // pixels, heights above 1080 are dropped as well.
                if (((float) recordsize.width / recordsize.height == 1.7777778F) && recordsize.width >= 1280) {
                    if (ScreenUtil.getScreenWidth() < 1080
                            && recordsize.height > 1080
                            )
                        continue;
                    mVidSizes.add(new Size(recordsize.width, recordsize.height));
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        setVideoStabilisation(true);
        Size max = getMaxPictureSize();
        // Preview is stopped before its size changes, because Camera rejects a preview size change
        // while preview is running.
        camera.stopPreview();
        // Writes into the shared object filled by the getParameters calls above.
        parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());

        // A nonzero beauty level forces 1280x720 pictures; otherwise the largest picture size is
        // used, or 1920x1080 on pic_take models.
        if (MagicParams.beautyLevel != 0) {
            parameters.setPictureSize(1280, 720);
        } else {
            if (max != null) {
                if (picNotShow()) {
                    parameters.setPictureSize(1920, 1080);
                } else {
                    parameters.setPictureSize(max.getWidth(), max.getHeight());
                }
            }
        }

        parameters.setRotation(calcCameraRotation());
        setPhotoParameters(camera, parameters);
        setAutoFocusInternal();
    }

    /**
     * Applies the parameters and resets errorCount on success. On a RuntimeException it reopens
     * the current camera id and retries with the same arguments, giving up silently after more
     * than five consecutive failures. On one device model the rotation is forced to 270 first.
     */
    public static void setPhotoParameters(Camera camera, Camera.Parameters parameters) {
        try {
            if (Build.MODEL.equalsIgnoreCase("Nexus 5X"))
                parameters.setRotation(270);
            camera.setParameters(parameters);
            errorCount = 0;
        } catch (RuntimeException e) {
            errorCount++;
            if (errorCount > 5)
                return;
            openCamera();
            setPhotoParameters(camera, parameters);
        }
    }

    /**
     * Changes only the cached object. Each getParameters call reads a fresh copy, so this takes
     * effect only if this same object is applied before the next read.
     */
    public static void setPictureSize(Size size) {
        Log.d(TAG, "setPictureSize: " + size);
        getParameters().setPictureSize(size.getWidth(), size.getHeight());
    }

    public static void setPreviewTexture(SurfaceTexture surfaceTexture) {
        try {
            if (camera != null)
                camera.setPreviewTexture(surfaceTexture);
            else
                Log.e(TAG, "setPreviewTexture:camera null");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setSceneMode(String sceneMode) {
        if (isCameraOpened()) {
            Parameters parameters = getParameters();
            parameters.setSceneMode(sceneMode);
            setPhotoParameters(camera, parameters);
        }
    }

    /**
     * One-shot task: six seconds after scheduling, it restores continuous autofocus and cancels
     * the timer that ran it.
     */
    private void setTimer() {

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                resumeContinuousAutofocus();
                Log.d(TAG, "autofocus  resume");
                if (timer != null) {
                    timer.cancel();
                }
            }
        };
        timer.schedule(task, 6 * 1000);
    }

    /**
     * getParameters refreshes the shared field, so `parameters` here is that fresh object. The
     * change reaches the camera only when a caller such as setParameters applies it.
     */
    public static void setVideoStabilisation(boolean b) {
        if (getParameters().isVideoStabilizationSupported()) {
            parameters.setVideoStabilization(b);
        }

    }

    public static void setWB(String WB) {
        if (isCameraOpened()) {
            Parameters parameters = getParameters();
            parameters.setWhiteBalance(WB);
            setPhotoParameters(camera, parameters);
        }

    }

    /**
     * Unlike handleZoom, the level is not range-checked. It posts the ZoomEvent and then applies
     * the value.
     */
    public static void setZoom(int zoom) {
        Log.i(TAG, "setZoom = " + zoom);
        if (isCameraOpened()) {
            if (getParameters().isZoomSupported()) {
                Parameters parameters = getParameters();
                parameters.setZoom(zoom);
                EventBus.getDefault().post(new ZoomEvent(zoom, parameters.getMaxZoom()));
                setPhotoParameters(camera, parameters);
            } else {
                Log.i(TAG, "zoom not supported");
            }
        }
    }

    /**
     * Skips the open and zoom-support checks and posts no event.
     */
    public static void setZoomInternal(int zoom) {
        Parameters parameters = getParameters();
        parameters.setZoom(zoom);
        setPhotoParameters(camera, parameters);
    }

    /**
     * Registers the singleton and starts detection only when the hardware reports at least one
     * detectable face; results arrive in onFaceDetection.
     */
    public static void startFaceDetection() {
        Parameters params = getParameters();
        if (params.getMaxNumDetectedFaces() > 0) {
            camera.setFaceDetectionListener(getInstance());
            try {
                camera.startFaceDetection();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("camera face", "start detect,support size:" + params.getMaxNumDetectedFaces());
        }
    }

    /**
     * 开启预览
     */
    public static void startPreview() {
        if (isCameraOpened()) {
            try {
                // The buffer is queued before enabling the buffered callback. Camera delivers a
                // frame only into a queued buffer, and onPreviewFrame queues it again after each
                // frame.
                camera.addCallbackBuffer(getBuffer());
                camera.setPreviewCallbackWithBuffer(getInstance());
                // Sets the size directly with camera.setParameters, so the reopen-and-retry path
                // of setPhotoParameters does not apply here.
                Size size = previewSize != null ? previewSize : choosePreviewSize();
                parameters.setPreviewSize(size.getWidth(), size.getHeight());
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (Exception e) {
                Log.e(TAG, "startPreview: " + parameters);
                Log.e(TAG, "startPreview: " + e.getMessage());
            }
        }
    }

    /**
     * Binds the texture and queues the frame buffer but registers no frame callback. It always
     * uses choosePreviewSize rather than a previously stored previewSize.
     */
    public static void startPreview(SurfaceTexture surfaceTexture) {
        if (isCameraOpened()) {
            try {
                camera.setPreviewTexture(surfaceTexture);
                camera.addCallbackBuffer(getBuffer());
                Size size = choosePreviewSize();
                parameters.setPreviewSize(size.getWidth(), size.getHeight());
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (Exception e) {
                Log.e(TAG, "startPreview: ", e);
            }
        } else {
            Log.i("MagicCameraView", "startPreview: n");
        }
    }

    public static void startSmoothZoom(int zoom) {
        if (camera != null) {
            Log.d(TAG, "startSmoothZoom: " + zoom);
            camera.startSmoothZoom(zoom);
        }
    }

    public static void stopFaceDetection() {
        try {
            camera.stopFaceDetection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopPreview() {
        try {
            camera.stopPreview();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void stopSmoothZoom() {
        if (camera != null) {
            camera.stopSmoothZoom();
        }
    }

    /**
     * Returns false on one listed model; otherwise it reports whether the HDR scene mode is
     * supported. Any exception, including a null mode list, gives false.
     */
    public static boolean supportHDR() {
        if ("Mi Note 3".equals(Build.MODEL)) return false;
        boolean flag = false;
        try {
            List<String> sceneModes = CameraEngine.getCamera(" cameraEngine supportHDR").getParameters().getSupportedSceneModes();
            for (String sceneMode : sceneModes) {
                Log.d("sceneModes", sceneMode);
            }
            flag = sceneModes.contains(Parameters.SCENE_MODE_HDR);
        } catch (Exception e) {
            Log.d("sceneModes", " get support scene modes error");
            return false;
        }
        if (flag) {
            return true;
        } else {
            return false;
        }
    }

    public static void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawImageCallback, Camera.PictureCallback jpegImageCallback) {
        try {
            // On failure, a SavePicture event with code 2 tells listeners the capture did not
            // complete.
            camera.takePicture(shutterCallback, rawImageCallback, jpegImageCallback);
        } catch (Exception e) {
            EventBus.getDefault().post(new SavePicture(2));
            Log.i(TAG, "take picture failed:" + e.getMessage());
        }
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        if (faces != null) {
            FaceEvent faceEvent = new FaceEvent(faces);
            EventBus.getDefault().post(faceEvent);
        }

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data != null) {
            if (previewSize != null && data.length != (previewSize.getWidth() * previewSize.getHeight() * ImageFormat.getBitsPerPixel(ImageFormat.NV21)) / 8) {
            }
            if (internalPreviewFrameCallback != null)
                internalPreviewFrameCallback.onFrame(data, camera);
            camera.addCallbackBuffer(data);
        }
    }

    /**
     * Handles tap-to-focus. A null event with continuous focus simply restores the automatic focus
     * mode. Otherwise it sets focus and metering areas at the tap, or at the centre when the event
     * is null, runs a single autofocus, and reacts to the result.
     */
    public void setManualFocous(final MotionEvent event, final boolean isContinuousFocus) {
        if (isCameraOpened() && getParameters().getMaxNumFocusAreas() > 0) {
            clearCameraFocus();

            if (event == null && isContinuousFocus) { // 取消对焦
                setAutoFocusInternal();
            } else {
                clearCameraFocus();
                Rect focusRect;
                Rect meteringRect;
                // 如果event为空，则点击的是画面中央
                if (event != null) {
                    // The back camera uses the touch as is; other ids flip y against the screen
                    // height before mapping.
                    if (cameraID == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        focusRect = calculateTapArea(event.getX(), event.getY(), 1f);
                        meteringRect = calculateTapArea(event.getX(), event.getY(), 1.5f);
                    } else {
                        focusRect = calculateTapArea(event.getX(), ScreenUtil.getScreenHeight() - event.getY(), 1f);
                        meteringRect = calculateTapArea(event.getX(), ScreenUtil.getScreenHeight() - event.getY(), 1.5f);
                    }
                } else {
                    // For a centre focus, the areas are 300 and 450 units square around the
                    // origin, matching calculateTapArea's coefficients 1 and 1.5.
                    focusRect = new Rect(-150, -150, 150, 150);
                    meteringRect = new Rect(-225, -225, 225, 225);
                }
                List<Camera.Area> focusAreaList = new ArrayList<>();
                focusAreaList.add(new Camera.Area(focusRect, 1000));
                List<Camera.Area> meteringAreaList = new ArrayList<>();
                meteringAreaList.add(new Camera.Area(meteringRect, 1000));
                Camera.Parameters params = getParameters();
                params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
                // Exposure and white balance are unlocked so they can adapt to the new area; the
                // non-continuous callback locks them again.
                params.setAutoExposureLock(false);
                params.setAutoWhiteBalanceLock(false);
                if (params.getMaxNumFocusAreas() > 0) {
                    params.setFocusAreas(focusAreaList);
                }
                if (params.getMaxNumMeteringAreas() > 0) {
                    params.setMeteringAreas(meteringAreaList);
                }
                try {
                    setPhotoParameters(camera, params);
                    // A newly applied focus cancels any pending resume from an earlier tap.
                    if (timer != null)
                        timer.cancel();
                } catch (RuntimeException e) {
                    Log.e(TAG, "failed to set parameters.\n" + e);
                }
                try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // In continuous mode, success keeps the tapped focus for six seconds
                            // and failure resumes continuous focus at once. Otherwise a FocusEvent
                            // (kind 1 for centre, 0 for tap, the latter followed by a
                            // MagicViewEvent 3) is posted and exposure and white balance are
                            // locked.
                            if (isContinuousFocus) {
                                Log.d(TAG, "autofocus  " + success);
                                if (success) {
                                    setTimer();
                                } else {
                                    resumeContinuousAutofocus();
                                }
                            } else {
                                if (event == null) {
                                    if (success)
                                        EventBus.getDefault().post(new FocusEvent(true, 1));
                                    else
                                        EventBus.getDefault().post(new FocusEvent(false, 1));
                                } else {
                                    EventBus.getDefault().post(new FocusEvent(success, 0));
                                    EventBus.getDefault().post(new MagicViewEvent(3, event));
                                }
                                Parameters params = getParameters();
                                params.setAutoExposureLock(true);
                                params.setAutoWhiteBalanceLock(true);
                                setPhotoParameters(camera, params);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "failed to manual focus:" + e);
                }
            }
        }
    }

    /**
     * With an open camera and a known size, it returns early when the size is unchanged, no switch
     * has happened since, and checkExit is false. Otherwise it stores the size, flags buffer
     * reallocation, reruns setParameters (which may still widen a 16:9 size) and restarts preview.
     * With the camera closed it only stores the size. Every path returns true.
     */
    public boolean setPreviewSize(Size newSize, boolean checkExit) {
        if (previewSize != null && isCameraOpened()) {
            if (previewSize.equals(newSize) && !cameraSwitched && !checkExit) {
                return true;
            }
            previewSize = newSize;
            previewChanged = true;
            cameraSwitched = false;
            setParameters();
            startPreview();
            return true;
        } else {
            previewSize = newSize;
            return true;
        }
    }

    /**
     * 切换前后摄像头
     */
    public void switchCamera() {
            try {
                // Releasing with reset lets a preview size be chosen for the new camera.
                CameraEngine.releaseCamera(true);
                // Toggles only between ids 0 and 1.
                cameraID = cameraID == 0 ? 1 : 0;
                openCamera(cameraID);
                // Forces the next setPreviewSize call to reapply parameters even for an unchanged
                // size.
                cameraSwitched = true;
                if (CameraEngine.camera == null) {
                    Log.d("setOrder", "wait camera open");
                }
            } catch (Exception e) {

            }
        }

        /**
         * Receives each preview frame's raw array; that array is handed back to the camera as soon
         * as onFrame returns.
         */
        public interface PreviewFrameCallback {
            void onFrame(byte[] previewFrame, Camera camera);
        }
}
