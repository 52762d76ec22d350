package com.alnovel.android.smoothcam.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.CameraAdapter;
import com.alnovel.android.smoothcam.adapter.FilterAdapter;
import com.alnovel.android.smoothcam.anim.ToastAnim;
import com.alnovel.android.smoothcam.bean.Title;
import com.alnovel.android.smoothcam.cameraapichange.SeparationAPI;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.config.TimerManager;
import com.alnovel.android.smoothcam.config.VersionManager;
import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.connection.MobileTimeDelayConnection;
import com.alnovel.android.smoothcam.event.FlashEvent;
import com.alnovel.android.smoothcam.event.SelectEvent;
import com.alnovel.android.smoothcam.event.SettingEvent;
import com.alnovel.android.smoothcam.event.TimerDelayEvent;
import com.alnovel.android.smoothcam.event.TimerIntervalEvent;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.util.RxTimerUtil;
import com.alnovel.android.smoothcam.util.StringUtil;
import com.alnovel.android.smoothcam.view.FocusView;
import com.alnovel.android.smoothcam.view.GriddingView;
import com.alnovel.android.smoothcam.view.LiveTrackingDialog;
import com.alnovel.android.smoothcam.view.LoadingDialog;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.camera.CameraEngine;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.io.SDCardUtil;

/**
 * Camera screen. The static mode, videoMode and cameraMode are read by the handlers below to
 * choose behaviour; mode starts at 1. Also takes tracking data and accelerometer readings.
 */
