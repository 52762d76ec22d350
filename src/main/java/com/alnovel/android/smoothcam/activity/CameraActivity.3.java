package com.alnovel.android.smoothcam.activity;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.jaygoo.widget.RangeSeekBar;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.CameraAdapter;
import com.alnovel.android.smoothcam.adapter.HorizontalPickerAdapter;
import com.alnovel.android.smoothcam.adapter.ModeAdapter;
import com.alnovel.android.smoothcam.adapter.ModeItemAdapter;
import com.alnovel.android.smoothcam.anim.ToastAnim;
import com.alnovel.android.smoothcam.bean.Device;
import com.alnovel.android.smoothcam.bean.MyItem;
import com.alnovel.android.smoothcam.cameraapichange.Camera1_api;
import com.alnovel.android.smoothcam.cameraapichange.SeparationAPI;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.util.RxTimerUtil;
import com.alnovel.android.smoothcam.view.CarouselPicker;
import com.alnovel.android.smoothcam.view.TrackingView;
import com.alnovel.android.smoothcam.view.dialog.PanoDialog;
import com.alnovel.android.smoothcam.vlog.PhotographyFragment;
import com.alnovel.android.smoothcam.vlog.callback.VlogFragmentCallback;
import com.alnovel.objecttracking.ObjectTracking;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.widget.MagicCameraView;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import utils.sys.ToastUtil;

@TargetApi(21)
@SuppressLint("WrongConstant")
public class CameraActivity extends BaseActivity implements ObjectTrackingManager.TrackingDataAvilable, SensorEventListener {
    /**
     * 1 selects the photo branch and 2 the video branch of handleTake; these fields are static, so
     * they outlive any single activity instance.
     */
    public static int mode = 1;
    /**
     * Chooses the video action in handleTake: 0 takeVideo, 1 takeSlowMotion, 2 time-lapse stop, 3
     * moving time-lapse stop.
     */
    public static int videoMode = 0;
    public static volatile boolean isSlowMotion = false;

    private List<MyItem> photoModes;
    private List<MyItem> videoModes;
    private ModeItemAdapter itemAdapter;
    private ModeAdapter modeAdapter;
    public SeparationAPI separationAPI;

    public static boolean vlogMode = false;
    private List<MyItem> cameraModes;

    private ImageView ivClose;
    private ImageView ivBleConnect;
    private ImageView ivTrack;
    private ImageView ivFace;
    private ImageView ivFaceClose;
    private ImageView ivObject;
    private ImageView ivObjectClose;
    private ImageView ivTrackBg;
    private ImageView ivTrackSelectBg;
    private ImageView ivTrackSelectBanyuan;

    private ImageView ivModeTip;
    private ImageView ivPhotoTip;

    private RelativeLayout rlShot;
    private RelativeLayout rlCameraSwitch;
    private RelativeLayout rlCameraMode;
    private RelativeLayout rlTrack;
    private RelativeLayout rlPictureMode;
    private RelativeLayout rlCameraModeS5;
    private RelativeLayout rlModeSetting;
    private RelativeLayout rlAlbumPreview;
    private RelativeLayout rlContainer;
    private boolean isCameraSetting;
    private RecyclerView rvMode;
    private RecyclerView rvModeItem;


    private CarouselPicker rvmanualsm;
    private CarouselPicker rvmanualae;
    private CarouselPicker rvmanualab;
    private CarouselPicker rvmanualce;
    private CarouselPicker rvmanualwb;
    private RecyclerView rvCamera;
    private RecyclerView rvCameraItem;
    private RecyclerView rvGimbal;
    private RecyclerView rvGimbalItem;
    private CameraAdapter cameraAdapter;
    private CameraAdapter cameraItemAdapter;
    private CameraAdapter gimbalAdapter;
    private CameraAdapter gimbalItemAdapter;
    private boolean isCameraItem = false;
    private boolean isGimbalItem = false;
    private ImageView ivBack;
    private TrackingView trackingView;
    private boolean faceTracking;
    private boolean stopTracking = true;
    private ObjectTracking.TrackingRect rect;
    public int currentAngle;
    private PhotographyFragment photographyFragment;
    private boolean isRecording;
    private boolean isNonePhoneOnDevice; //无手机和云台套装
    private boolean isPutedVisibilityMap;
    private HashMap<Integer, Integer> visibilityMap = new HashMap<>();
    private boolean isNotAllowRotation = false;
    private boolean tracking_stop_send_flag = false;
    private int currentTime;//延时拍摄当前倒计时时间
    private int cameraItem;

