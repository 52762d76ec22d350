package com.alnovel.android.smoothcam.activity;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.CameraAdapter;
import com.alnovel.android.smoothcam.adapter.ModeAdapter;
import com.alnovel.android.smoothcam.adapter.ModeItemAdapter;
import com.alnovel.android.smoothcam.anim.ToastAnim;
import com.alnovel.android.smoothcam.bean.Device;
import com.alnovel.android.smoothcam.bean.MyItem;
import com.alnovel.android.smoothcam.bean.RotationView;
import com.alnovel.android.smoothcam.cameraapichange.SeparationAPI;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.config.LocationManager;
import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.event.BeautyEvent;
import com.alnovel.android.smoothcam.event.CalibrationEvent;
import com.alnovel.android.smoothcam.event.Camera2Event;
import com.alnovel.android.smoothcam.event.CameraItemEvent;
import com.alnovel.android.smoothcam.event.CameraModeEvent;
import com.alnovel.android.smoothcam.event.SelectEvent;
import com.alnovel.android.smoothcam.fragment.DeviceListFragment;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.util.ColorFilterChooser;
import com.alnovel.android.smoothcam.view.FocusView;
import com.alnovel.android.smoothcam.view.HintView;
import com.alnovel.android.smoothcam.view.dialog.PanoDialog;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.utils.Size;
import com.ixnono.magicfilter.widget.MagicCameraView;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import utils.sys.AppUtil;
import utils.sys.ToastUtil;