@SuppressLint("WrongConstant")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraActivity extends BaseActivity
        implements ObjectTrackingManager.TrackingDataAvilable, SensorEventListener {
    public static int mode = 1;
    public static int videoMode;
    public static int cameraMode;
    public SeparationAPI separationAPI;
    private LoadingDialog tips;
    private int currentTime;
    private TextView tvCountDown;
    private RelativeLayout rlContainer;
    private FocusView focusView;
    private TextView mNonePhoneHintTv;
    // 相机参数设置
    private RelativeLayout rlShot;
    private RelativeLayout rlZoom;
    private ImageView ivBack;
    private ImageView ivBleConnect;
    private ImageView iv_yticon;
    private RelativeLayout rlDeviceSetting;
    private TextView tvToast;
    private TextView tvShotTime;
    private TextView tvMemAvailable;
    private RelativeLayout rlBack;
    private LinearLayout battery_status;
    private RecyclerView rvCamera;
    private RecyclerView rvCameraItem;
    private RecyclerView rvGimbal;
    private RecyclerView rvGimbalItem;
    private ProgressBar progressBar;
    private CameraAdapter cameraItemAdapter;
    private CameraAdapter gimbalItemAdapter;
    private CameraAdapter gimbalAdapter;
    private boolean isCameraSetting;
    private boolean isCameraItem;
    private boolean isGimbalItem;
    private int balanceType;
    private int colorFilter;
    private int gridType;
    private boolean inActivity;
    private OrientationDetector detector;
    private double morientation;
    private double savedAngle;
    private Title cameraSettingTitle;
    private SharedPreferences preference;
    private GriddingView griddingView;
    private FrameLayout cameraViewContainer;
    // 是否获取图片
    private boolean getPicture = true;
    private boolean stopTracking = true;
    private boolean actionDown;
    /**
     * Held in milliseconds; divided by 1000 before it is compared with the elapsed time.
     */
    private int time_count_down = 0;
    private long recordVideoTimer;
    private boolean hdr;
    private RelativeLayout rlTrack;
    private TextView tv_count_down;
    private LiveTrackingDialog liveTrackingDialog;
    private boolean manualstates = false;
    private boolean isRecording;
    private boolean onstop;
    // working mode
    private int working_mode;
    private boolean beauty;
    private int totalTime;
    private int cameraSettingPosition;
    private boolean isInSleepMode;
    private boolean isNonePhoneOnDevice;

    @Override
    protected void onResume() {
        super.onResume();
        if (liveTrackingDialog != null) {
            liveTrackingDialog.onResume();
        }
        if (detector == null) {
            detector = new OrientationDetector(CameraActivity.this);
        }
        detector.enable();
        inActivity = true;
        String sceneMode = preference.getString("scene_mode", "auto");
        // hdr is only ever set here, never cleared, so leaving the hdr scene mode does not turn it
        // off in this method.
        if (sceneMode.equals("hdr")) hdr = true;
        // 0 means no grid; positive values pick the grid shape.
        gridType = preference.getInt("gridding_status", 0);

        // The preview is restarted on every resume, except when mode is 2 and videoMode is 1.
        if (mode != 2 || videoMode != 1) {
            settingCamera(true);
            CameraEngine.startPreview();
        }
        onstop = false;
        int type = preference.getInt("flash index", 0);
        EventBus.getDefault().post(new FlashEvent(type));

        if (DeviceManageService.isConnected()) {
            ivBleConnect.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_bluetooth_connected, null));
            battery_status.setVisibility(View.VISIBLE);

        } else {
            showBleLostIcon();
        }
        s7OrS5(true);
        setWorkingMode();
        if (rlDeviceSetting.getVisibility() != View.VISIBLE) {
            ivBleConnect.setVisibility(View.VISIBLE);
        }
        // Tracking is hidden whenever videoMode is not 0 or cameraMode is 1.
        if (videoMode != 0 || cameraMode == 1)
            rlTrack.setVisibility(View.GONE);
        // A new handler is registered on each resume. Its view work goes through runOnUiThread so
        // it does not depend on the reporting thread.
        DeviceManageService.registerEventHandler(new DeviceManageService.eventHandler() {
            @Override
            public void eventReport(String msg) {
                super.eventReport(msg);
                switch (msg) {
                    case "Ble device connected.":
                        VersionManager.getInstance().update(CameraActivity.this);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MobileTimeDelayConnection.getInstance().startThread();
                                ivBleConnect.setBackground(ResourcesCompat.getDrawable(getResources(),
                                        R.drawable.icon_bluetooth_connected, null));
                                battery_status.setVisibility(View.VISIBLE);
                                ivBleConnect.setVisibility(View.VISIBLE);
                                dismissConnectDialog();
                                s7OrS5(false);
                            }
                        });
                        break;
                    case "Ble device disconnected.":
                    case "Ble device lost.":
                        hand.sendEmptyMessage(4);
                        hand.sendEmptyMessage(7);
                        // A running panorama is cancelled as soon as the link drops.
                        if (CameraActivity.isPanoMode()) {
                            cancelPano();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Time-lapse checking is ended only in mode 2 with videoMode 3.
                                if (mode == 2 && videoMode == 3) {
                                    MobileTimeDelayConnection.getInstance().finishcheck();
                                }
                                if (liveTrackingDialog != null) {
                                    liveTrackingDialog.setVisibility(View.GONE);
                                    liveTrackingDialog.blueToothDisconnected(CameraActivity.this);
                                    // Tracking is stopped only while the activity is in the
                                    // foreground.
                                    if (inActivity)
                                        liveTrackingDialog.stopTracking(CameraActivity.this);
                                }
                                animateSetting(View.GONE);
                                s7OrS5(false);
                                showBleLostIcon();
                                if (mNonePhoneHintTv != null) {
                                    // The flag is cleared together with removing the hint, so a
                                    // later connection starts without it.
                                    isNonePhoneOnDevice = false;
                                    rlContainer.removeView(mNonePhoneHintTv);
                                }
                                isInSleepMode = false;
                            }
                        });


                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // An empty Bundle is passed to super, so nothing is written into outState and the screen
        // never restores saved view state.
        super.onSaveInstanceState(new Bundle());
    }

    // 根据加速度传感器计算手机的倾斜角度
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] values = event.values;
            float x = values[0];
            float y = values[1];
            double sin = x / Math.sqrt(x * x + y * y);
            if (sin > 1.0) {
                sin = 1.0;
            } else if (sin < -1.0) {
                sin = -1.0;
            }
            // Clamped because rounding can push x / sqrt(x*x + y*y) a hair past ±1, where
            // Math.asin returns NaN.
            double angle = Math.asin(sin);
            // Below the x axis (y < 0) asin alone cannot tell the half, so 2π - angle picks the
            // other side; then each display rotation step removes a quarter turn before shifting
            // by 270°. With x = 9.8, y = 0 and rotation 0: angle is 90°, 90 - 270 = -180, plus 180
            // gives 0.0.
            double degrees = ((y < 0.0F ? 2 * Math.PI - angle : angle)
                    - getWindowManager().getDefaultDisplay().getRotation() * (Math.PI / 2)) * 180.0
                    / Math.PI - 270.0;
            // Only one 180 is added, so the result can stay negative: x = 0, y = 9.8 gives -270 +
            // 180 = -90.0. Rounding keeps one decimal place.
            morientation = Math.round((degrees < 0.0 ? degrees + 180.0 : degrees) * 10.0) / 10.0;
        }
    }

    // 相机参数设置改变回调函数:
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingChange(SettingEvent event) {
        Log.d("CameraActivity", "onSettingChange: ");
        switch (event.getType()) {
            case 1:
                // 切换到相机照片参数设置界面
                isCameraItem = true;
                cameraSettingPosition = event.getPositon();
                // In video modes positions above 0 are moved up by one, so they become 2 or more
                // and can never reach the filter branch at 1.
                if (mode == 2 && videoMode > 0 && cameraSettingPosition > 0) {
                    cameraSettingPosition++;
                }
                if (cameraSettingPosition == 1 && !isPanoMode()) { // 滤镜
                    cameraSettingTitle.setTitle(getString(R.string.filter));
                    if (savedAngle == 0) {
                        initRV(rvCameraItem, 0, new FilterAdapter(CameraConstants.getFilters(),
                                0));
                    } else {
                        initRV(rvCameraItem, 1, new FilterAdapter(CameraConstants.getFilters(), 1));
                    }
                } else {  // 设置
                    initRV(rvCameraItem, 1, cameraItemAdapter);
                    // Position 0 shows colorFilter only while beauty is on, otherwise 0; every
                    // other position shows balanceType.
                    int value = this.cameraSettingPosition == 0 ? (beauty ? colorFilter : 0) : balanceType;
                    cameraItemAdapter.setMyItems(CameraConstants.getCameraItemSettings(this,
                            cameraSettingPosition, value, beauty, cameraSettingTitle));
                }
                // The item list is made visible only when the slide-out of the main list ends, one
                // list width to the left.
                rvCamera.animate().translationX(-rvCamera.getWidth()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        rvCameraItem.setVisibility(View.VISIBLE);
                    }
                });
                rvCameraItem.animate().translationX(0);
                isCameraSetting = true;
                break;
            case 2:
                // 切换到云台设置界面
                isGimbalItem = true;
                gimbalItemAdapter.setMyItems(CameraConstants.getGimbalSettings(this, -1));
                gimbalAdapter.setMyItems(CameraConstants.getGimbalItemSettings(this));
                rvGimbal.animate().translationX(-rvGimbal.getWidth()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        rvGimbalItem.setVisibility(View.VISIBLE);
                    }
                });
                rvGimbalItem.animate().translationX(0);
                isCameraSetting = false;
                break;
            case 3: //显示手动模式的拖动条
                if (!manualstates) {
                    //进入横条界面
                    if (mode == 2 && videoMode == 0 || mode == 1) {
                        settingVisible();
                        manualMode();
                    } else {
                        showText(R.string.manual_mode_efficacious);
                    }
                }
                break;
            case 5:
                showLiveWindow();
                // Returns early so a live-window request does not show the back button below;
                // every other type, including unknown ones, falls through to it.
                return;
            default:
                break;
        }
        ivBack.setVisibility(View.VISIBLE);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideIvBack();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectItemChange(SelectEvent event) {
        Log.d("CameraActivity", "setGimbalParam:type: " + event.getType() + "; position: " + event.getPosition());
        switch (event.getType()) {
            case 1:
                switch (event.getPosition()) {
                    case 0:
                        ToastAnim.toastAnimate(tvToast, getString(R.string.plz_exit_mad_dog));
                        break;
                    case 1:
                        ToastAnim.toastAnimate(tvToast, getString(R.string.disable_mad_dog));
                        break;
                    case 2:
                        ToastAnim.toastAnimate(tvToast, getString(R.string.current_not_support_mad_dog));

                        break;
                    default:
                        break;
                }
                break;
            case 2:
                balanceType = event.getPosition();
                break;
            case 3:
                // Removed every time first so addView never gets a view that already has a parent;
                // position 0 leaves the grid off.
                cameraViewContainer.removeView(griddingView);
                gridType = event.getPosition();
                if (event.getPosition() > 0) {
                    griddingView.setShape(gridType);
                    cameraViewContainer.addView(griddingView);
                }
                break;
            case 4:
                switch (event.getPosition()) {
                    case -1:
                        // Posts a type 1, position 1 event, which this same subscriber turns into
                        // the disable toast.
                        EventBus.getDefault().post(new SelectEvent(1, 1));
                        break;
                    case 0:
                    case 1:
                        break;
                    case 2:
                    case 3:
                        // Positions 2 and 3 leave mad-dog mode only if it was on, so the toast is
                        // not shown twice.
                        if (DeviceControl.isMadDog) {
                            EventBus.getDefault().post(new SelectEvent(1, 1));
                            DeviceControl.isMadDog = false;
                        }
                        break;
                    case 4:
                        DeviceControl.isMadDog = true;
                        ToastAnim.toastAnimate(tvToast, getString(R.string.enable_mad_dog));
                        iv_yticon.setImageResource(R.mipmap.icon_mode_mad_dog_open);
                        break;
                }
                gimbalAdapter.setMyItems(CameraConstants.getGimbalItemSettings(this));
                gimbalItemAdapter.setMyItems(CameraConstants.getGimbalSettings(this, working_mode));
                progressBar.setVisibility(View.GONE);
                break;
            case 5:
                // While mad-dog mode is on its icon is kept and follow-mode icons are ignored.
                if (!DeviceControl.isMadDog) {
                    switch (event.getPosition()) {
                        case 0:
                            iv_yticon.setImageResource(R.drawable.icon_follow_0rso_lock_unclickable);
                            break;
                        case 1:
                            iv_yticon.setImageResource(R.drawable.icon_follow_half_lock_unclickable);
                            break;
                        case 2:
                            iv_yticon.setImageResource(R.drawable.icon_follow_all_lock_unclickable);
                            break;
                        case 3:
                            iv_yticon.setImageResource(R.drawable.icon_follow_fpv_unclickable);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        onstop = true;
        // Lets the tracking dialog react before the camera is released.
        if (liveTrackingDialog != null) {
            liveTrackingDialog.shouldChange();
        }
        if (separationAPI != null) {
            // The camera is released on every stop; onResume restarts the preview.
            separationAPI.releaseCamera(false);
        }

        try {
            // Media scanning runs on its own thread so onStop does not block; the catch only
            // covers starting the thread, not failures inside scanMediaFiles.
            new Thread(this::scanMediaFiles).start();
        } catch (Exception ignored) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerDelay(TimerDelayEvent event) {
        Log.i("CameraActivity", "onTimerDelay: " + event.getMode());
        switch (event.getMode()) {
            case 0:
                // This subscriber already runs on the main thread, so runOnUiThread runs the block
                // at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        focusView.setAlpha();
                    }
                });
                break;
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        focusView.setVisibility(View.GONE);
                    }
                });
                break;
            case 2:
                // Only acts while the connect dialog is still up; if the connection already
                // finished and the dialog was dismissed, the timeout does nothing.
                if (tips.isShowing()) {
                    dismissConnectDialog();
                    Log.d("CameraActivity", "onTimerDelay: ");
                    ToastAnim.toastAnimate(tvToast, getString(R.string.tip_retry_connect));
                    DeviceManageService.getService().disconnectBleDevice();
                }
                break;
            case 3:
                ToastAnim.toastAnimate(tvToast, getString(R.string.lock_ae_af));
                break;
            case 4:
                rlZoom.setVisibility(View.GONE);
                break;
            case 5:
                if (getPicture) {
                    actionDown = false;
                } else {
                    // Re-arms the same mode 5 timer, so this repeats every 2000 ms until
                    // getPicture is true.
                    RxTimerUtil.timer(2000L, 5);
                }
                break;
            case 8:
                // The time-lapse is stopped only if still recording; the shot panel is hidden
                // either way.
                if (isRecording) {
                    stopTimeLapseTimeUp();
                }
                rlShot.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on a background thread, so every view change is posted with runOnUiThread and
     * values are computed before posting.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onTimerInterval(TimerIntervalEvent event) {
        switch (event.getMode()) {
            case 0:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlShot.setVisibility(View.GONE);
                    }
                });
                break;
            case 1:
                // The reported time is advanced by one before display; recordVideoTimer keeps this
                // value for the countdowns below.
                final long time = event.getTime() + 1;
                recordVideoTimer = time;
                final String timeText = StringUtil.getStringTime(time);
                final String sdCardSize = SDCardUtil.getSDCardAllSize();
                runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        tvShotTime.setText(timeText);
                        tvMemAvailable.setText(sdCardSize + "GB");
                        if (mode == 2 &&videoMode==2){
                            if (tv_count_down.getVisibility()!=View.VISIBLE)
                                tv_count_down.setVisibility(View.VISIBLE);
                            // totalTime and recordVideoTimer are compared in the same unit as the
                            // displayed time; the countdown hides once it reaches 0 or less.
                            long l = totalTime- recordVideoTimer;
                            tv_count_down.setText(StringUtil.getStringTime(l));
                            Log.d("CameraActivity", "run:tv_count_down v=="+tv_count_down.getVisibility()+" time=="+StringUtil.getStringTime(l));
                            if (l <= 0){
                                tv_count_down.setVisibility(View.GONE);
                            }
                        }else if (mode==2&&videoMode==3){
                            if (tv_count_down.getVisibility()!=View.VISIBLE)
                                tv_count_down.setVisibility(View.VISIBLE);
                            // time_count_down is divided by 1000 with integer division: 65500
                            // gives 65, so after 10 ticks 55 is shown. At 0 or less recording is
                            // stopped.
                            long l = time_count_down/1000 - recordVideoTimer;
                            tv_count_down.setText(StringUtil.getStringTime(l));
                            if (l <= 0){
                                tv_count_down.setVisibility(View.GONE);
                                setStopMovie();

                            }
                        }
                    }
                });
                break;
            case 2:
                // Each tick removes one; the photo is taken on the tick that brings it to 0.
                // Starting from 3 the label shows 2s, then 1s, then shoots.
                currentTime--;
                runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         if (currentTime > 0) {
                             // A fixed locale keeps the digits the same whatever the device
                             // language is.
                             tvCountDown.setText(String.format(Locale.CHINA, "%ds", currentTime));
                         } else {
                             // Order matters: controls are hidden before the shot, and timers are
                             // released only after the countdown is cancelled.
                             hideControls(true);
                             takePhoto(1);
                             cancelCountDown();
                             TimerManager.releaseTimers();
                         }
                     }
                 });
                break;
            case 3:
                // Called straight from the background thread, not through runOnUiThread.
                separationAPI.handleZoom(true);
                break;
            case 4:
                separationAPI.handleZoom(false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        Log.i("llll", event.getAction() + "");
        return super.onTrackballEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are cleared by the system when focus is lost, so they are set again each
        // time focus comes back.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
