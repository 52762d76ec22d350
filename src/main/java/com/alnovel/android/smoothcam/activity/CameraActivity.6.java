package com.alnovel.android.smoothcam.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableList;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.CameraAdapter;
import com.alnovel.android.smoothcam.adapter.ModeAdapter;
import com.alnovel.android.smoothcam.anim.ToastAnim;
import com.alnovel.android.smoothcam.bean.MoveTimeLapseInfo;
import com.alnovel.android.smoothcam.bean.MyItem;
import com.alnovel.android.smoothcam.bean.RotationView;
import com.alnovel.android.smoothcam.cameraapichange.SeparationAPI;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.connection.MobileTimeDelayMessige;
import com.alnovel.android.smoothcam.event.SelectEvent;
import com.alnovel.android.smoothcam.fragment.GimbalSleepFragment;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.util.RxTimerUtil;
import com.alnovel.android.smoothcam.view.FocusView;
import com.alnovel.android.smoothcam.view.LiveTrackingDialog;
import com.alnovel.android.smoothcam.vlog.PhotographyFragment;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.widget.MagicCameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import utils.sys.DensityUtil;
import utils.sys.ScreenUtil;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@SuppressLint("WrongConstant")
public class CameraActivity extends BaseActivity implements ObjectTrackingManager.TrackingDataAvilable, SensorEventListener {

    /**
     * 1 is photo mode and 2 is video mode. These are static and so shared by every instance.
     */
    public static int mode = 1;
    /**
     * In video mode: 1 is rejected by openTrackingMenu, 2 opens time-lapse, and 3 opens move
     * time-lapse, which needs Bluetooth.
     */
    public static int videoMode;
    public static boolean vlogMode = false;

    /**
     * Read by the static notifySystemToScan. While it is null, scan requests return false.
     */
    private static Context context;

    private ImageView ivBack;
    private RecyclerView rvGimbal;
    private RecyclerView rvGimbalItem;
    private RecyclerView rvCamera;
    private RecyclerView rvCameraItem;
    private RelativeLayout rlDeviceSetting;
    private RelativeLayout rlCameraHandle;
    private RelativeLayout rlModeSetting;
    private RelativeLayout rlContainer;
    private ImageView ivTrackBg;
    private ImageView ivTrack;
    private ImageView ivTrackSelectBg;
    private RelativeLayout rlTrack;
    private ImageView ivBleConnect;
    private ImageView ivFace;
    private ImageView ivObject;
    private ImageView ivClose;

    private RecyclerView rvMode;
    private RecyclerView rvModeItem;

    private SwitchCompat swCameraMode;
    private ImageView ivPhotoMode;

    private ImageView ivPicTake;
    private ImageView ivPicMode;

    private ImageView ivModeTip;
    private ImageView ivPhotoTip;
    private View device_roll_manual_view;
    private TextView mNonePhoneHintTv;

    private PhotographyFragment photographyFragment;
    private GimbalSleepFragment mGimbalSleepFragment;


    private LiveTrackingDialog liveTrackingDialog;

    public int currentAngle;

    private int cameraItem;
    private float height;
    private boolean isCameraSetting;

    private CameraAdapter gimbalItemAdapter;
    private ModeAdapter modeAdapter;
    private List<MyItem> videoModes;
    public SeparationAPI separationAPI;
    private boolean exitCamera, isRecording;
    private boolean isGimbalItem;
    private boolean isCameraItem;
    private TextView tvToast;
    private View manualview;

    private boolean stopTracking = true;

    private List<RotationView> animateViews = new ArrayList<>();
    private List<RotationView> rotateViews = new ArrayList<>();
    /**
     * Read once when the activity is constructed. It is not refreshed on rotation.
     */
    private int screenWidth = ScreenUtil.getScreenWidth();

    public ObservableBoolean moveTimeLapseUIShow = new ObservableBoolean(false);
    public ObservableList<MoveTimeLapseInfo> moveTimeLapseList = new ObservableArrayList<>();
    private View timelapseView;
    public ExecutorService executorService = Executors.newCachedThreadPool();
    private FocusView focusView;
    private ImageView mPauseRecordVideoIv;
    private long recordVideoTimer = 0;
    private boolean isPausedRecord;