@SuppressLint("WrongConstant")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraActivity extends BaseActivity implements ObjectTrackingManager.TrackingDataAvilable,
        SensorEventListener {

    private HintView hintView;


    /**
     * These are static, so the values are shared by every instance and read by other classes as
     * CameraActivity.x. mode 1 selects photo (cameraMode) and mode 2 selects video (videoMode).
     */
    public static int cameraMode;
    private int cameraItem;
    public static int videoMode;
    public static int mode = 1;

    private boolean isPanoing = false;

    private FocusView focusView;
    private boolean clickable = true;
    private RelativeLayout rlCameraHandle;
    private RelativeLayout rlModeSetting;

    private Size size;
    private ModeItemAdapter itemAdapter;

    private RecyclerView rvModeItem;
    private ModeAdapter modeAdapter;
    private ImageView ivPicMode, ivModeTip;
    private List<MyItem> cameraModes, videoModes, photoModes;
    private boolean isNonePhoneOnDevice;

    private TextView tvToast;
    private boolean isCountDown;

    private PanoDialog panoDialog;

    private int delayTime;

    private View device_roll_manual_view;

    private CameraAdapter gimbalItemAdapter;
    private RelativeLayout rlTrack;
    private ImageView ivTrack;
    private ImageView ivBleConnect;
    private ImageView ivPhotoTip;

    /**
     * Volatile so that a change made on another thread is seen by onClick on the main thread.
     */
    private volatile boolean isAEAFLock = false;
    private long lastClick = 0;

    private boolean canPreview = true;
    private boolean getPicture = true;
    private boolean stopTracking = true;
    private boolean inActivity;

    /**
     * Holds the views registered by calibration events of type 1.
     */
    private List<RotationView> animateViews = new ArrayList<>();

    public int currentAngle;

    private boolean isCameraItem;
    private boolean isGimbalItem;
    private boolean isCameraSetting;
    private boolean isRecording;
    public SeparationAPI separationAPI;
    public MagicCameraView cameraView;
    private boolean beauty;
    private int colorFilter;
    private int expoValue;

    public static boolean vlogMode;
    private int itemPosition;

    /**
     * Runs on the posting thread, not necessarily the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBeauty(BeautyEvent event) {
        switch (event.getType()) {
            // Type 1 sets the beauty level. A value of 1 forces a 1280x720 preview. Any other
            // value reapplies the stored exposure and goes back to the size from
            // choosePreviewSize().
            case 1:
                separationAPI.setBeautyLevel(event.getValue());
                if (event.getValue() == 1) {
                    beauty = true;
                    separationAPI.setPreviewSize(new Size(1280, 720), true);
                } else {
                    beauty = false;
                    separationAPI.handleExpo(expoValue);
                    Size size = separationAPI.choosePreviewSize();
                    separationAPI.setPreviewSize(size, true);
                }
                break;
            case 2:
                colorFilter = event.getValue();
                cameraView.setColorFilter(ColorFilterChooser.getFilterType(colorFilter));
                break;
            case 3:
                // Type 3 only stores the exposure value. It takes effect the next time beauty is
                // switched off.
                expoValue = event.getValue();
                break;
        }
    }

    /**
     * 校准事件回调
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCalibrationEvent(CalibrationEvent event) {
        switch (event.getType()) {
            case 1:
                // Type 1 registers a view to be rotated, starting at 270.
                animateViews.add(new RotationView(event.getView(), 270));
                break;
            case 2:
                ToastAnim.toastAnimate(tvToast, getString(R.string.device_calibration_start));
                break;
            case 3:
                ToastAnim.toastAnimate(tvToast, getString(R.string.device_calibration_success));
                break;
            case 4:
                ToastAnim.toastAnimate(tvToast, getString(R.string.device_calibration_fail));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCamera2(Camera2Event event) {
        // Reconfigures the camera and shows the preview unless mode is 2 with videoMode 1.
        if (mode != 2 || videoMode != 1) {
            Log.d("CameraEngine", "onCamera2: " + inActivity);
            settingCamera(false);
            separationAPI.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 切换拍照子项，delayTime为延迟拍照时间
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraItemChange(CameraItemEvent event) {
        Log.d("CameraActivity", "onCameraItemChange");
        itemPosition = event.getPosition();
        // cameraItem combines the mode and the position as cameraMode * 10 + position. For
        // example, cameraMode 1 at position 2 gives 12. Position 3 always gives 3, whatever the
        // mode. Position 2 in cameraMode 2 leaves cameraItem and delayTime unchanged.
        switch (event.getPosition()) {
            case 0:
                delayTime = 0;
                switch (CameraActivity.cameraMode) {
                    case 0:
                        cameraItem = 0;
                        break;
                    case 1:
                        cameraItem = 10;
                        break;
                    case 2:
                        cameraItem = 20;
                        break;
                }
                break;
            case 1:
                switch (CameraActivity.cameraMode) {
                    case 0:
                        cameraItem = 1;
                        // delayTime is the photo delay: 0, 2, 5 or 10 depending on the item.
                        delayTime = 2;
                        break;
                    case 1:
                        cameraItem = 11;
                        delayTime = 0;
                        break;
                    case 2:
                        cameraItem = 21;
                        delayTime = 0;
                        break;
                }
                break;
            case 2:
                if (CameraActivity.cameraMode == 0) {
                    cameraItem = 2;
                    delayTime = 5;
                } else if (CameraActivity.cameraMode == 1) {
                    cameraItem = 12;
                    delayTime = 0;
                }
                break;
            case 3:
                cameraItem = 3;
                delayTime = 10;
                break;
        }
        // Refreshes the panel and the icon from the cameraItem that was just set.
        modeSettingVisible();
        ivPicMode.setImageResource(CameraConstants.getCameraPic(cameraItem));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraModeChange(CameraModeEvent event) {
        Log.d("CameraActivity", "onCameraModeChange()");
        // Every mode change first hides the panorama dialog and sets the heartbeat work mode back
        // to 0.
        panoDialog.setVisibility(View.GONE);
        HeartBeatConnection.getInstance().setCurAppWorkMode(0);
        // For photography events, the position selects the top-level mode: 0 photo, 1 video, 2
        // vlog.
        if (event.isPhotography()) {
            switch (event.getPosition()) {
                case 0:
                    photoMode();
                    break;
                case 1:
                    videoMode();
                    break;
                case 2:
                    vlogMode();
                    break;

            }
            Log.d("CameraActivity", "CameraActivity.isPanoMode() = " + isPanoMode());
            gimbalItemAdapter.setMyItems(CameraConstants.getGimbalSettings(this, -1));
            settingVisible();
        } else {
            // Choosing the photo mode already in use does nothing. In video, choosing the current
            // mode only re-shows the setting panel.
            if (mode == 1 && event.getPosition() == cameraMode) {
                // 已是当前拍照模式，无需切换
            } else if (mode == 2 && event.getPosition() == videoMode) {
                modeSettingVisible();
            } else {
                if (mode == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    checkMode(event.getPosition());
                }
                // Video positions 2 and 3 are refused when isNonePhoneOnDevice is set. The
                // selection goes back to 0 and nothing else changes.
                if (mode == 2 && (event.getPosition() == 2 || event.getPosition() == 3) && isNonePhoneOnDevice) {
                    modeAdapter.setSelect(0);
                    ToastUtil.show(this, R.string.cannot_shoot);
                    return;
                }
                switch (event.getPosition()) {
                    case 0:
                        if (mode == 1) {
                            cameraMode = 0;
                            cameraItem = 0;
                            delayTime = 0;
                            itemAdapter.setMyItems(CameraConstants.getCameraItems(this, 0));
                            ivPicMode.setImageResource(R.drawable.icon_danpai);
                            ivTrack.setVisibility(View.VISIBLE);
                        } else {
                            videoMode = 0;
                            ivPicMode.setImageResource(R.drawable.video_icon_select_normal);
                            ivTrack.setVisibility(View.VISIBLE);
                            updateCameraSettingView();
                        }
                        break;
                    case 1:
                        if (mode == 1) {
                            // With isMadDog set, photo mode 1 is not entered. A SelectEvent(1, 0)
                            // is posted and the selection goes back to 0.
                            if (DeviceControl.isMadDog) {
                                EventBus.getDefault().post(new SelectEvent(1, 0));
                                modeAdapter.setSelect(0);
                            } else {
                                closeFilters();
                                cameraMode = 1;
                                cameraItem = 10;
                                itemAdapter.setMyItems(CameraConstants.getCameraItems(this, 1));
                                ivPicMode.setImageResource(R.drawable.icon_select_180);
                                stopTracking(0);
                                rlTrack.setVisibility(View.GONE);
                                ivTrack.setVisibility(View.GONE);
                            }
                        } else {
                            closeManualDialog();
                            videoMode = 1;
                            ivPicMode.setImageResource(R.drawable.video_icon_select_slo);
                            focusView.setVisibility(View.GONE);
                            updateCameraSettingView();
                            stopTracking(0);
                            rlTrack.setVisibility(View.GONE);
                            ivTrack.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (mode == 1) {
                            cameraMode = 2;
                            cameraItem = 20;
                            itemAdapter.setMyItems(CameraConstants.getCameraItems(this, 2));
                            ivPicMode.setImageResource(R.drawable.icon_select_cbg_cdyx);
                        } else {
                            closeManualDialog();
                            updateCameraSettingView();
                            videoMode = 2;
                            ivPicMode.setImageResource(R.drawable.video_icon_select_ysvideo);
                            stopTracking(0);
                            ivTrack.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        // With isMadDog set, position 3 posts SelectEvent(1, 0) and leaves
                        // videoMode unchanged.
                        if (DeviceControl.isMadDog) {
                            EventBus.getDefault().post(new SelectEvent(1, 0));
                        } else {
                            videoMode = 3;
                            ivPicMode.setImageResource(R.drawable.video_icon_select_ysmove);
                            stopTracking(0);
                            updateCameraSettingView();
                            ivTrack.setVisibility(View.GONE);
                            closeManualDialog();
                        }
                        break;
                }

                // In photo mode itemPosition goes back to 0, so the item list reopens at its first
                // entry (see the rl_picture_mode branch).
                if (mode == 2) {
                    modeSettingVisible();
                } else {
                    itemPosition = 0;
                }

            }
        }
    }

    public void onClick(View view) {
        // Taps within 500 ms of the last accepted tap are dropped. The timestamp only moves when a
        // tap gets past this check, so a burst of rapid taps cannot push the window forward
        // indefinitely.
        if (System.currentTimeMillis() - lastClick < 500) {
            return;
        }
        lastClick = System.currentTimeMillis();
        // While AE/AF lock is on, any tap only cancels the lock and is consumed. Nothing else on
        // screen reacts until the lock is gone.
        if (isAEAFLock){
            cancelAEAFLock();
            return;
        }
        // During a panorama, only the shutter button gets past this point.
        if (isPanoing) {
            if (view.getId() != R.id.rl_take_picture) {
                return;
            }
        }
        if (!getPicture) {

            return;
        }
        // 手动横滚视图显示时不响应事件
        if (device_roll_manual_view != null && device_roll_manual_view.getVisibility() == View.VISIBLE) {
            return;
        }

        // During a countdown, only the shutter button is handled.
        if (isCountDown && view.getId() != R.id.rl_take_picture) {
            return;
        }

        // When settingVisible() returns true, the tap is consumed here and no other view reacts to
        // it.
        if (settingVisible()) {
            return;
        }

        int id = view.getId();
        // The capture button takes a still only while recording. At other times the same id falls
        // through to the general handling below.
        if (id == R.id.iv_catch_fear && isRecording) {
            takePhoto(1);
        } else if (id == R.id.iv_record_pause) {
            pauseOrResumeRecordVideo();
        } else {
            // While recording, only the shutter, tracking, close and Bluetooth controls are
            // allowed. Any other id shows the recording tip instead.
            if (isRecording && view.getId() != R.id.rl_take_picture && view.getId() != R.id.iv_track
                    && view.getId() != R.id.iv_close && view.getId() != R.id.iv_face_close
                    && view.getId() != R.id.iv_object_close && view.getId() != R.id.iv_face
                    && view.getId() != R.id.iv_object && view.getId() != R.id.iv_ble_connect) {
                ToastAnim.toastAnimate(tvToast, getString(R.string.recording_tip));
            } else {
                if (view.getId() == R.id.rl_camera_mode) {
                    Log.d("CameraActivity", "icon_vlog id == R.id.rl_camera_mod");
                    if (rlModeSetting.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    rvModeItem.setVisibility(View.GONE);
                    rlModeSetting.setVisibility(View.VISIBLE);
                    modeAdapter.setPhotoItems(photoModes);
                    // mode 1 is photo, so the first entry is selected. Otherwise the video entry
                    // is selected.
                    if (mode == 1) {
                        modeAdapter.setSelect(0);
                    } else {
                        modeAdapter.setSelect(1);
                    }
                    rlCameraHandle.setBackgroundResource(R.drawable.bg_gradient_2);
                    ivBleConnect.setVisibility(View.GONE);
                    rlTrack.setVisibility(View.GONE);
                    ivPhotoTip.setRotation(180);
                    return;
                } else if (view.getId() == R.id.ll_return_home) {
                    returnHome();
                    return;
                } else if (view.getId() == R.id.ll_camera_setting) {
                    isCameraSetting = true;
                    changeSettingStatus(isCameraItem, getString(R.string.camera));
                    return;
                } else if (view.getId() == R.id.ll_gimbal_setting) {
                    if (!DeviceManageService.isConnected()) {
                        showText(R.string.connect_to_bluetooth_first);
                        return;
                    }
                    isCameraSetting = false;
                    changeSettingStatus(isGimbalItem, getString(R.string.gimbal));
                    return;
                } else if (view.getId() == R.id.ll_all_setting) {
                    if (DeviceManageService.isConnected()) {
                        Intent intent = new Intent(this, SettingNewActivity.class);
                        startActivity(intent);
                    } else {
                        showText(R.string.connect_to_bluetooth_first);
                    }
                    return;
                } else if (view.getId() == R.id.rl_picture_mode) {
                    if (rlModeSetting.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    rlModeSetting.setVisibility(View.VISIBLE);
                    if (mode == 1) {
                        modeAdapter.setMyItems(cameraModes);
                        rvModeItem.setVisibility(View.VISIBLE);
                        // Rebuilds the items for the current cameraMode and restores the last
                        // chosen position.
                        itemAdapter.setMyItems(CameraConstants.getCameraItems(this, cameraMode));
                        itemAdapter.setSelect(itemPosition);
                    } else {
                        rvModeItem.setVisibility(View.GONE);
                        modeAdapter.setMyItems(videoModes);
                        modeAdapter.setSelect(videoMode);
                    }
                    rlCameraHandle.setBackgroundResource(R.drawable.bg_gradient_2);
                    ivBleConnect.setVisibility(View.GONE);
                    rlTrack.setVisibility(View.GONE);
                    ivModeTip.setRotation(180);

                    return;
                } else if (view.getId() == R.id.rl_camera_switch) {
                    if (clickable) {
                        switchCamera();
                    }
                    return;
                } else if (view.getId() == R.id.rl_album_preview) {
                    if (isPanoing) {
                        return;
                    }
                    // canPreview is false while a photo is still being saved. The album only opens
                    // when at least one media file exists.
                    if (canPreview) {
                        if (CameraConstants.getAllMediaFiles(this).size() > 0) {
                            Intent intent = new Intent(this, MediaActivity.class);
                            startActivity(intent);
                        } else {
                            ToastAnim.toastAnimate(tvToast, getString(R.string.take_photo_video_first));
                        }
                    } else {
                        ToastAnim.toastAnimate(tvToast, getString(R.string.photo_saving_tip));
                    }
                    return;
                } else if (view.getId() == R.id.bt_start) {
                    hintView.setVisibility(View.VISIBLE);
                    takeTimeLapse(1);
                }
                // The shutter is also gated by clickable, the same flag that gates camera
                // switching.
                if (view.getId() == R.id.rl_take_picture) {
                    if (clickable) {
                        handleTake();
                    }
                } else if (view.getId() == R.id.iv_ble_connect) {
                    // With an S7pro already connected, the Bluetooth button does nothing.
                    if ((DeviceManageService.isConnected() && CameraConstants.isS7pro)) {
                        return;
                    }
                    // Request code 2 identifies the Bluetooth enable result in onActivityResult.
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 2);
                    } else {
                        // Network location must be enabled before the device list is offered.
                        // Otherwise the location dialog is shown.
                        if (!AppUtil.isNetworkLocEnable(this)) {
                            LocationManager.showLocationDialog(this);
                        } else {
                            if (!DeviceManageService.isConnected()) {
                                // Devices whose stored name starts with GP9, GP7 or GP5 get a
                                // toast instead of the device list.
                                if (Device.getDevice() != null &&
                                        Device.getDevice().getName() != null && (Device.getDevice().getName().startsWith("GP9") || Device.getDevice().getName().startsWith("GP7") || Device.getDevice().getName().startsWith("GP5"))) {
                                    ToastUtil.show(this, R.string.back_home_connected_device);
                                } else {
                                    new DeviceListFragment()
                                            .getDialog(currentAngle, getSupportFragmentManager(), () -> showConnectDialog());
                                }
                            } else {
                                if (DeviceManageService.isConnected()) {
                                    showDisconnectDialog();
                                }
                            }
                        }
                    }
                } else if (view.getId() == R.id.iv_track) {
                    openTrackingMenu();
                } else if (view.getId() == R.id.iv_close) {
                    selectTrackingMode(0);
                } else if (view.getId() == R.id.iv_face) {
                    ObjectTrackingManager.getManager().setEnableFaceTracking(true);
                    MagicCameraView.enableFaceDetect = true;
                    ObjectTrackingManager.getManager().setDataAvilableInterface(this);
                    selectTrackingMode(1);
                    // Face tracking sets the heartbeat work mode to 1. Object tracking leaves it
                    // unchanged. Closing either tracker sets it back to 0.
                    HeartBeatConnection.getInstance().setCurAppWorkMode(1);
                } else if (view.getId() == R.id.iv_object) {
                    enableObjectTracking();
                    ObjectTrackingManager.getManager().setEnableObjectTracking(true);
                    ObjectTrackingManager.getManager().setDataAvilableInterface(this);
                    selectTrackingMode(2);
                } else if (view.getId() == R.id.iv_face_close || view.getId() == R.id.iv_object_close) {
                    HeartBeatConnection.getInstance().setCurAppWorkMode(0);
                    stopTracking(R.string.cancel_tracking);
                }
            }
        }
    }

}
