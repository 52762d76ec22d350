package com.alnovel.android.smoothcam.activity;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ObservableBoolean;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.CameraAdapter;
import com.alnovel.android.smoothcam.adapter.ModeAdapter;
import com.alnovel.android.smoothcam.adapter.MoveTimeLapseAddAdapter;
import com.alnovel.android.smoothcam.anim.ToastAnim;
import com.alnovel.android.smoothcam.bean.Location;
import com.alnovel.android.smoothcam.bean.MoveTimeLapseInfo;
import com.alnovel.android.smoothcam.bean.MyItem;
import com.alnovel.android.smoothcam.bean.Title;
import com.alnovel.android.smoothcam.cameraapichange.Camera1_api;
import com.alnovel.android.smoothcam.cameraapichange.SeparationAPI;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.connection.MobileTimeDelayMessige;
import com.alnovel.android.smoothcam.event.BleEvent;
import com.alnovel.android.smoothcam.event.CameraModeEvent;
import com.alnovel.android.smoothcam.event.PanoramaEvent;
import com.alnovel.android.smoothcam.event.SelectEvent;
import com.alnovel.android.smoothcam.event.TimeLapseEvent;
import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.services.ProtocolService;
import com.alnovel.android.smoothcam.util.RxTimerUtil;
import com.alnovel.android.smoothcam.util.StringUtil;
import com.alnovel.android.smoothcam.view.CarouselPicker;
import com.alnovel.android.smoothcam.view.LiveTrackingDialog;
import com.alnovel.android.smoothcam.view.TrackingView;
import com.alnovel.android.smoothcam.view.dialog.PanoDialog;
import com.alnovel.android.smoothcam.vlog.PhotographyFragment;
import com.alnovel.objecttracking.ObjectTracking;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.widget.MagicCameraView;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.io.SDCardUtil;