    private boolean isInSleepMode = false;

    /**
     * Returns true when the mode panel was open and has just been closed, so the caller can treat
     * the event as handled. Returns false and changes nothing when the panel was already hidden.
     */
    private boolean modeSettingVisible() {
        if (rlModeSetting.getVisibility() == View.VISIBLE) {
            rlModeSetting.setVisibility(View.GONE);
            ivModeTip.setRotation(0);
            ivPhotoTip.setRotation(0);
            rlCameraHandle.setBackgroundColor(Color.TRANSPARENT);
            rlTrack.setVisibility(View.VISIBLE);
            ivBleConnect.setVisibility(View.VISIBLE);
            if (mode == 1) {
                // Only camera items 10 to 19 open the panorama dialog and switch the app work mode
                // to 1. photoMode below uses the wider test cameraItem >= 10.
                if (cameraItem > 9 && cameraItem < 20) {
                    rlTrack.setVisibility(View.GONE);
                    showPanoDialog();
                    // The gimbal parameter call runs on its own thread, so the dialog is shown
                    // without waiting for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CameraAdapter.setGimbalParam(2, 1);
                        }
                    }).start();
                    HeartBeatConnection.getInstance().setCurAppWorkMode(1);
                    gimbalItemAdapter.setMyItems(CameraConstants.getGimbalSettings(this, -1));
                }
            }
            if (mode == 2) {
                if (videoMode > 1) {
                    rlTrack.setVisibility(View.GONE);
                    if (videoMode == 3) {
                        if (!DeviceManageService.isConnected()) {
                            ToastAnim.toastAnimate(tvToast, getString(R.string.connect_to_bluetooth_first));
                            // videoMode is reset to 0 before the adapter is refreshed, so
                            // setSelect highlights the plain video item rather than move
                            // time-lapse.
                            videoMode = 0;
                            modeAdapter.setMyItems(videoModes);
                            modeAdapter.setSelect(videoMode);
                            ivPicMode.setImageResource(R.drawable.video_icon_select_normal);
                            ivTrack.setVisibility(View.VISIBLE);
                            return true;
                        }
                        showMoveTimeLapseDialog();
                        MobileTimeDelayMessige.getInstance().resetlist();
                    } else if (videoMode == 2) {
                        showTimeLapseDialog();
                    } else {
                        // A videoMode above 3 returns here without setting work mode 1, unlike
                        // modes 2 and 3.
                        return true;
                    }
                    HeartBeatConnection.getInstance().setCurAppWorkMode(1);
                }

            }
            return true;
        }
        return false;
    }

    private void moveTimeLapseDialogClose() {
        // Work mode goes back to 0 on every call. The view teardown below runs only when move
        // time-lapse (mode 2, videoMode 3) is active.
        HeartBeatConnection.getInstance().setCurAppWorkMode(0);

        Log.d("CameraActivity", "timeLapseDialogClose: " + videoMode);
        if (mode == 2 && videoMode == 3) {
            videoMode = 0;
            ivPicMode.setImageResource(R.drawable.video_icon_select_normal);
            rlContainer.removeView(timelapseView);
            timelapseView = null;
            moveTimeLapseList.clear();
            moveTimeLapseUIShow.set(false);
            ivTrack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false and sends no broadcast until the static context has been set.
     */
    public static boolean notifySystemToScan(String filePath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        if (context != null) {
            Log.d("sendBroadcast", "notifySystemToScan");
            context.sendBroadcast(intent);
            return true;
        } else return false;
    }

    private void openTrackingMenu() {
        // Tracking is refused in video mode 1.
        if (mode == 2 && videoMode == 1) {
            ToastAnim.toastAnimate(tvToast, getString(R.string.not_support_tip));
            return;
        }
        // The menu opens only when its background is hidden, so a call while it is open does
        // nothing.
        if (ivTrackBg.getVisibility() == View.GONE || ivTrackBg.getVisibility() == View.INVISIBLE) {
            ivTrack.setImageResource(R.drawable.foloow);
            ivTrack.animate().rotation(45);
            // A pivot of 0 makes the scaleX animation grow from the left edge. The menu icons are
            // shown only in onAnimationEnd, after the bar has finished expanding.
            ivTrackSelectBg.setPivotX(0.0f);
            ivTrackSelectBg.animate().scaleX(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ivTrackBg.setVisibility(View.VISIBLE);
                    ivTrack.setVisibility(View.GONE);
                    ivClose.setRotation(0);
                    ivClose.setVisibility(View.VISIBLE);
                    ivFace.setVisibility(View.VISIBLE);
                    ivObject.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void pauseOrResumeRecordVideo() {
        Log.d("CameraActivity", "pauseOrResumeRecordVideo");
        // Pausing is refused until the record timer has counted at least 1.
        if (recordVideoTimer < 1) {
            ToastAnim.toastAnimate(tvToast, getString(R.string.record_time_short));
            return;
        }
        // Pause and resume of recording are skipped below API 24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        if (!isPausedRecord && isRecording) {
            isPausedRecord = true;
            separationAPI.pauseRecord();
            mPauseRecordVideoIv.setBackground(ContextCompat.getDrawable(this, R.drawable.icon_continue_to_shoot));
            // The pause and resume branches must keep using the same timer argument 1 so that
            // resume restarts the timer that pause stopped.
            RxTimerUtil.pauseInterval(1);
        } else {
            isPausedRecord = false;
            separationAPI.resumeRecord();
            mPauseRecordVideoIv.setBackground(ContextCompat.getDrawable(this, R.drawable.icon_halting_filming));
            RxTimerUtil.interval(1000, 1);
        }
    }

    private void photoMode() {
        // Tracking is stopped even when the app is already in photo mode, before the early return.
        stopTracking(0);
        if (mode == 1) {
            return;
        }
        mode = 1;
        ivPicTake.setImageResource(R.drawable.camerakey);
        ivPicMode.setImageResource(CameraConstants.getCameraPic(cameraItem));
        ivTrack.setVisibility(View.VISIBLE);
        // Camera items 10 and above hide the tracking button and close filters. When the isMadDog
        // flag is set, it is also cleared and a SelectEvent(1, 1) is posted.
        if (cameraItem >= 10) {
            if (DeviceControl.isMadDog) {
                CameraAdapter.madDogMode();
                EventBus.getDefault().post(new SelectEvent(1, 1));
                DeviceControl.isMadDog = false;
            }
            closeFilters();
            ivTrack.setVisibility(View.GONE);
        }
        if (CameraConstants.isS7 || CameraConstants.isS7pro) {
            if (currentAngle == 0)
                ivPhotoMode.setImageResource(R.mipmap.icon_portraitl_pictures);
            else
                ivPhotoMode.setImageResource(R.mipmap.icon_horizontal_pictures);
        } else {
            swCameraMode.setChecked(false);
            if (currentAngle == 0)
                swCameraMode.setThumbResource(R.drawable.qiehuan_camera);
            else
                swCameraMode.setThumbResource(R.drawable.qiehuan_camera_shu);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            checkMode(0);
        }
        // videoMode is cleared after checkMode(0), so the mode check still sees the previous video
        // mode.
        videoMode = 0;
        updateCameraSettingView();
    }

    private void quitSleepMode() {
        // This does nothing unless sleep mode is active. It restores the vlog fragment or the
        // camera container depending on vlogMode.
        if (!isInSleepMode) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("GimbalSleepFragment");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        if (vlogMode) {
            showPhotographyFragment();
        } else {
            showRlContainerView();
        }
    }

    private void releaseObjectTracking() {
        MagicCameraView.enableObjectTracking = false;
    }

    private void returnHome() {
        Log.d("CameraActivity", "returnHome: ");

        // Leaving is blocked while recording. exitCamera is set before the camera is released and
        // the activity finishes.
        if (isRecording) {
            ToastAnim.toastAnimate(tvToast, getString(R.string.recording_tip));
        } else {
            exitCamera = true;
            separationAPI.releaseCamera(true);
            finish();
        }
    }

    private void rotate0() {
        if (photographyFragment != null) {
            photographyFragment.rotate(0);
        }
        liveTrackingDialog.rotate(0);
        setToastTvLayoutParam(false);
        if (rlDeviceSetting.getVisibility() == View.VISIBLE) {
            ivBleConnect.setVisibility(View.GONE);
        }
        for (RotationView rotationView : animateViews) {
            rotationView.getView().animate().rotation(0);
        }
        for (RotationView rotationView : rotateViews) {
            rotationView.getView().setRotation(0);
            rotationView.getView().setTranslationX(0);
            rotationView.getView().setTranslationY(0);
        }
        if (device_roll_manual_view != null) {
            device_roll_manual_view.setRotation(0);
        }
        // In portrait the device settings panel is full width and 288 dp tall, placed below
        // ll_setting.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 288));
        layoutParams.addRule(RelativeLayout.BELOW, R.id.ll_setting);
        rlDeviceSetting.setLayoutParams(layoutParams);
        if (mode == 1) {
            swCameraMode.setThumbResource(R.drawable.qiehuan_camera);
        } else if (mode == 2) {
            swCameraMode.setThumbResource(R.drawable.qiehuan_video);
        }
        if (mode == 2) {
            ivPhotoMode.setImageResource(R.mipmap.icon_portraitl_video);
        } else {
            ivPhotoMode.setImageResource(R.mipmap.icon_portraitl_pictures);
        }
        ivPhotoMode.setRotation(0);

        if (isCameraSetting) {
            ivBack.setVisibility(isCameraItem ? View.VISIBLE : View.GONE);
            rvCameraItem.setVisibility(isCameraItem ? View.VISIBLE : View.GONE);
            rvCamera.setVisibility(!isCameraItem ? View.VISIBLE : View.GONE);

            if (isCameraItem) {
                // rvCamera was set to GONE just above. getHeight still returns its last laid-out
                // height because no layout pass has run yet, so the item list takes over the same
                // space.
                int h = rvCamera.getHeight();
                RelativeLayout.LayoutParams layoutParams_item = new RelativeLayout.LayoutParams(screenWidth, h);
                rvCameraItem.setLayoutParams(layoutParams_item);
            }
        } else {
            ivBack.setVisibility(isGimbalItem ? View.VISIBLE : View.GONE);
            rvGimbalItem.setVisibility(isGimbalItem ? View.VISIBLE : View.GONE);
            rvGimbal.setVisibility(!isGimbalItem ? View.VISIBLE : View.GONE);

            if (isGimbalItem) {
                int h = rvGimbal.getHeight();
                RelativeLayout.LayoutParams layoutParams_item = new RelativeLayout.LayoutParams(screenWidth, h);
                rvGimbalItem.setLayoutParams(layoutParams_item);
            }
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                focusView.updateAngle(true);
            }
        });
        // Only mode list children that are currently attached are rotated. Rows bound later keep
        // whatever rotation they are given elsewhere.
        rotateList(0);
        if (manualview != null && manualview.getVisibility() == View.VISIBLE) {
            // Portrait manual view: full width, a quarter of the width tall, top at three quarters
            // of the screen height plus 10 px. On a 1080x1920 screen that gives 1080x270 at y =
            // 1450.
            int width = ScreenUtil.getScreenWidth();
            int height = ScreenUtil.getScreenWidth() / 4;
            int b = ScreenUtil.getScreenHeight() / 4 * 3;
            AbsoluteLayout.LayoutParams layoutParams_item = new AbsoluteLayout.LayoutParams(width, height, 0, b + 10);
            manualview.setLayoutParams(layoutParams_item);
        }
        rotateNonePhoneHint(false);
        rotatePauseAndCacheBtn(false);

        if (mGimbalSleepFragment != null) {
            mGimbalSleepFragment.onOrientationChanged(0);
        }
    }

    private void rotate90() {
        liveTrackingDialog.rotate(90);
        setToastTvLayoutParam(true);
        if (photographyFragment != null) {
            photographyFragment.rotate(90);
        }
        if (rlDeviceSetting.getVisibility() == View.VISIBLE) {
            ivBleConnect.setVisibility(View.VISIBLE);
        }
        // In landscape the panel is 228 dp wide and screenWidth tall. The pivot sits 114 dp from
        // the left and 114 dp from the bottom, the centre of the bottom 228 dp square. At density
        // 3 with screenWidth 1080 this is 684x1080 px with pivot (342, 738).
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(this, 228), screenWidth);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = DensityUtil.dp2px(this, 56);
        rlDeviceSetting.setLayoutParams(layoutParams);
        rlDeviceSetting.setPivotX(DensityUtil.dp2px(this, 114));
        rlDeviceSetting.setPivotY(screenWidth - DensityUtil.dp2px(this, 114));
        if (device_roll_manual_view != null) {
            device_roll_manual_view.setRotation(90);
        }

        if (mode == 1) {
            swCameraMode.setThumbResource(R.drawable.qiehuan_camera_shu);
        } else if (mode == 2) {
            swCameraMode.setThumbResource(R.drawable.qiehuan_video_shu);
        }
        if (mode == 2) {
            ivPhotoMode.setImageResource(R.mipmap.icon_horizontal_video);
        } else {
            ivPhotoMode.setImageResource(R.mipmap.icon_horizontal_pictures);
        }
        ivPhotoMode.setRotation(-90);
        for (RotationView rotationView : animateViews) {
            rotationView.getView().animate().rotation(rotationView.getRotation());
        }
        // Only non-zero rotation and offsets are applied. A zero value leaves whatever the view
        // already had, and rotate0 resets all three.
        for (RotationView rotationView : rotateViews) {
            if (rotationView.getRotation() != 0) {
                rotationView.getView().setRotation(rotationView.getRotation());
            }
            if (rotationView.getxMove() != 0) {
                rotationView.getView().setTranslationX(rotationView.getxMove());
            }
            if (rotationView.getyMove() != 0) {
                rotationView.getView().setTranslationY(rotationView.getyMove());
            }
        }

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                focusView.updateAngle(false);
            }
        });
        // Landscape rows use 270, not 90, so the mode list counter-rotates relative to the device.
        rotateList(270);
        if (manualview != null && manualview.getVisibility() == View.VISIBLE) {
            // Landscape manual view: x is one third of the width, and y is half the screen height
            // minus 50 dp. On a 1080x1920 screen at density 3 that is (360, 810).
            int width = ScreenUtil.getScreenWidth();
            int height = ScreenUtil.getScreenWidth() / 4;
            int a = width / 3;
            int b = ScreenUtil.getScreenHeight() / 2;
            AbsoluteLayout.LayoutParams layoutParams_item = new AbsoluteLayout.LayoutParams(width, height, a, b - DensityUtil.dp2px(this, 50));
            manualview.setLayoutParams(layoutParams_item);
        }
        rotateNonePhoneHint(true);
        rotatePauseAndCacheBtn(true);

        if (mGimbalSleepFragment != null) {
            mGimbalSleepFragment.onOrientationChanged(90);
        }
    }

    private void rotateList(int angle) {
        for (int i = 0; i < rvMode.getChildCount(); i++) {
            rvMode.getChildAt(i).setRotation(angle);
        }
        for (int i = 0; i < rvModeItem.getChildCount(); i++) {
            rvModeItem.getChildAt(i).setRotation(angle);
        }
    }

    private void rotateNonePhoneHint(final boolean is90) {
        if (mNonePhoneHintTv == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(this, 30));
        if (is90) {
            // In RelativeLayout a rule value of -1 means true, and 0 clears the rule, as in the
            // branch below.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            mNonePhoneHintTv.setLayoutParams(layoutParams);
            mNonePhoneHintTv.setRotation(90);
            // getY is read before the new layout params take effect, so the hint is shifted by its
            // previous on-screen y.
            mNonePhoneHintTv.setTranslationY(mNonePhoneHintTv.getY());
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_track);
            int margin = DensityUtil.dp2px(this, 15);
            layoutParams.setMargins(margin, margin, 0, 0);
            mNonePhoneHintTv.setRotation(0);
            mNonePhoneHintTv.setTranslationY(0);
            mNonePhoneHintTv.setLayoutParams(layoutParams);

        }
    }

}
