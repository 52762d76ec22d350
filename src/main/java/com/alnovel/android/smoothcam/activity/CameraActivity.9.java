package com.alnovel.android.smoothcam.activity;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableList;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.anim.ToastAnim;
import com.alnovel.android.smoothcam.bean.MoveTimeLapseInfo;
import com.alnovel.android.smoothcam.bean.RotationView;
import com.alnovel.android.smoothcam.cameraapichange.Camera1_api;
import com.alnovel.android.smoothcam.cameraapichange.SeparationAPI;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.config.TimerManager;
import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.function.publictool.TimeDelayed;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.services.ProtocolService;
import com.alnovel.android.smoothcam.util.ColorFilterChooser;
import com.alnovel.android.smoothcam.util.RxTimerUtil;
import com.alnovel.android.smoothcam.util.StringUtil;
import com.alnovel.android.smoothcam.view.TrackingView;
import com.alnovel.objecttracking.ObjectTracking;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.filter.helper.MagicFilterFactory;
import com.ixnono.magicfilter.filter.helper.MagicFilterType;
import com.ixnono.magicfilter.utils.Size;
import com.ixnono.magicfilter.widget.MagicCameraView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.io.SDCardUtil;
import utils.sys.ToastUtil;

@SuppressLint("WrongConstant")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraActivity extends BaseActivity
        implements ObjectTrackingManager.TrackingDataAvilable, SensorEventListener {
    //照片和视频模式
    public static int mode = 1;
    //视频模式
    public static int videoMode = 0;

    public SeparationAPI separationAPI;
    public int portraitUpsideDown;//倒置角度
    public int currentAngle;
    private TrackingView trackingView;
    private ProtocolService.cmdHandler handler;
    /**
     * 是否处于vlog模式
     */
    public static boolean vlogMode;
    private ImageView ivTrack;
    private boolean isNonePhoneOnDevice;

    private FrameLayout cameraViewContainer;
    private boolean currentBeauty;
    private boolean faceTracking;
    private float height;
    private float width;
    private ImageView ivAlbumPreview;
    private ImageView ivPicMode;
    private ImageView ivPicTake;
    private ObjectTracking.TrackingRect rectrecord;
    private RelativeLayout rlContainer;
    private RelativeLayout rlModeSetting;
    private RelativeLayout rlShot;
    private View timelapseView;
    private boolean trackingStart;
    private TextView tvMemAvailable;
    private TextView tvReso;
    private TextView tvShotTime;
    private TextView tvToast;
    private TextView tvWarning;

    /**
     * Ends a time-lapse: recording, interval timer and timers are all stopped, and the UI returns
     * to normal video mode.
     */
    private void stopTimeLapseTimeUp() {
        videoMode = 0;
        tv_count_down.setVisibility(View.GONE);
        ivTrack.setVisibility(View.VISIBLE);
        ivPicMode.setImageResource(R.drawable.video_icon_select_normal);
        HeartBeatConnection.getInstance().setCurAppWorkMode(0);
        separationAPI.stopRecord();
        RxTimerUtil.cancelInterval();
        TimerManager.releaseTimers();
        hideControls(true);
        ivPicTake.setImageResource(R.drawable.video_camerakey);
        isRecording = false;
    }

    private boolean support4K() {
        // The front camera never reports 4K.
        if (isFront()) {
            return false;
        }
        return Camera1_api.getSupport4k();
    }

    private long lastSwitchCamTime = 0;

    /**
     * 前后背景切换
     */
    private void switchCamera() {
        // Taps within 500 ms of the previous one are ignored. The timestamp is updated before the
        // recording check, so rejected taps also restart the window.
        if (System.currentTimeMillis() - lastSwitchCamTime < 500L) {
            return;
        }
        lastSwitchCamTime = System.currentTimeMillis();
        handleClick();
        if (isRecording) {
            ToastAnim.toastAnimate(tvToast, getString(R.string.recording_tip));
            return;
        }

        //慢动作模式不支持切换摄像头
        if (mode == 2 && videoMode == 1) {
            ToastAnim.toastAnimate(tvToast, getString(R.string.tips_slow_motion_not_support));
            return;
        } else {
            separationAPI.switchCamera();
            settingCamera(false);
        }
    }


    /**
     * 拍照与摄像切换
     */
    private void switchPhotoVideoMode() {
        if (isRecording) {
            ToastAnim.toastAnimate(tvToast, getString(R.string.recording_tip));
        } else {
            //<--- VLOG模式不允许切换照片与视频
            if (vlogMode) {
                return;
            }
            //--->

            switch (mode) {
                case 1:
                    videoMode();
                    break;
                case 2:
                    closeManualDialog();
                    photoMode();
                    break;
                default:
                    ToastAnim.toastAnimate(tvToast, getString(R.string.tip_mode_not_support));
                    break;
            }
        }

        // Runs after the toast while recording, but the early return in vlog mode skips it and
        // leaves the panel as it was.
        rlModeSetting.setVisibility(View.GONE);
    }

    private Handler mHandler;

    public ObservableBoolean moveTimeLapseUIShow = new ObservableBoolean(false);
    public ObservableList<MoveTimeLapseInfo> moveTimeLapseList = new ObservableArrayList<>();
    /**
     * Hides the time-lapse hint once the delay posted in takeTimeLapse runs out.
     */
    private Runnable timeLapseHint = new Runnable() {
        @Override
        public void run() {
            hintView.setVisibility(View.GONE);
        }
    };

    private void takeMovingTimeLapse() {
        initHandler();
        CommProtocolCmd.RotatePointAck ack = DeviceControl.timelpaseStart();
        // Only status 0 counts as success; a missing reply is treated as a communication failure
        // too.
        if (ack == null || ack.status != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastAnim.toastAnimate(tvToast, getString(R.string.communication_failure));
                }
            });
            return;
        }

        // V2 runs on its own thread after the device has accepted the start.
        new Thread(() -> {
            V2();
        }).start();
    }


    private boolean isPanoing = false;
    // 设备无应答时取消全景拍摄
    private Runnable panoRunnable = new Runnable() {
        @Override
        public void run() {
            ToastAnim.toastAnimate(tvToast, getString(R.string.communication_failure));
            cancelPano();
        }
    };
    private CommProtocolCmd.appPush appPush;
    private boolean beauty;

    /**
     * 拍摄全景照片
     */
    private void takePano() {
        Log.d("CameraActivity", "takePano: ");
        if (isNonePhoneOnDevice) {
            ToastUtil.show(this, R.string.cannot_shoot);
            return;
        }
        // Only continues a panorama already flagged as running; this method never sets the flag to
        // true.
        if (!isPanoing) {
            return;
        }

        if (vlogMode) {
            return;
        }

        if (!DeviceManageService.isConnected()) {
            ToastAnim.toastAnimate(tvToast, getString(R.string.device_not_connect));
            cancelPano();
            return;
        }

        //判断：只能在手机水平向前拍摄
        if (!CameraConstants.isS7 && !CameraConstants.isS7pro) {
            // Apart from S7 and S7 pro, a panorama needs the phone at 90 degrees.
            if (currentAngle != 90) {
                ToastAnim.toastAnimate(tvToast, getString(R.string.take_pano_tip));
                cancelPano();
                return;
            }
        }

        // appPush must have been assigned before a panorama step runs.
        if (appPush.current_overload) {
            ToastAnim.toastAnimate(tvWarning, getString(R.string.tip_current_overload));
            cancelPano();
            return;
        }

        new Thread(new Runnable() {

            private void remo() {
                ProtocolService.getService().removeCmdHandler(handler);
                ProtocolService.getService().addCmdHandler(handler);
            }

            @Override
            public void run() {
                initHandler();
                Log.d("CameraActivity", "run:pano_yaw_degrees " + pano_yaw_degrees[index_pano_pics] + " pano_pitch_degrees==" + pano_pitch_degrees);
                // Watchdog is posted before the blocking panoramaStart call and removed after it
                // returns. If the device has not answered within 2000 ms, panoRunnable shows a
                // failure and cancels the panorama. mHandler must already exist, which initHandler
                // ensures.
                mHandler.postDelayed(panoRunnable, 2000);
                // A null pitch table means every shot is taken at pitch 0; the yaw table has no
                // such fallback.
                CommProtocolCmd.RotatePointAck ack = DeviceControl.panoramaStart(pano_pitch_degrees == null ? 0 : pano_pitch_degrees[index_pano_pics], pano_yaw_degrees[index_pano_pics], 600);
                index_pano_pics++;
                mHandler.removeCallbacks(panoRunnable);
                Log.d("CameraActivity", "run:pano_yaw_degrees " + (ack != null ? ack.status : null));
                if (ack == null || ack.status != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastAnim.toastAnimate(tvToast, getString(R.string.communication_failure));
                        }
                    });
                    cancelPano();
                    return;
                }

                // The run ends once the incremented index exceeds the value for the chosen mode,
                // so that value is the last shot index. For mode value 5, panoramaStart runs six
                // times (indices 0 to 5), and the yaw array needs at least six entries.
                if (index_pano_pics > panoModes[index_pano_mode]) { //全景结束
                    isPanoing = false;
                    ivAlbumPreview.setAlpha(1f);
                    separationAPI.cancelLock();
                    hideControls(true);
                    index_pano_pics = 0;
                    Intent intent = new Intent(CameraActivity.this, PanoramaActivity.class);
                    startActivity(intent);
                } else {//继续拍摄
                    // Removing before adding keeps the command handler registered once, however
                    // many shots re-register it.
                    new Thread(() -> remo()).start();
                    try {
                        // Cancelling first keeps a single 5 second timer running between panorama
                        // shots.
                        TimeDelayed.cancelTimer(5);
                        TimeDelayed.timer(5 * 1000, 0, 0, 5);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

        }).start();
    }

    private boolean stopTracking = true;
    private boolean canPreview = true;

    private void stopTracking(int stopId) {
        Log.d("CameraActivity", "stopTracking: ");
        // The panorama keeps its device work mode when tracking stops.
        if (!isPanoMode()) {
            HeartBeatConnection.getInstance().setCurAppWorkMode(0);
        }
        releaseObjectTracking();
        ObjectTrackingManager.getManager().setEnableFaceTracking(false);
        MagicCameraView.enableFaceDetect = false;
        rectrecord = null;
        stopTracking = true;
        trackingStart = false;
        faceTracking = false;
        hideFaceTracking();
        // A stopId of 0 or 1 suppresses the toast, and vlog mode never shows it.
        if (stopId > 1 && !vlogMode) {
            ToastAnim.toastAnimate(tvToast, getString(stopId));
        }
        ObjectTrackingManager.getManager().disable();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                trackingView.setVisibility(View.GONE);
            }
        }, 200);
    }

    private List<RotationView> animateViews = new ArrayList<>();

    private boolean isCountDown;
    private TextView tvCountDown;
    private TextView tv_count_down;
    private int delayTime;
    private int currentTime;
    private RelativeLayout rl_track;

    private boolean takePhoto(int pictureMode) {
        settingVisible();
        separationAPI.savePicture(orientation, currentAngle, pictureMode);
        // Preview stays off after saving until it is enabled again.
        canPreview = false;
        return true;
    }

    private void takePhotoDelay() {
        // Acts as a toggle: a second call during the countdown cancels it and shows the controls
        // again.
        if (!isCountDown) {
            hideControls(false);
            settingVisible();

            currentTime = delayTime;
            isCountDown = true;
            tvCountDown = new TextView(this);
            tvCountDown.setTextColor(getResources().getColor(R.color.white));
            tvCountDown.setTextSize(68);
            // Shows the seconds left, for example "3s".
            tvCountDown.setText(String.format(Locale.CHINA, "%ds", currentTime));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            tvCountDown.setLayoutParams(layoutParams);
            tvCountDown.setRotation(currentAngle);
            // Registered with 90 so the countdown text rotates along with the other rotating
            // views.
            animateViews.add(new RotationView(tvCountDown, 90));
            cameraViewContainer.addView(tvCountDown);

            RxTimerUtil.interval(1000, 2);
        } else {
            hideControls(true);
            cancelCountDown();
        }
    }

    /**
     * Last shot index for each panorama mode; index_pano_mode picks the entry.
     */
    private int[] panoModes = {5, 8, 9, 10, 16};
    private int index_pano_pics = 0;
    private int index_pano_mode = 0;
    private int[] pano_pitch_degrees;
    private int[] pano_yaw_degrees;

    /**
     * 拍摄慢动作
     */
    private void takeSlowMotion() {
        if (isNonePhoneOnDevice) {
            ToastUtil.show(this, R.string.cannot_shoot);
            return;
        }
        if (isRecording) {
            separationAPI.stopSlowMotion();
            ivPicTake.setImageResource(R.drawable.video_camerakey);
            RxTimerUtil.cancelInterval();
            isRecording = false;
        } else {
            rl_track.setVisibility(View.GONE);
            if (android.os.Build.MODEL.equalsIgnoreCase("Nexus 5X")) {
                // The field itself is overwritten, so each start on this model flips it, for
                // example 90 to 270 and back to 90.
                currentAngle = 360 - currentAngle;
            }

            int angle = currentAngle;

            // Angle handed over as its distance from 90: 0 gives 90, 90 gives 0, 270 gives 180.
            if (separationAPI.startSlowMotion(Math.abs(angle - 90))) {
                RxTimerUtil.interval(1000, 1);
                ivPicTake.setImageResource(R.drawable.ic_leftbar_video_release);
                rlShot.setVisibility(View.VISIBLE);
                tvReso.setText(CameraConstants.loadSlowSize());
                tvMemAvailable.setText((SDCardUtil.getSDCardAllSize() + "GB"));
                tvShotTime.setText(StringUtil.getStringTime(0));
                isRecording = true;
            }
        }
        // Controls stay hidden while recording and come back after a stop or a failed start.
        hideControls(!isRecording);

    }

    private float interval;
    private int orientation;

    /**
     * 拍摄延时摄影
     */
    private void takeTimeLapse(float interval) {
        if (isNonePhoneOnDevice) {
            ToastUtil.show(this, R.string.cannot_shoot);
            return;
        }
        Log.d("CameraActivity", "takeTimeLapse");
        // Removing before posting restarts the 2 second hint timer instead of stacking a second
        // one.
        mHandler.removeCallbacks(timeLapseHint);
        mHandler.postDelayed(timeLapseHint, 2000);
        hideControls(false);
        RxTimerUtil.interval(1000, 1);
        ivPicTake.setImageResource(R.drawable.ic_leftbar_video_release);
        rlShot.setVisibility(View.VISIBLE);
        tv_count_down.setVisibility(View.VISIBLE);
        tv_count_down.setText("");
        tvReso.setText(CameraConstants.loadSize(this, isFront()));
        tvMemAvailable.setText((SDCardUtil.getSDCardAllSize() + "GB"));
        tvShotTime.setText(StringUtil.getStringTime(0));
        Size size = CameraConstants.loadSize(mode, CameraActivity.this, isFront());
        if (currentAngle != 0) {
            // The parameter shadows the field, and an interval of 0 falls back to 0.5. Width and
            // height swap when currentAngle is 0.
            separationAPI.startRecord(size.getWidth(), size.getHeight(), currentAngle, 2, interval == 0 ? 0.5f : interval, 0);
        } else {
            separationAPI.startRecord(size.getHeight(), size.getWidth(), currentAngle, 2, interval == 0 ? 0.5f : interval, 0);
        }
    }

    private boolean isRecording = false;//视频是否开始
    // 正在暂停
    private boolean isPausedRecord;
    private ImageView mCatchFearInVideoIv;
    private ImageView mPauseRecordVideoIv;


    /**
     * 拍摄视频
     * 根据不同格式执行不同的视频拍摄
     */
    private boolean takeVideo(boolean save) {
        Log.d("CameraActivity", "takeVideo: " + isRecording);
        MagicFilterFactory.filterType = ColorFilterChooser.getFilterType(ColorFilterChooser.currentFilterPosition);
        settingVisible();
        if (isRecording) {
            ivPicTake.setImageResource(R.drawable.video_camerakey);
            separationAPI.stopRecord();
            RxTimerUtil.cancelInterval();
            rlShot.setVisibility(View.GONE);
            mCatchFearInVideoIv.setVisibility(View.GONE);
            mPauseRecordVideoIv.setVisibility(View.GONE);
            isPausedRecord = false;
            mPauseRecordVideoIv.setBackground(ContextCompat.getDrawable(this, R.drawable.icon_halting_filming));
        } else {
            // Snapshot so the delayed start below uses the same beauty setting as the resolution
            // label.
            currentBeauty = beauty;
            if (CameraConstants.isS7pro) {
                mCatchFearInVideoIv.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 24) { // 暂停录像需要 API 24 及以上
                    mPauseRecordVideoIv.setVisibility(View.VISIBLE);
                }
            }
            ivPicTake.setImageResource(R.drawable.ic_leftbar_video_release);
            rlShot.setVisibility(View.VISIBLE);
            Size size = CameraConstants.loadSize(mode, CameraActivity.this, isFront());

            //滤镜
            boolean filterEnable = MagicFilterFactory.filterType != MagicFilterType.NONE;

            //视频分辨率
            if (currentBeauty) {
                tvReso.setText("1280x720 30fps");
            } else if (filterEnable) {
                tvReso.setText("1920x1080 30fps");//滤镜--1920
            } else {
                tvReso.setText(String.format(Locale.ENGLISH, "%dx%d 30fps", size.getHeight(), size.getWidth()));
            }

            tvShotTime.setText(StringUtil.getStringTime(0));
            tvMemAvailable.setText((SDCardUtil.getSDCardAllSize() + "GB"));
            // Recording starts 20 ms later, but isRecording is toggled at once below, so a quick
            // second tap takes the stop path.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RxTimerUtil.interval(1000, 1);
                    if (currentBeauty) { //超清(1280*720)
                        if (android.os.Build.MODEL.equalsIgnoreCase("Nexus 5X")) {
                            // On this model the angle is always set to 270, whatever it was
                            // before.
                            currentAngle = currentAngle != 0 ? 270 : 270;
                        }
                        separationAPI.startRecord(1280, 720, currentAngle, 1, 0.5f, 0, save);

                    } else { //摄影
                        int orientation = 0;
                        if (isFront()) {
                            orientation = currentAngle != 0 ? 0 : 270;
                        } else {
                            if (android.os.Build.MODEL.equalsIgnoreCase("Nexus 5X")) {
                                orientation = currentAngle != 0 ? 180 : 270;
                            } else {
                                // Orientation stays 0 unless currentAngle is 0, which gives 90.
                                orientation = currentAngle != 0 ? orientation : 90;
                            }
                        }

                        if (filterEnable) {
                            separationAPI.startRecord(1920, 1080
                                    , currentAngle, 3, 0f, orientation, save);
                        } else {
                            Log.d("CameraActivity", "portraitUpsideDown:" + portraitUpsideDown);
                            // When portraitUpsideDown is positive it overrides the computed
                            // orientation: 90 for the front camera, its own value for the back
                            // camera.
                            separationAPI.startRecord(size.getWidth(), size.getHeight()
                                    , currentAngle, 0, 0f, portraitUpsideDown > 0 ?
                                            (isFront() ? 90 : portraitUpsideDown)
                                            : orientation, save);
                        }
                    }
                }
            }, 20);
        }
        // Takes the value from before the toggle: starting passes false, stopping passes true.
        hideControls(isRecording);

        isRecording = !isRecording;
        return true;

    }

    private void timeLapseDialogClose() {
        // The work mode is reset even when no time-lapse view is open.
        HeartBeatConnection.getInstance().setCurAppWorkMode(0);//恢复普通工作模式
        Log.d("CameraActivity", "timeLapseDialogClose: " + videoMode);
        // Only video mode 2 owns the time-lapse view and trajectory list torn down here.
        if (mode == 2 && videoMode == 2) {
            videoMode = 0;
            ivPicMode.setImageResource(R.drawable.video_icon_select_normal);

            //关闭延时摄影View
            rlContainer.removeView(timelapseView);
            timelapseView = null;
            //清空轨迹列表
            moveTimeLapseList.clear();
            //隐藏设置按钮
            moveTimeLapseUIShow.set(false);
            //显示人物跟踪按钮
            ivTrack.setVisibility(View.VISIBLE);
            Log.d("CameraActivity", "timeLapseDialogClose: visi=" + (ivTrack.getVisibility() == View.VISIBLE));

        }
    }

    /**
     * Depends on timeLapseDialogClose setting the view to null after removing it.
     */
    private boolean timelapseVisible() {
        return timelapseView != null;
    }

}