@SuppressLint({"WrongConstant"})
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraActivity extends BaseActivity implements ObjectTrackingManager.TrackingDataAvilable, SensorEventListener {
    public static final String FRAGMENT_TAG_PHOTOGRAPHY = PhotographyFragment.class
            .getSimpleName();
    // These are static, so their values outlive this activity instance.
    public static boolean vlogMode = false;

    public static int videoMode = 0;
    public static int mode = 1;// 1: photo, 2: video
    public ObservableBoolean moveTimeLapseTimeSetting = new ObservableBoolean(false);

    public int currentAngle;
    public MagicCameraView cameraView;

    private FrameLayout cameraViewContainer;

    private ImageView ivPhotoTip;

    private RelativeLayout rlDeviceSetting;

    private ImageView ivPicTake;

    private ImageView ivPhotoMode;

    private SwitchCompat swCameraMode;

    private ImageView ivPicMode;

    private RecyclerView rvCamera;

    private TextView tvToast;

    private ImageView ivTrack;

    private ImageView ivBleConnect;

    private RelativeLayout rlTrack;

    private TextView tvWarning;

    private RelativeLayout rlModeSetting;

    private RelativeLayout rlShot;

    private TextView tvShotTime;

    private TextView tvMemAvailable;

    public SeparationAPI separationAPI;

    private boolean isCameraSetting;
    private Title cameraSettingTitle;
    private CameraAdapter cameraAdapter;
    private SharedPreferences preference;
    private boolean clickable = true;
    private List<MyItem> cameraModes;
    private boolean exitCamera;
    private PhotographyFragment photographyFragment;
    private boolean isContinuousShoot;
    private CommProtocolCmd.appPush appPush;
    private int working_mode;

    private PanoDialog panoDialog;
    // Each entry is used as the total picture count in the panorama progress toast.
    private int[] panoModes = new int[]{5, 8, 9, 10,16};
    private int index_pano_mode, index_pano_pics, tracking_stop_send_last = 0;
    // tracking_stop_send_flag keeps the stop rectangle from being sent on every frame while
    // tracking is off.
    private boolean trackingStart = false, isOpenedFpv,stopTracking=true, tracking_stop_send_flag = false, isPanoing = false;

    private boolean inActivity;

    private LiveTrackingDialog liveTrackingDialog;


    private int currentTime;
    private ModeAdapter modeAdapter;
    private ProtocolService.cmdHandler handler, encoderHandler;
    private TrackingView trackingView;
    private Handler mHandler;


    private int moveposiyion=0;
    private boolean isRecording;

    private float width;

    private int roll;
    private int pitch;
    // Countdown of pushes outside working mode 2 before mad dog mode is left.
    private int workModeCount = 15;
    private Timer zoom_timer = null;
    private double zoom_timer_val_original = 0;
    private int zoom_value = 0;


    private void addMoveTimeLapseLocation(List list, MoveTimeLapseAddAdapter adapter, RecyclerView gridView,
            TimePickerView pvMoveTimeInterval, View tv) {


        // At 10 entries, further adds are refused with a toast.
        if (list.size() == 10){
            ToastAnim.toastAnimate(tvToast, getString(R.string.most_five_location));
            return;
        }

        // The angle check runs only after a gimbal push has arrived and at least one location
        // exists. The last entry also takes the current push if it has none.
        if (appPush != null) {
            if (list.size() != 0) {


                CommProtocolCmd.appPush appPush = ((MoveTimeLapseInfo) list.get(list.size() - 1)).getAppPush();
                if (appPush == null) {
                    ((MoveTimeLapseInfo) list.get(list.size() - 1)).setAppPush(this.appPush);
                }

                /**Do not allow a location at nearly the same angle as the previous one**/
                double pitch = MobileTimeDelayMessige.getInstance().getPitch();
                double yall = MobileTimeDelayMessige.getInstance().getYall();
                // This reads the last entry of the shared MobileTimeDelayMessige list, not of
                // `list`. That shared list must be non-empty whenever this branch runs.
                double pitch2 = ((Location) MobileTimeDelayMessige.getInstance().getList().get(MobileTimeDelayMessige.getInstance().getList().size() - 1)).getPitch();
                double yall2 = ((Location) MobileTimeDelayMessige.getInstance().getList().get(MobileTimeDelayMessige.getInstance().getList().size() - 1)).getYall();
                // A new location is refused only when both pitch and yaw are within 50 of the last
                // stored Location. For example, pitch 10→40 with yaw 100→130 is refused, but yaw
                // 100→160 is accepted.
                if (Math.abs(pitch2 - pitch) < 50 && Math.abs(yall2 - yall) < 50){
                    ToastAnim.toastAnimate(tvToast, getString(R.string.scenic_spot_angle));
                    return;
                }
            }
        }
        separationAPI.addpreviewimages(adapter, list);

        moveposiyion = list.size();
        if (list.size() > 0) {
            gridView.smoothScrollToPosition(list.size());
        }
        Calendar calendar = Calendar.getInstance();
        // All fields are set to zero so the interval picker starts from a zero interval for the
        // next location.
        calendar.set(0, 0, 0, 0, 0, 0);
        pvMoveTimeInterval.setDate(calendar);
        moveTimeLapseTimeSetting.set(false);
    }

    private void updateCameraSettingView() {
        if (isCameraSetting) {
            cameraSettingTitle.setTitle(getString(R.string.camera));
            cameraAdapter = new CameraAdapter(CameraActivity.this, CameraConstants.getCameraSettings(CameraActivity.this));
            initRV(rvCamera, 1, cameraAdapter);
        }
    }

    private void videoMode() {
        panoDialog.setVisibility(View.GONE);
        stopTracking(0);
        // The panorama dialog is hidden and tracking stopped even when video mode is already
        // active. Only the icon and mode updates are skipped.
        if (mode == 2) {
            return;
        }
        mode = 2;
        ivPicTake.setImageResource(R.drawable.video_camerakey);
        ivPicMode.setImageResource(CameraConstants.getVideoPic(videoMode));
        if (CameraConstants.isS7||CameraConstants.isS7pro){
            // currentAngle 0 selects the portrait icons and any other value the horizontal ones.
            ivPhotoMode.setImageResource(currentAngle==0?R.mipmap.icon_portraitl_video:R.mipmap.icon_horizontal_video);
        }else{
            swCameraMode.setChecked(true);
            swCameraMode.setThumbResource(currentAngle==0?R.drawable.qiehuan_video:R.drawable.qiehuan_video_shu);
        }

       // checkMode1() is only called on API 21 and above.
       if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            checkMode1();
        }

        updateCameraSettingView();
    }

    private void vlogMode() {
        if(DeviceControl.isMadDog){
            EventBus.getDefault().post(new SelectEvent(1, 0));
        }else{
            rlModeSetting.setVisibility(View.GONE);
            ivPhotoTip.setRotation(0);
            // The fragment is shown on a later message-loop pass, after the visibility changes
            // above.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPhotographyFragment();
                }
            }, 0);
        }

        // Mode list and selection are reset to index 0 on both branches.
        cameraModes = CameraConstants.getCameraModes(CameraActivity.this, 0);
        modeAdapter.setPhotoItems(cameraModes);
        modeAdapter.setSelect(0);
        EventBus.getDefault().post(new CameraModeEvent(0, false));
    }

    private void hideTrackingView() {
        trackingView.setVisibility(View.GONE);
    }

    private void deletePanoTempFiles() {
        CameraConstants.deletePanoTempFiles(CameraActivity.this, CameraConstants.getPanoTempFiles());
    }


    public View addMoveTimeLapsePhoto(final List<MoveTimeLapseInfo> list, final MoveTimeLapseAddAdapter adapter, final RecyclerView rv, final CarouselPicker carouselPicker, CarouselPicker carouselPicker2, TimePickerView timePickerView) {
        View inflate = (this).getLayoutInflater().inflate(R.layout.recycle_item_moveshow_addphoto_head, null);
        inflate.setOnClickListener(view -> addMoveTimeLapseLocation(list, adapter, rv, timePickerView, view));
        return inflate;
    }


    @Override
    public void available(ObjectTracking.TrackingRect frame, int id) {
        // A null frame sends a zero rectangle so the receiver stops following, and it hides the
        // overlay.
        if (frame == null) {
            sendData(new ObjectTracking.TrackingRect(0, 0, 0, 0));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    trackingView.setVisibility(View.GONE);
                }
            });
            return;
        } else if (trackingStart || ObjectTrackingManager.getManager().enableFaceTracking) {
            // An all-zero frame hides the overlay, but it is still scaled, drawn and sent below.
            if (frame.x == 0 && frame.y == 0 && frame.width == 0 && frame.hight == 0) {
                runOnUiThread(() -> hideTrackingView());
            }

            // Tracker coordinates are scaled to the preview width and then centred vertically. For
            // example, with a 640x480 tracker frame, a 1080 wide view and a 2000 high container,
            // scale = 1.6875 and the offset is (2000 − 810) / 2 = 595.
            float scale = (float) cameraView.getWidth() / ObjectTrackingManager.getManager().getWidth();
            ObjectTracking.TrackingRect rect = new ObjectTracking.TrackingRect((int) (frame.x * scale), (int) (frame.y * scale), (int) (frame.width * scale), (int) (frame.hight * scale));
            float height = cameraViewContainer.getHeight() - ObjectTrackingManager.getManager().getHeight() * scale;
            int y = (int) (height / 2);
            trackingView.setDrawPosition2(rect, y, false);
        } else {
            // When tracking is inactive, the zero rectangle is sent once, and
            // tracking_stop_send_flag then blocks repeats.
            if (!tracking_stop_send_flag) {
                tracking_stop_send_flag = true;
                tracking_stop_send_last = 3;
                sendData(new ObjectTracking.TrackingRect(0, 0, 0, 0));
            }
            return;
        }

        sendData(frame);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectBle(BleEvent event) {
        String address = event.getAddress();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice throws for a malformed address, so a bad address fails here before any
        // connection attempt.
        mBluetoothAdapter.getRemoteDevice(address);
        boolean bool = DeviceManageService.getService().connectBLEDevice(address);
        if (!bool) {
            ToastAnim.toastAnimate(tvToast, getString(R.string.connect_fail));
        }
    }

    public Bitmap getPreviewThumbnail() {
        return cameraView.getPreviewThumbnail();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter key events are consumed and never reach views.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            return true;
        return super.dispatchKeyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGimInfo(final CommProtocolCmd.appPush push) {

        // roll and pitch are stored for every push, but everything else waits for inActivity.
        if (exitCamera || push == null)
            return;
        appPush = push;
        roll = (int) push.roll;
        pitch = (int) push.pitch;
        if (inActivity) {
            working_mode = push.working_mode;
            isOpenedFpv = push.isOpenedFPV;

            if(CameraConstants.isS7pro){
                sleepModeOrNonePhone(appPush);
            }

            /*Leave mad dog mode once the gimbal stays out of working mode 2 long enough*/
            if (DeviceControl.isMadDog) {
                if (push.working_mode != 2) {
                    // workModeCount is decremented on every push whose working_mode is not 2, and
                    // it is not reset by pushes in mode 2. Starting from 15, the 16th such push
                    // tries setWalkMode(). If that returns false, the count keeps going below 0
                    // and the attempt repeats on each later push.
                    if (workModeCount <= 0 && CameraAdapter.setWalkMode()) {
                        DeviceControl.isMadDog = false;
                        preference.edit().putInt("gimbal scene mode index", 1).commit();
                        EventBus.getDefault().post(new SelectEvent(4, -1));
                        workModeCount = 15;
                    } else {
                        workModeCount--;
                    }
                }
            } else {
                changeFollowModeIcon(appPush);
            }
            if (rlDeviceSetting.getVisibility() == View.VISIBLE) {
                setWorkingMode();
            }
            changeDeviceBattery(push);
            if (push.photo_pressed) {
                if (vlogMode) {
                    photographyFragment.handleDeviceShootPressPush();
                } else if (clickable) {
                    // During a panorama, a photo press only cancels it. The return also skips the
                    // zoom and modeThreeHits handling below.
                    if (isPanoing) {
                        cancelPano();//pano mode
                        return;
                    }
                    handleTake();
                }
            } else {
                // During a panorama or while currentTime > 0, all other button pushes are ignored,
                // and zoom and modeThreeHits are skipped as well.
                if (isPanoing || currentTime > 0) {
                    return;
                }
                // On S7pro, the change_cam and change_mode buttons swap roles: this one switches
                // photo/video and change_mode switches the camera.
                if (push.change_cam_pressed) {
                    // The camera is not switched while the vlog fragment is shooting.
                    if(photographyFragment==null ||(photographyFragment!=null&&!photographyFragment.isShooting)){
                        if(CameraConstants.isS7pro){
                            switchPhotoVideoMode();
                        }else{
                            switchCamera();
                        }
                    }
                }

                if (!vlogMode && !isPanoMode() ) {
                    if (mode == 1) {
                        // In photo mode, a long press starts a burst and the first push without it
                        // ends the burst.
                        if (push.long_pressed){
                            continuousShoot();
                        }else if(isContinuousShoot){
                            endedContinuousShoot();
                        }
                    }
                }

                // These gestures apply only while recording in video mode 0 outside vlog and
                // panorama: a triple hit takes a photo and a double click pauses or resumes.
                if (mode == 2 && videoMode == 0 && isRecording) {
                    if (!vlogMode) {
                        if (!isPanoMode()) {
                            if (push.photoThreeHits) takePhoto(1);
                            if (push.photoDoubleClick) pauseOrResumeRecordVideo();
                        }
                    }
                }

                if (push.change_mode_pressed) {
                    if(CameraConstants.isS7pro){
                        switchCamera();
                    }else {
                        switchPhotoVideoMode();
                    }
                }
            }

            handleZoomPush(push);


            if (isPanoing || currentTime > 0) {
                return;
            }
            // mode_changeing is only consulted when the push length exceeds 7.
            if (push.length > 7) {
                if (push.mode_changeing)
                    ToastAnim.toastAnimate(tvWarning, getString(R.string.tip_mode_changing));
            }

        }

        // This runs even when inActivity is false, unlike the handling above.
        if (push.modeThreeHits) {

            if (ivTrack.getVisibility() == View.VISIBLE) {
                openTrackingMenu();
            } else {
                selectTrackingMode(0);
            }

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLapseMovingState(TimeLapseEvent event) {
        switch (event.getType()) {
            case 0:
                // Type 0 stops a running recording and hides the shot panel. Type 1 refreshes the
                // time and storage text, and other types are ignored.
                if (isRecording) {
                    separationAPI.stopRecord();
                    RxTimerUtil.cancelInterval();
                    ivPicTake.setImageResource(R.drawable.video_camerakey);
                    isRecording = !isRecording;
                }
                rlShot.setVisibility(View.GONE);
                break;
            case 1:
                tvShotTime.setText(StringUtil.getStringTime(event.getTime()));
                tvMemAvailable.setText(SDCardUtil.getSDCardAllSize() + "GB");
                break;
        }
    }

    // This runs on the posting thread, so toasts go through runOnUiThread.
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void getPanoMovingState(PanoramaEvent event) {
        if (!event.getSuccess()) {
            cancelPano();
            CameraActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLockedRotorToast();
                }
            });
            settingCamera(false);
        } else {
            Log.i("panotest", index_pano_pics + "");
            // Success events arriving when no pictures remain are ignored.
            if (index_pano_pics <= 0) return;
            // The stored size must have the form "WxH", for example "1280x720" gives 1280 and 720.
            // A value without "x" or with non-numbers throws here.
            String size = preference.getString("pano_picture_size", "1280x720");
            String[] split = size.split("x");
            separationAPI.setParameters(Integer.parseInt(split[0]),Integer.parseInt(split[1]));
            takePhoto(5);
            CameraActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows progress as taken/total, where the total comes from panoModes. For
                    // example, index_pano_mode 1 gives "n/8".
                    ToastAnim.toastAnimate(tvToast, getString(R.string.take_picture_now) + index_pano_pics + "/" + panoModes[index_pano_mode]);
                }
            });
        }
    }

    /**
     * Blocks clicks for 500 ms, then makes them possible again.
     */
    public void handleClick() {
        clickable = false;
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread. The photo press path in getGimInfo checks
        // clickable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickable = true;
            }
        }, 500);
    }

    public void hidePhotographyFragment() {
        // vlogMode is cleared first so gimbal pushes take the activity path again before the
        // fragment is removed.
        vlogMode = false;
        setPreviewNoTouch(false);
        HeartBeatConnection.getInstance().setCurAppWorkMode(0);

        Fragment pFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_PHOTOGRAPHY);
        // Removal is skipped when no fragment with this tag is attached.
        if (pFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(pFragment).commit();
        }
        photoMode();
        rlTrack.setVisibility(View.VISIBLE);
        ivBleConnect.setVisibility(View.VISIBLE);
        showRlContainerView();
    }

    public void initEncoderHandler() {
        // The handler is built once, and later calls keep the existing one.
        if (encoderHandler == null) {
            encoderHandler = new ProtocolService.cmdHandler(37, 0) {
                @Override
                public int handler(CommProtocol.cmdFrame frame) {
                    CommProtocolCmd.encoderData o = new CommProtocolCmd.encoderData(frame.body);
                    int temp_zoom_data;
                    Log.d("CameraActivity", "timer_test,zoom_timer.schedule, encoderData = " + o.data);
                    if (allowZoomByGimbal()) {
                        // The delta is taken from the previous raw encoder reading. A jump of more
                        // than 50 counts as 0, but zoom_value still takes the new reading. For
                        // example, going from 100 to 120 adds 20, while going from 120 to 200 adds
                        // nothing and the next delta is measured from 200.
                        temp_zoom_data = o.data - zoom_value;
                        if (Math.abs(temp_zoom_data) > 50) {
                            temp_zoom_data = 0;
                        }
                        zoom_timer_val_original += temp_zoom_data;
                        // The accumulated zoom is clamped to 0..299 no matter how many deltas
                        // arrive.
                        if (zoom_timer_val_original > 299) {
                            zoom_timer_val_original = 299;
                        } else if (zoom_timer_val_original < 0) {
                            zoom_timer_val_original = 0;
                        }
                        // The timer is created only once, on the first non-zero delta. It fires
                        // immediately and then every 30 ms until zoom_timer is cleared elsewhere.
                        if (zoom_timer == null && Math.abs(temp_zoom_data) >= 1) {
                            zoom_timer = new Timer();
                            zoom_timer.schedule(new ZoomTimerTask(), 0, 30);
                        }
                        // zoom_value only follows the encoder while allowZoomByGimbal() is true.
                        // So the first delta after a disallowed period can be large and then gets
                        // dropped by the 50 limit.
                        zoom_value = o.data;
                    }

                    // Every encoder frame is acknowledged, even when gimbal zoom is not allowed.
                    // The reply has cmd_type 1, the same cmd_id 37, swapped sender and receiver,
                    // and an empty body.
                    CommProtocol.cmdFrame send_frame = new CommProtocol.cmdFrame();
                    send_frame.body = null;
                    send_frame.cmd_type = 1;
                    send_frame.cmd_id = 37;
                    send_frame.id_receiver = frame.id_sender;
                    send_frame.id_sender = frame.id_receiver;
                    ProtocolService.getService().sendCmd(send_frame);
                    return 0;
                }
            };
        }
    }

    public boolean isFront() {
        try {
            // Camera1_api is created lazily on first use.
            if (separationAPI == null) {
                separationAPI = new Camera1_api(this, cameraView);
            }
        } catch (Exception expection) {
            expection.printStackTrace();
        }
        return separationAPI.isFront();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onActivityResult(int code, int resultCode, Intent data) {
        switch (code) {
            case 1:
                break;
            case 2:
                if (resultCode != RESULT_OK) {
                    Log.d("CameraActivity", "BT not enabled");
                    ToastAnim.toastAnimate(tvToast, getString(R.string.bluetooth_request));
                }
                break;
            case 3:
                if (resultCode != RESULT_OK) {
                    Log.d("CameraActivity", "GPS not enabled");
                } else {
                    ToastAnim.toastAnimate(tvToast, getString(R.string.gps_opened));
                }
                break;
            // Request 115 is handed to the live tracking dialog.
            case 115:
                liveTrackingDialog.onActivityResult(resultCode, data);
            default:
                Log.e("CameraActivity", "wrong request code");
        }
        super.onActivityResult(code, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // In vlog mode, Back closes the photography fragment instead of leaving.
        if (vlogMode) {
            hidePhotographyFragment();
            return;
        }
        returnHome();
    }

}