    private int[] pano_yaw_degrees;// 全景偏航角数组
    private int[] pano_pitch_degrees;// 全景俯仰角数组
    private boolean isPanoing = false;
    private int index_pano_mode;// 全景模式类型
    private PanoDialog panoDialog;
    private int delayTime;//延时拍摄秒数
    private TextView tvToast;
    private AlertDialog dialog1 = null;
    private SwitchCompat swCameraMode; //拍摄&视频
    public MagicCameraView cameraView;
    private RangeSeekBar sbZoom;
    private Timer zoom_timer = null;
    private double zoom_timer_val_original = 0f;
    private int zoom_value = 0;
    private boolean zoomUpStart, zoomDownStart;

    /**
     * Truncates the scroll offset to a whole item index, e.g. an offset of 250 px with a standard
     * item width of 100 px gives position 2.
     */
    private int getScrollPosition(RecyclerView view) {
        return (int) ((double) view.computeHorizontalScrollOffset() / HorizontalPickerAdapter.getItemStdWidth());
    }

    /**
     * The mode-setting panel is closed and the controls restored before any capture starts, so
     * each branch below begins from the same UI state.
     */
    private void handleTake() {
        rlModeSetting.setVisibility(View.GONE);
        ivBleConnect.setVisibility(View.VISIBLE);
        rlTrack.setVisibility(View.VISIBLE);
        ivModeTip.setRotation(0);
        ivPhotoTip.setRotation(0);
        animateSetting(View.GONE);
        handleClick();
        // cameraItem ranges pick the action: below 10 a normal or delayed photo, 10 to 19 a
        // panorama, 20 or 21 only a toast.
        if (mode == 1) {
            if (cameraItem < 10) {
                // normal / delayed photo
                if (delayTime == 0) {
                    takePhoto(1);
                } else {
                    takePhotoDelay();
                }
            } else if (cameraItem < 20) {
                // panorama
                if (isNonePhoneOnDevice) {
                    // The panorama guards return before any panorama state is touched, so a
                    // refused attempt leaves the previous arrays and dialogs as they were.
                    ToastUtil.show(this, R.string.cannot_shoot);
                    return;
                }
                if (isFront()) {
                    ToastAnim.toastAnimate(tvToast, getString(R.string.front_not_support_tip));
                    return;
                }
                if (cameraView.hasFilter()) {
                    ToastAnim.toastAnimate(tvToast, getString(R.string.pano_not_support_filter));
                    return;
                }
                // Both arrays are cleared first because cases 10 and 11 set only the yaw array;
                // without this a grid run's pitch array would carry over into a later yaw-only
                // panorama.
                pano_yaw_degrees = null;
                pano_pitch_degrees = null;
                if (dialog1 != null) {
                    dialog1.dismiss();
                    dialog1 = null;
                }
                if (panoDialog.getVisibility() == View.VISIBLE) {
                    panoDialog.setVisibility(View.GONE);
                }
                // A cameraItem from 13 to 19 leaves both arrays null and index_pano_mode
                // unchanged, yet still clears temp files and locks AE/AF.
                switch (cameraItem) {
                    case 10:
                        if (CameraConstants.isS7 || CameraConstants.isS7pro) {
                            pano_yaw_degrees = CameraConstants.PANO_ROTATE_180_DEGREE_PORTRAIT;
                            index_pano_mode = 3;
                        } else {
                            pano_yaw_degrees = CameraConstants.PANO_ROTATE_180_DEGREE;
                            index_pano_mode = 0;
                        }
                        break;
                    case 11:
                        if (CameraConstants.isS7 || CameraConstants.isS7pro) {
                            pano_yaw_degrees = CameraConstants.PANO_ROTATE_330_DEGREE_S7_PORTRAIT;
                            index_pano_mode = 4;
                        } else {
                            pano_yaw_degrees = CameraConstants.PANO_ROTATE_330_DEGREE;
                            index_pano_mode = 1;
                        }
                        break;
                    case 12:
                        if (CameraConstants.isS7 || CameraConstants.isS7pro) {
                            pano_yaw_degrees = CameraConstants.PANO_ROTATE_GRID_YAW_DEGREE_S7;
                            pano_pitch_degrees = CameraConstants.PANO_ROTATE_GRID_PITCH_DEGREE_S7;
                        } else {
                            pano_yaw_degrees = CameraConstants.PANO_ROTATE_GRID_YAW_DEGREE;
                            pano_pitch_degrees = CameraConstants.PANO_ROTATE_GRID_PITCH_DEGREE;
                        }
                        index_pano_mode = 2;
                        break;
                    default:
                        break;
                }
                // Temp files left by an earlier panorama are deleted before the exposure and focus
                // lock is applied.
                CameraConstants.deletePanoTempFiles(this, CameraConstants.getPanoTempFiles());
                separationAPI.setAEAFLock();
            } else if (cameraItem < 30 && (cameraItem == 20 || cameraItem == 21)) {
                ToastAnim.toastAnimate(tvToast, "\u6682\u672a\u5b9e\u73b0");
            }
        } else if (mode == 2) {
            switch (videoMode) {
                case 0:
                    takeVideo(false);
                    break;
                case 1:
                    takeSlowMotion();
                    break;
                case 2:
                    // Only a running recording is stopped; the shutter layout is hidden either
                    // way.
                    if (isRecording) {
                        stopTimeLapse();
                        hideControls(true);
                    }
                    rlShot.setVisibility(View.GONE);
                    break;
                case 3:
                    if (isRecording) {
                        stopMoveTimeLapse();
                        // Removing pending message 2 before sending it keeps at most one such
                        // message queued.
                        hand.removeMessages(2);
                        hand.sendEmptyMessage(2);
                    }
                    rlShot.setVisibility(View.GONE);
                    hideControls(true);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleVlogFragmentCallback() {
        photographyFragment.setPhotographyFrgCallback(new VlogFragmentCallback() {
            @Override
            public void availableTrackFace(ObjectTracking.TrackingRect rect) {
                // Face rectangles found by the vlog fragment go through the same path as the
                // activity's own tracking results.
                CameraActivity.this.available(rect, 0);
            }

            @Override
            public void closeSmartFollow() {
                tracking_stop_send_flag = true;
                trackingView.setVisibility(View.GONE);
            }

            @Override
            public void openSmartFollow() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Smart follow is enabled only at a current angle of 90 or on S7 and S7 Pro
                    // devices; otherwise a tip is shown and faceTracking stays unchanged.
                    if (currentAngle == 90 || CameraConstants.isS7 || CameraConstants.isS7pro) {
                        ivFaceClose.setVisibility(View.VISIBLE);
                        if (!vlogMode) {
                            ToastAnim.toastAnimate(tvToast, getString(R.string.face_lock_open));
                        }
                        faceTracking = true;
                        return;
                    }
                    TrackingUnsupportTips(getString(R.string.face_lock_tip));
                } else {
                    TrackingUnsupportTips(getString(R.string.not_support_version));
                }
            }

            @Override
            public void setIsAllowRotateFragment(boolean notAllow) {
                isNotAllowRotation = notAllow;
            }

            @Override
            public void smartShootFaceLost() {
                tracking_stop_send_flag = true;
                // The flag is raised before the all-zero rectangle is sent, in this callback and
                // in takePicture.
                CameraActivity.this.sendData(new ObjectTracking.TrackingRect(0, 0, 0, 0));
                trackingView.setVisibility(View.GONE);
            }

            @Override
            public void stopFaceTrack() {
                ObjectTrackingManager.getManager().disable();
                CameraActivity.this.stopTracking(0);
            }

            @Override
            public void takePicture() {
                CameraActivity.this.takePhoto(34);
                tracking_stop_send_flag = true;
                CameraActivity.this.sendData(new ObjectTracking.TrackingRect(0, 0, 0, 0));
            }
        });
    }

    /**
     * The zoom buttons are edge-triggered: an interval starts only on the press transition and is
     * cancelled only on the release transition, so repeated pushes while held start nothing new.
     */
    private void handleZoomPush(CommProtocolCmd.appPush push) {
        int step = 0;
        if (allowZoomByGimbal()) {
            if (push.zoom_down_pressed) {
                if (!zoomDownStart) {
                    RxTimerUtil.interval(40L, 4);
                    zoomDownStart = true;
                }
            } else if (zoomDownStart) {
                RxTimerUtil.cancelZoomInterval();
                zoomDownStart = false;
            }
            if (push.zoom_up_pressed) {
                if (!zoomUpStart) {
                    RxTimerUtil.interval(40L, 3);
                    zoomUpStart = true;
                }
            } else if (zoomUpStart) {
                RxTimerUtil.cancelZoomInterval();
                zoomUpStart = false;
            }
        }
        // Gimbal zoom values are ignored while a panorama runs or a delay countdown is still above
        // zero.
        if (!isPanoing && currentTime <= 0) {
            Log.d("CameraActivity", "timer_test handleZoomPush app_push.option_zoom = " + push.option_zoom
                    + "allowZoomByGimbal() = " + allowZoomByGimbal()
                    + "CameraConstants.isS7pro = " + CameraConstants.isS7pro
                    + "app_push.zoom_value = " + push.zoom_value);
            // Devices whose name starts with "GP9" skip this path; a missing device or name counts
            // as not GP9.
            if (allowZoomByGimbal() && (Device.getDevice() == null || Device.getDevice().getName() == null
                    || !Device.getDevice().getName().startsWith("GP9"))) {
                // ignore jumps larger than 50 between two pushes
                int diff = push.zoom_value - zoom_value;
                if (Math.abs(diff) <= 50) {
                    step = diff;
                }
                // keep the zoom target within 0..299
                zoom_timer_val_original += step;
                // Example: a target of 290 plus a step of 20 is held at 299.
                if (zoom_timer_val_original > 299) {
                    zoom_timer_val_original = 299;
                } else if (zoom_timer_val_original < 0) {
                    zoom_timer_val_original = 0;
                }
                // A new timer starts only when none exists and the step is nonzero; it runs
                // ZoomTimerTask at once and then every 30 ms, and later pushes only move the
                // target it reads.
                if (zoom_timer == null && Math.abs(step) >= 1) {
                    Log.d("CameraActivity", "timer_test,zoom_timer.schedule, zoom_timer_val_original = " + zoom_timer_val_original);
                    zoom_timer = new Timer();
                    zoom_timer.schedule(new ZoomTimerTask(), 0, 30);
                }
                zoom_value = push.zoom_value;
            }
        }
    }

    /**
     * Original visibilities are recorded only on the first call, so later calls do not overwrite
     * them with GONE; the child with id container is never hidden.
     */
    private void hideRlContainerView() {
        for (int i = 0; i < rlContainer.getChildCount(); i++) {
            View childAt = rlContainer.getChildAt(i);
            if (!isPutedVisibilityMap) {
                visibilityMap.put(childAt.getId(), childAt.getVisibility());
            }
            if (childAt.getId() != R.id.container) {
                childAt.setVisibility(View.GONE);
            }

        }
        isPutedVisibilityMap = true;
    }

    private void hidemanualview() {
        rvmanualae.setVisibility(View.GONE);
        rvmanualce.setVisibility(View.GONE);
        rvmanualsm.setVisibility(View.GONE);
        rvmanualab.setVisibility(View.GONE);
        rvmanualwb.setVisibility(View.GONE);
    }

    private void initGimbalSetting() {
        initRV(rvGimbal, 1, gimbalAdapter);
        initRV(rvGimbalItem, 1, gimbalItemAdapter);
    }

    private void initCameraSetting() {
        initRV(rvCamera, 1, cameraAdapter);
        initRV(rvCameraItem, 1, cameraItemAdapter);
    }

    /**
     * The static mode fields are reset here because they keep their values from any earlier
     * instance.
     */
    private void initData() {
        vlogMode = false;
        mode = 1;
        videoMode = 0;
        sbZoom.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Zoom from the bar applies only while it is visible and outside vlog mode, and
                // the 2000 ms timer is restarted on every change.
                if (sbZoom.getVisibility() == View.VISIBLE && !vlogMode) {
                    separationAPI.setZoom((int) leftValue);
                    RxTimerUtil.timer(2000L, 4);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
        });
        photoModes = CameraConstants.getCameraModes(this, -1);
        cameraModes = CameraConstants.getCameraModes(this, 0);
        videoModes = CameraConstants.getCameraModes(this, 1);
        itemAdapter = new ModeItemAdapter(this, CameraConstants.getCameraItems(this, 0));
        initRV(rvModeItem, 0, itemAdapter);
        modeAdapter = new ModeAdapter(this, cameraModes);
        // The mode list starts on the first entry of cameraModes, not photoModes or videoModes.
        modeAdapter.setSelect(0);
        initRV(rvMode, 0, modeAdapter);
        swCameraMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("CameraActivity", "swCameraMode");
                // The panorama dialog is hidden even when the switch change is reverted below.
                panoDialog.setVisibility(View.GONE);
                // While a panorama runs or a setting panel is open, the switch is set back to its
                // previous state and no mode change happens.
                if (isPanoing) {
                    swCameraMode.setChecked(!isChecked);
                    return;
                }
                if (settingVisible()) {
                    swCameraMode.setChecked(!isChecked);
                    return;
                }
                if (isChecked) {
                    videoMode();
                } else {
                    photoMode();
                }
                updateCameraSettingView();
            }
        });
        // The zoom listener above and handleTake both use separationAPI, so it must be assigned
        // before either can run.
        separationAPI = new Camera1_api(this, cameraView);
    }

    /**
     * Same as hideIvBack except that updateCameraSettingView is not called.
     */
    private void hideIvBackNoAnimation() {
        ivBack.setVisibility(View.GONE);
        if (isCameraSetting) {
            rvCamera.setVisibility(View.VISIBLE);
            // The item list is slid off by the width of the main list while the main list returns
            // to offset 0.
            rvCameraItem.animate().translationX(rvCamera.getWidth());
            rvCamera.animate().translationX(0);
            isCameraItem = false;
        } else {
            rvGimbal.setVisibility(View.VISIBLE);
            rvGimbalItem.animate().translationX(rvGimbal.getWidth());
            rvGimbal.animate().translationX(0);
            isGimbalItem = false;
        }
    }

    private void hideIvBack() {
        ivBack.setVisibility(View.GONE);
        if (isCameraSetting) {
            rvCamera.setVisibility(View.VISIBLE);
            rvCameraItem.animate().translationX(rvCamera.getWidth());
            rvCamera.animate().translationX(0);
            updateCameraSettingView();
            isCameraItem = false;
        } else {
            rvGimbal.setVisibility(View.VISIBLE);
            rvGimbalItem.animate().translationX(rvGimbal.getWidth());
            rvGimbal.animate().translationX(0);
            isGimbalItem = false;
        }
    }

    private void hideFaceTracking() {
        ivFaceClose.setVisibility(View.GONE);
        ivObjectClose.setVisibility(View.GONE);
        ivTrackBg.setVisibility(View.GONE);
        ivTrackSelectBg.setVisibility(View.GONE);
        ivTrackSelectBanyuan.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);
        ivFace.setVisibility(View.GONE);
        ivObject.setVisibility(View.GONE);
        ivTrack.setRotation(0);
        ivTrack.setImageResource(R.drawable.following);
        // The track button is shown again only outside slow motion.
        if (!isSlowMotion) {
            ivTrack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Despite the name, true makes the controls visible and false hides them; the change is posted
     * to the UI thread so callers on other threads can use it.
     */
    private void hideControls(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // S7 and S7 Pro use rlCameraMode, all other devices rlCameraModeS5.
                if (CameraConstants.isS7 || CameraConstants.isS7pro) {
                    rlCameraMode.setVisibility(show ? View.VISIBLE : View.GONE);
                } else {
                    rlCameraModeS5.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                rlPictureMode.setVisibility(show ? View.VISIBLE : View.GONE);
                rlCameraSwitch.setVisibility(show ? View.VISIBLE : View.GONE);
                rlAlbumPreview.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }
}
