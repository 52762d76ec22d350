package com.alnovel.android.smoothcam.activity;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingUtil;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.anim.ToastAnim;
import com.alnovel.android.smoothcam.bean.RotationView;
import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.databinding.ActivityCameraBinding;
import com.alnovel.android.smoothcam.event.PreviewProgressEvent;
import com.alnovel.android.smoothcam.event.SettingGimbalEvent;
import com.alnovel.android.smoothcam.fragment.device.GimbalCalibrationFragment;
import com.alnovel.android.smoothcam.function.publictool.TimeDelayed;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.util.BackgroundFaceDetect;
import com.alnovel.android.smoothcam.util.RxTimerUtil;
import com.alnovel.android.smoothcam.util.TrackingUtil;
import com.alnovel.android.smoothcam.view.FocusView;
import com.alnovel.android.smoothcam.view.LiveTrackingDialog;
import com.alnovel.android.smoothcam.view.TrackingView;
import com.alnovel.android.smoothcam.vlog.PhotographyFragment;
import com.alnovel.objecttracking.ObjectTracking;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.event.FocusEvent;
import com.ixnono.magicfilter.event.MagicViewEvent;
import com.ixnono.magicfilter.utils.Size;
import com.ixnono.magicfilter.widget.MagicCameraView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.opencv.android.OpenCVLoader;
import utils.sys.ScreenUtil;

@TargetApi(21)
@SuppressLint("WrongConstant")
public class CameraActivity extends BaseActivity implements ObjectTrackingManager.TrackingDataAvilable, SensorEventListener{

    public static boolean supports_force_video_4k;

    private static Context context;

    public MagicCameraView cameraView;
    private FrameLayout cameraViewContainer;
    public ExecutorService executorService = Executors.newCachedThreadPool();
    
    public int currentAngle; //手机朝向
    public static int cameraMode;

    private ActivityCameraBinding binding;

    private int beautyValue;
    private boolean inActivity;
    private boolean isCountDown;

    private int screenHeight = ScreenUtil.getScreenHeight();

    private SensorManager sm;
    private BroadcastReceiver receiver;
    private Handler mHandler;


    private PhotographyFragment photographyFragment;
    private RelativeLayout rlModeSetting;
    private TextView tvToast;

    private ImageView ivAlbumPreview;
    private ImageView ivBleConnect;

    private FocusView focusView;
    private TrackingView trackingView;
    private ObjectTracking.TrackingRect rect;
    private ObjectTracking.TrackingRect rectrecord;


    private int orientation;

    private boolean isRecording;


    private ProgressBar progressBar;

    private SharedPreferences preference;
    private View device_roll_auto_view;
    private View device_roll_manual_view;

    private LiveTrackingDialog liveTrackingDialog;

    private RelativeLayout rlContainer;
    private AnimationDrawable bleLostAnimation;

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CameraActivity", "onCreate: ");
        // On API 28 and above, content is kept out of the display cutout area.
        if(Build.VERSION.SDK_INT >= 28)
        {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_camera);
        binding.setCameraActivity(this);

        DeviceControl.setDeviceCallBack(call_back);
        // The static context must be set before screenHeight is computed, because the status-bar
        // height is read through it.
        context = this;
        // Usable height leaves out the status bar and replaces the field's initial value.
        screenHeight = ScreenUtil.getScreenHeight() - ScreenUtil.getStatusHeight(context);

        initView();
        // When the camera cannot be used, the activity finishes before any sensor, receiver,
        // detector or handler is set up. onDestroy therefore null-checks these.
        if (!isCameraUseable()) {
            finish();
        }else {
            initData();

            // The background recording service is sent the "stop" action. From Android O on this
            // has to go through startForegroundService. Any failure to start it is ignored.
            try {
                Intent backer = new Intent(context, BackgroundFaceDetect.RecordService.class);
                backer.setAction("stop");
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    context.startForegroundService(backer);
                }else{
                    context.startService(backer);
                }
            }catch (Exception e){

            }

            ActivityManager activity_manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // 4K video is only offered on devices with a large enough heap that also pass
            // support4K. The flag is static and is only ever set to true here.
            if( activity_manager.getMemoryClass() >= 128 || activity_manager.getLargeMemoryClass() >= 512 ) {
                if(support4K()){
                    supports_force_video_4k = true;
                }
            }
            mHandler = new Handler();
            // loaded becomes true 500 ms after creation.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loaded = true;
                }
            },500);

            preference = PreferenceManager.getDefaultSharedPreferences(this);
            // Face beauty is switched off each time the activity is created.
            preference.edit().putString("face_beauty", "off").apply();

            detector = new OrientationDetector(this);
            detector.enable();

            sm = (SensorManager)getSystemService(SENSOR_SERVICE);
            sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);


            EventBus.getDefault().register(this);

            // 注册广播接收器
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);

            receiver = new BatteryReceiver();
            registerReceiver(receiver, filter);

            TimeDelayed.setTimeDelayBack(timeBack);


            // OpenCV is loaded off the main thread. If the bundled library loads, the tracking
            // manager is initialised on the UI thread. Otherwise the async loader is used with
            // mLoaderCallback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!OpenCVLoader.initDebug(true)) {
                            OpenCVLoader.initAsync("4.0.1",CameraActivity.this,mLoaderCallback);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //得到追踪实例并设置回调
                                ObjectTrackingManager.getManager().init(getApplicationContext());
                                ObjectTrackingManager.getManager().setDataAvilableInterface(CameraActivity.this);
                            }
                        });


                    }
                }
            }).start();

            // cameraMode is static, so each new activity resets it to 0.
            cameraMode = 0;

            for (com.ixnono.magicfilter.utils.Size size : CameraEngine.getSupportedPreSizes()){
                Log.i("CameraActivity", "getSupportedPreSizes: "+ size.getWidth()+"/"+size.getHeight());
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        cameraView.onDestory();
        if (detector != null){
            detector.disable();
        }
        if (executorService != null)
            executorService.shutdownNow();

        if(sm != null){
            sm.unregisterListener(this);
        }
        if (receiver != null)
            unregisterReceiver(receiver);
        // Drops every pending message and callback on hand so none arrive after destruction.
        if (hand != null)
            hand.removeCallbacksAndMessages(null);

        EventBus.getDefault().unregister(this);

        if (bleLostAnimation != null)
            bleLostAnimation.stop();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusEvent(FocusEvent event) {
        // Type 0 locks AE/AF and starts the timer. Type 1 hides the settings and toggles a
        // panorama. Type 2 releases the lock.
        switch (event.getFocusLockType()) {
            case 0:
                isAEAFLock = true;
                RxTimerUtil.timer(0,3);
                break;
            case 1:
                rlModeSetting.setVisibility(View.GONE);
                animateSetting(View.GONE);


                if(isPanoMode()){
                    // A second trigger while a panorama is running cancels it instead of starting
                    // another.
                    if(isPanoing){
                        cancelPano();
                    }else{
                        ivAlbumPreview.setAlpha(0.6f);
                        isPanoing = true;
                        takePano();
                    }
                }
                break;
            case 2:
                cancelAEAFLock();
                break;
        }
    }

    private double morientation;
    private double currentRoll;
    /**
     * POSTING runs this on the poster's thread. Cases 2 and 3 touch views directly, so they must
     * be posted from the main thread, as the delayed post in onNewIntent is. Cases 4, 6 and 7 hop
     * to the UI thread themselves.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGimbalEvent(SettingGimbalEvent event){
        switch (event.getType()){
            case 1:
                // Registers the event's view to be turned by 90 with the phone orientation.
                animateViews.add(new RotationView(event.getView(),90));
                break;
            case 2:
                // The auto-level panel is sized screen height by one third of it and is always
                // rotated 90.
                device_roll_auto_view = getLayoutInflater().inflate(R.layout.device_roll_auto,null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtil.getScreenHeight(),
                        ScreenUtil.getScreenHeight() / 3);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                device_roll_auto_view.setLayoutParams(layoutParams);
                device_roll_auto_view.setRotation(90);
                rlContainer.addView(device_roll_auto_view);
                CommProtocolCmd.userParamAck param1 = DeviceControl.getUserParam(0x01,0x04);
                if (param1 != null && param1.status == 0) {
                    // data[0] is a signed byte, so the roll read back lies in -128..127 tenths of
                    // a degree. The auto and manual dialogs read and write this same parameter.
                    currentRoll = param1.data[0];
                }else{
                    ToastAnim.toastAnimate(tvToast,getString(R.string.tip_read_fail));
                }
                TextView devOri = device_roll_auto_view.findViewById(R.id.tv_current);
                devOri.setText(String.valueOf(morientation));
                Button confirm = device_roll_auto_view.findViewById(R.id.bt_confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // currentRoll holds tenths of a degree, so the value sent is the
                        // difference in degrees scaled back to tenths. For example, currentRoll 25
                        // (2.5°) and morientation 1.0 gives (2.5 - 1.0) * 10 = 15. The byte cast
                        // drops the fraction.
                        DeviceControl.setUserParam(0x01, 0x04, new byte[]{(byte) (((currentRoll / 10) - morientation) * 10)});
                        rlContainer.removeView(device_roll_auto_view);
                    }
                });
                Button cancel = device_roll_auto_view.findViewById(R.id.bt_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rlContainer.removeView(device_roll_auto_view);
                    }
                });
                break;
            case 3:
                device_roll_manual_view = getLayoutInflater().inflate(R.layout.device_roll_manual1,null);
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ScreenUtil.getScreenHeight(),
                        ScreenUtil.getScreenHeight() / 3);
                layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
                device_roll_manual_view.setLayoutParams(layoutParams1);
                Log.d("CameraActivity", "onGimbalEvent: " +currentAngle);
                // The manual panel is rotated only when the phone angle is 90.
                if (currentAngle == 90)
                    device_roll_manual_view.setRotation(90);
                device_roll_manual_view.setVisibility(View.VISIBLE);
                rlContainer.addView(device_roll_manual_view);

                RelativeLayout rlclose = device_roll_manual_view.findViewById(R.id.rl_close);
                rlclose.setOnClickListener((view) -> {
                    hideDeviceRollManualView(view);

                });

                CommProtocolCmd.userParamAck param = DeviceControl.getUserParam(0x01,0x04);
                if (param != null && param.status == 0) {
                    currentRoll = param.data[0];
                }else{
                    ToastAnim.toastAnimate(tvToast,getString(R.string.tip_read_fail));
                }
                TextView tv = device_roll_manual_view.findViewById(R.id.tv_degree);
                tv.setText(String.format("%s°",currentRoll / 10));
                ImageView left = device_roll_manual_view.findViewById(R.id.iv_left);           
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DeviceManageService.isConnected()) {
                            // The value sent is clamped to -125 before the byte cast. currentRoll
                            // and the label change only when the device answers with status 0.
                            CommProtocolCmd.userParamAck ack = DeviceControl.setUserParam(0x01, 0x04, new byte[]{(byte) (currentRoll - 1 >= -125 ?  (currentRoll - 1) : -125)});
                            if (ack != null && ack.status == 0){
                                currentRoll -= 1;
                                DecimalFormat df = new DecimalFormat("0.0");
                                // currentRoll is a double, so 37 shows as "3.7°" and -5 as
                                // "-0.5°".
                                tv.setText(String.format("%s°",df.format(currentRoll / 10)));
                            }else{
                                ToastAnim.toastAnimate(tvToast,getString(R.string.tip_write_fail));
                            }
                        }
                    }
                });
                ImageView right = device_roll_manual_view.findViewById(R.id.iv_right);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DeviceManageService.isConnected()) {
                            // The value sent is clamped to 125 before the byte cast. currentRoll
                            // and the label change only after an acknowledged write.
                            CommProtocolCmd.userParamAck ack = DeviceControl.setUserParam(0x01, 0x04, new byte[]{(byte) (currentRoll + 1 > 125? 125 : currentRoll + 1)});
                            if (ack != null && ack.status == 0){
                                currentRoll += 1;
                                DecimalFormat df = new DecimalFormat("0.0");
                                tv.setText(String.format("%s°",df.format(currentRoll / 10)));
                            }else{
                                ToastAnim.toastAnimate(tvToast,getString(R.string.tip_write_fail));
                            }
                        }
                    }
                });
                break;
            case 4:
                if(DeviceManageService.isConnected()) {
                    GimbalCalibrationFragment.getGimbalDialog(currentAngle).show(getSupportFragmentManager(),"gimbal calibration");
                }else{
                    runOnUiThread(()-> showDeviceNotConnectToast());
                }
                break;
            case 6:
                runOnUiThread(()->showDeviceNotConnectMessage());
                break;
            case 7:
                runOnUiThread(()->showWriteFailToast());
                break;
            default:
                break;

        }
    }

    private OrientationDetector detector;
    private Size size;
    /**
     * Controls in this list are rotated whenever the phone orientation changes.
     */
    private List<RotationView> animateViews = new ArrayList<>(); //需要随方向旋转的控件

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private boolean stopTracking = true;

    private float width;
    private float height;
    
    
    private volatile boolean isAEAFLock = false;
    private boolean isPanoing = false;


    private boolean canPreview = true;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagicView(MagicViewEvent event) {
        // Type 6 (a finished picture) must reach its preview even while settings are open. Every
        // other type is dropped in that state.
        if(event.getType() != 6) {
            if (settingVisible())
                return;
        }
        // Type 4 only sends message 9 and then falls through the switch, which has no case for it.
        if (event.getType() == 4){
            hand.sendEmptyMessage(9);
        }
        if (event.getType() == 5) {
            Log.i("CameraActivity", "onMagicView: SURFACE_CHANGED");
            return;
        }
        switch (event.getType()) {
            case 6:
                canPreview = true;
                if (photographyFragment != null)
                photographyFragment.smartPicPreview(event.getFilePath());
                break;
            case 3:
                focusView.setVisibility(View.VISIBLE);
                focusView.resetExpo();
                focusView.updateExpo(0, currentAngle == 0,beautyValue);
                focusView.updatePos(event.getEvent1().getX(), event.getEvent1().getY(), currentAngle == 0);

                if (!isAEAFLock) {
                    RxTimerUtil.timer(2000,0);
                }
                break;
            case 1:
                // With stopTracking true, a drag adjusts exposure. Otherwise it draws a tracking
                // box. The drag axis follows the phone angle.
                if(stopTracking) {
                    float e1;
                    float e2;
                    if (currentAngle == 0) {
                        e1 = event.getEvent1().getY();
                        e2 = event.getEvent2().getY();
                    } else {
                        e1 = event.getEvent1().getX();
                        e2 = event.getEvent2().getX();

                    }
                    // Dragging from 500 to 420 gives diffY 80, which is passed as -80.
                    int diffY = (int) (e1 - e2);

                    focusView.updateExpo(-diffY, currentAngle == 0,beautyValue);
                    RxTimerUtil.timer(2000, 0);
                    Log.i("CameraActivity", "onMagicView " + diffY);
                }else{
                    Log.i("CameraActivity", "onMagicView: ");
                    ObjectTrackingManager.getManager().disable();
                    // Height is taken from the X delta and width from the Y delta. Case 2 checks
                    // only their absolute sizes, so the drag direction does not matter.
                    height = event.getEvent2().getX()-event.getEvent1().getX();
                    width = event.getEvent2().getY()-event.getEvent1().getY();
                    // This is half the vertical gap between the container and the camera view. For
                    // example, 2000 and 1800 give 100, which offsets the drawn box.
                    int density = (cameraViewContainer.getHeight() - cameraView.getHeight()) / 2;
                    rect  = TrackingUtil.getTrackingRect(event, 0);
                    trackingView.setDrawPosition2(rect, density, true);

                    if (isFront()) {
                        if (!isRecording) {
                            if (orientation == 90 || orientation == 270) {
                                rect = TrackingUtil.getTrackingRect(event, 0);
                            }
                        }
                    }
                }

                break;
            case 2: //锁定追踪区域
                if(stopTracking){
                    focusView.saveExpo();
                }else{
                    // A box needs both sides over 50 in absolute size before tracking starts. A
                    // smaller box is cleared by drawing an all-zero rect.
                    if(Math.abs(width) > 50 && Math.abs(height) > 50){
                        // The tracked rect is copied into a new object, so later drags that
                        // reassign rect do not move it.
                        rectrecord = new ObjectTracking.TrackingRect(rect.x, rect.y, rect.width, rect.hight);
                        ObjectTrackingManager.getManager().setTrackingRect(rectrecord, cameraView.getWidth(), cameraView.getHeight());
                        trackingView.setDrawPosition(rectrecord);
                        trackingStart = true;
                    }else{
                        ToastAnim.toastAnimate(tvToast, getString(R.string.selected_area_tip));
                        trackingView.setDrawPosition(new ObjectTracking.TrackingRect(0,0,0,0));
                    }
                }
                break;

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("CameraActivity", "onNewIntent: ");
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                // Only this exact marker value hides and stops live tracking and shows the
                // disconnected icon. Other extras are ignored.
                CharSequence isBLEDisconnectToNotify = intent.getExtras().getCharSequence("ble disconnected");
                if ("222".equals(isBLEDisconnectToNotify)) { //通知ui
                    liveTrackingDialog.setVisibility(View.GONE);
                    liveTrackingDialog.stopTracking(this);
                    ToastAnim.toastAnimate(tvToast, getString(R.string.gimbal_disconnected));
                    ivBleConnect.setVisibility(View.VISIBLE);
                }
            }

            boolean isAdjust = intent.getBooleanExtra("horizontal_adjust",false);
            if (isAdjust){
                // Waits 500 ms and then opens the manual roll panel through SettingGimbalEvent
                // type 3.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SettingGimbalEvent(3));
                    }
                },500);
            }

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the activity ends recording, tracking, the AE/AF timer, any countdown and any
        // panorama, so none of them keep running while paused.
        inActivity = false;
        if (isRecording)
            handleTake();
        focusView.setVisibility(View.GONE);
        focusView.resetExpo();
        stopTracking(0);
        RxTimerUtil.cancelInterval();
        if (isCountDown){
            cancelCountDown();
            hideControls(true);
        }
        if (isPanoing){
            cancelPano();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(PreviewProgressEvent event){
        progressBar.setVisibility(event.visibility);
    }

    private boolean loaded = false;

    private boolean trackingStart;

}
