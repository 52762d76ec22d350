package com.alnovel.android.smoothcam.activity;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.RecyclerView;
import com.jaygoo.widget.RangeSeekBar;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.CameraAdapter;
import com.alnovel.android.smoothcam.adapter.ModeAdapter;
import com.alnovel.android.smoothcam.adapter.ModeItemAdapter;
import com.alnovel.android.smoothcam.anim.ToastAnim;
import com.alnovel.android.smoothcam.bean.Communication;
import com.alnovel.android.smoothcam.bean.MoveTimeLapseInfo;
import com.alnovel.android.smoothcam.bean.MyItem;
import com.alnovel.android.smoothcam.bean.RotationView;
import com.alnovel.android.smoothcam.bean.Title;
import com.alnovel.android.smoothcam.cameraapichange.SeparationAPI;
import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.connection.MobileTimeDelayConnection;
import com.alnovel.android.smoothcam.connection.MobileTimeDelayMessige;
import com.alnovel.android.smoothcam.databinding.ActivityCameraBinding;
import com.alnovel.android.smoothcam.fragment.GimbalSleepFragment;
import com.alnovel.android.smoothcam.function.publictool.TimeDelayed;
import com.alnovel.android.smoothcam.protocol.CameraTool;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.services.ProtocolService;
import com.alnovel.android.smoothcam.tool.FileOpration;
import com.alnovel.android.smoothcam.util.RxTimerUtil;
import com.alnovel.android.smoothcam.view.CarouselPicker;
import com.alnovel.android.smoothcam.view.FocusView;
import com.alnovel.android.smoothcam.view.GriddingView;
import com.alnovel.android.smoothcam.view.HintView;
import com.alnovel.android.smoothcam.view.LiveTrackingDialog;
import com.alnovel.android.smoothcam.view.LoadingDialog;
import com.alnovel.android.smoothcam.view.TrackingView;
import com.alnovel.android.smoothcam.view.dialog.PanoDialog;
import com.alnovel.android.smoothcam.vlog.PhotographyFragment;
import com.alnovel.objecttracking.ObjectTracking;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.utils.Size;
import com.ixnono.magicfilter.widget.MagicCameraView;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import utils.sys.ScreenUtil;
import utils.sys.ToastUtil;

@SuppressLint("WrongConstant")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraActivity extends BaseActivity
        implements ObjectTrackingManager.TrackingDataAvilable, SensorEventListener {
    private static final String TAG = "CameraActivity";
    private static Context context;

    public static final String FRAGMENT_TAG_GIMBAL_SLEEP = "GimbalSleepFragment";
    /**
     * The tag is taken from the class name, so renaming PhotographyFragment changes the tag used
     * to look it up.
     */
    public static final String FRAGMENT_TAG_PHOTOGRAPHY = PhotographyFragment.class.getSimpleName();

    private GimbalSleepFragment mGimbalSleepFragment;
    private PhotographyFragment photographyFragment;

    private Handler mHandler;

    public MagicCameraView cameraView;

    private FrameLayout camera2View;
    private boolean isNonePhoneOnDevice;
    private Size size;
    private boolean exitCamera;
    private static final int REQUEST_SELECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_ENABLE_GPS = 3;

    private View manualview;
    private double savedAngle;

    /**
     * These mode fields are static, so their values are shared across instances and outlive this
     * activity. mode == 2 with videoMode == 3 is the combination for which the handler below stops
     * recording on disconnect and tears down the move time-lapse UI.
     */
    public static int cameraMode = 0;

    public static int videoMode = 0;

    public static int mode = 1;

    public static int flashMode;

    private ImageView ivSetting;

    private ImageView ivBatteryPhone;
    private TextView tvCountDown;

    private TextView tvToast;
    private float interval;
    private int delayTime;

    private int balanceType;
    private TextView tvReso;
    private TextView tvShotTime;
    private boolean actionDown; //判断按下还是松开
    private int cameraItem;
    private int itemPosition, cameraSettingPosition;
    private Title cameraSettingTitle;
    private int gridType;
    private int orientation;
    private int colorFilter;
    private boolean faceTracking, trackingStart;
    private boolean beauty;
    private int beautyValue;
    private int expoValue;
    private boolean hdr;
    private TextView tvMemAvailable;
    private float height;
    private float width;

    private boolean isRecording;

    private FrameLayout cameraViewContainer;
    private boolean isCameraSetting, isGimbalItem, isCameraItem;
    private boolean isCountDown;
    private LinearLayout llSetting;
    private ImageView ivModeCamera;
    private ImageView ivModeVideo;
    private RecyclerView rvCamera;
    private RecyclerView rvCameraItem;
    private RecyclerView rvGimbal;
    private RecyclerView rvGimbalItem;
    private RecyclerView rvMode;
    private RecyclerView rvModeItem;
    private CarouselPicker rvmanualab;
    private CarouselPicker rvmanualae;
    private CarouselPicker rvmanualce;
    private CarouselPicker rvmanualsm;
    private CarouselPicker rvmanualwb;
    private ProgressBar progressBar;
    private boolean loaded;

    private RangeSeekBar sbZoom;
    private boolean isContinuousShoot;
    private int continuousShootCount = 0;
    private int parentWidth, parentHeight;


    private CameraAdapter cameraAdapter, cameraItemAdapter, gimbalAdapter, gimbalItemAdapter;
    private ModeItemAdapter itemAdapter;
    private ModeAdapter modeAdapter;
    private List<MyItem> cameraModes, photoModes, videoModes;
    private BroadcastReceiver receiver;
    private TextView tvSettingTitle;

    private ActivityCameraBinding binding;
    private boolean clickable = true;
    private ObjectTracking.TrackingRect rect, rectrecord;
    private boolean getPicture = true, stopTracking = true;
    private boolean canPreview = true;

    private boolean currentBeauty;
    private int currentTime;
    private int totalTime;
    private TrackingView trackingView;

    private boolean onstop;

    private boolean zoomUpStart, zoomDownStart;

    private double currentRoll;
    private boolean inActivity;
    /**
     * OpenCV finishes loading asynchronously, so object tracking can only be set up here. On
     * SUCCESS the tracking manager is initialised with the application context, so it does not
     * hold this activity as its context, and this activity is registered to receive tracking data.
     * Any other status is left to the base callback's default handling.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    Log.i(TAG, "OpenCV loaded successfully");
                    ObjectTrackingManager.getManager().init(CameraActivity.this.getApplicationContext());
                    ObjectTrackingManager.getManager().setDataAvilableInterface(CameraActivity.this);
                }
                break;
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };
    public static boolean vlogMode;
    private boolean isPausedRecord;
    private boolean isInSleepMode;
    private boolean isOpenedFpv;

    /**
     * Volatile so a change made on one thread is seen by others without locking.
     */
    public static volatile boolean isSlowMotion = false;
    private long recordVideoTimer;

    private String mTime, mInterval;
    private RecyclerView mRvTime, mRvInterval;

    public static boolean supports_force_video_4k;

    private double morientation;
    /**
     * Frame callbacks from the camera view. Bitmap callbacks are posted to the UI thread before
     * touching views.
     */
    private MagicCameraView.OnFrameBack frameBack = new MagicCameraView.OnFrameBack() {
        @Override
        public void onBitmap(Bitmap b) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "run: w=" + b.getWidth() + " h=" + b.getHeight());
                    ivAlbumPreview.setImageBitmap(b);
                }
            });
        }

        @Override
        public void onFrame(ByteBuffer byteBuffer, int w, int h) {
            // Frames go to the tracker only while it is not in the background and face tracking or
            // face upload is enabled. This keeps frame processing from running when no one uses
            // it.
            if (!ObjectTrackingManager.isBackGround && (ObjectTrackingManager.getManager().enableFaceTracking || MagicCameraView.enableUploadFace)) {
                ObjectTrackingManager.getManager().frameUpdate(byteBuffer, w, h, isFront());
            }
        }

        @Override
        public void onframebyte(ByteBuffer byteBuffer, int w, int h) {
            ObjectTrackingManager.getManager().frameUpdate(byteBuffer, w, h);
        }

        @Override
        public void onFormatError() {
            runOnUiThread(() -> showResolutionTooHighToast());
        }

        private void showResolutionTooHighToast() {
            ToastUtil.show(context, R.string.video_resolution_too_high);
            handleTake();
        }
    };

    /**
     * Shared holder that call_back fills with the last ack's cmd, result, status and index.
     */
    public static Communication communication;
    private int working_mode;

    private View device_roll_auto_view;
    private View device_roll_manual_view;

    /**
     * Device acknowledgement callback. Only result == 1 carries a valid ack. Any other result
     * reports cmd and status as 0 and still records the result and index.
     */
    private DeviceControl.Device_Call_Back call_back = new DeviceControl.Device_Call_Back() {
        @Override
        public void result(CommProtocolCmd.RotatePointAck ack, int result, CommProtocolCmd.INDEX_NUMBER number) {
            int cmd = 0;
            int status;
            if (result == 1) {
                cmd = ack.cmd;
                status = ack.status;
            } else {
                status = 0;
            }
            // The static field is read once into a local, so a concurrent reset to null cannot
            // slip in between the check and the first use.
            Communication communication = CameraActivity.communication;
            if (communication != null) {
                communication.setCmd(cmd);
                CameraActivity.communication.setResult(result);
                CameraActivity.communication.setStatus(status);
                CameraActivity.communication.setIndex(number.getValue());
            }
            // Interrupting the worker thread wakes it so it can read the values stored in
            // communication just above. A null thread is skipped.
            Thread walk = CameraActivity.walk;
            if (walk != null) {
                walk.interrupt();
            }
        }
    };

    /**
     * Worker thread that call_back interrupts when a device ack arrives.
     */
    public static Thread walk;

    private long send_timer_timstamp = 0L;
    private boolean send_timer_update = false;
    private boolean isPutedVisibilityMap;
    private Timer tracking_timer = null;
    private int tracking_stop_send_last = 0;
    private boolean tracking_stop_send_flag = false;
    private int send_timer_period = 100;
    private TextView tv_time, tv_count_down;
    private TextView tv_u_time;
    private RelativeLayout rl_track;
    private float send_timer_x;
    private float send_timer_y;
    private long lastClick = 0L;

    private HintView hintView;

    /**
     * Posted with a delay to hide the time-lapse hint again.
     */
    private Runnable timeLapseHint = new Runnable() {

        @Override
        public void run() {
            hintView.setVisibility(View.GONE);
        }
    };

    private int flash_mode = 0;

    private int roll;
    private int pitch;

    /**
     * Volatile because the lock state may be read and written from different threads.
     */
    private volatile boolean isAEAFLock = false;

    private LinearLayout statusbar;
    private LinearLayout battery_status;
    private boolean manualstates = false;
    private ImageView mCatchFearInVideoIv;
    private ImageView mPauseRecordVideoIv;
    private TextView mNonePhoneHintTv;
    private long lastTimeMills = 0L;
    private static final int MANUAL_MODE_TYPE_AE = 2;
    private static final int MANUAL_MODE_TYPE_CE = 3;
    private static final int MANUAL_MODE_TYPE_SM = 4;
    private static final int MANUAL_MODE_TYPE_AB = 5;
    private static final int MANUAL_MODE_TYPE_WB = 6;

    private OrientationDetector detector;


    private static final int MOVETIMEPLACE_ADAPTER_TIME = 0;
    private static final int MOVETIMEPLACE_ADAPTER_SPEED = 1;

    public ObservableBoolean moveTimeLapseUIShow = new ObservableBoolean(false);
    public ObservableBoolean moveTimeLapseTimeSetting = new ObservableBoolean(false);
    public ObservableBoolean moveTimeLapseSpeedSetting = new ObservableBoolean(false);

    public ObservableList<MoveTimeLapseInfo> moveTimeLapseList = new ObservableArrayList<>();

    private HashMap<Integer, Integer> visibilityMap = new HashMap<>();

    public SeparationAPI separationAPI;

    private boolean isNotAllowRotation = false;

    /**
     * Cached pool: it creates threads on demand and reuses idle ones, so the number of threads is
     * not capped.
     */
    public ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Cancel and close both just close the move time-lapse dialog.
     */
    private void onMoveTimeLapseCancelClick(View view) {
        moveTimeLapseDialogClose();
    }

    private void onMoveTimeLapseCloseClick(View view) {
        moveTimeLapseDialogClose();
    }

    private int moveposiyion = 0;

    private View timelapseView;
    private RelativeLayout rlContainer;
    private RelativeLayout rlShot;
    private RelativeLayout rlModeSetting;
    private RelativeLayout rlAlbumPreview;
    private RelativeLayout rlBack;
    private RelativeLayout rlCameraHandle;
    private RelativeLayout rlCameraMode;
    private RelativeLayout rlCameraModeS5;
    private RelativeLayout rlCameraSwitch;
    private RelativeLayout rlDeviceSetting;
    private RelativeLayout rlGimbalStatus;
    private RelativeLayout rlPhoneStatus;
    private RelativeLayout rlPictureMode;
    private RelativeLayout rlToast;
    private RelativeLayout rlTrack;
    private RelativeLayout rlZoom;
    private RelativeLayout manual;
    private ImageView ivAlbumPreview;
    private ImageView ivBack;
    private ImageView ivBleConnect;
    private ImageView ivCameraSetting;
    private ImageView ivClose;
    private ImageView ivFace;
    private ImageView ivFaceClose;
    private ImageView ivFlash;
    private ImageView ivGimbalSetting;
    private ImageView ivModeTip;
    private ImageView ivObject;
    private ImageView ivObjectClose;
    private ImageView ivPhotoMode;
    private ImageView ivPhotoTip;
    private ImageView ivPicMode;
    private ImageView ivPicTake;
    private ImageView ivReturnHome;
    private ImageView ivShutter;
    private ImageView ivTrack;
    private ImageView ivTrackBg;
    private ImageView ivTrackSelectBanyuan;
    private ImageView ivTrackSelectBg;
    private ImageView iv_battery2;
    private ImageView iv_yticon;
    private TextView tvWarning;
    private SwitchCompat swCameraMode;
    private FocusView focusView;
    private GriddingView griddingView;
    private LiveTrackingDialog liveTrackingDialog;
    private LoadingDialog tips;
    private AnimationDrawable bleLostAnimation;
    private SharedPreferences preference;
    private SensorManager sm;
    private CommProtocolCmd.appPush appPush;
    private ProtocolService.cmdHandler encoderHandler;
    private ProtocolService.cmdHandler handler;

    private int time_count_down = 0;
    /**
     * IInterval is parsed with Float.valueOf when a time-lapse starts, so it must stay a numeric
     * string or handler case 0 throws.
     */
    private String ITime = "3";
    private String IInterval = "0.5";
    private String RSpeed = "0.1°";

    private static ImageView ivCameraSwitch;

    public int portraitUpsideDown;

    /**
     * The anonymous Handler keeps an implicit reference to this activity. The lint warning about
     * that is suppressed here.
     */
    @SuppressLint("HandlerLeak")
    private Handler hand = new Handler() {
        private void showLockedRotorToast() {
            ToastAnim.toastAnimate(tvToast, getString(R.string.locked_rotor));
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Interval is taken from the current IInterval string, which defaults to
                    // "0.5".
                    Float fly = Float.valueOf(IInterval);

                    takeTimeLapse(fly);
                    // The countdown is derived from the time-lapse segment list. The timer is
                    // started only for a positive total, so an empty list starts no timer.
                    time_count_down = CameraTool.getTotleTime(MobileTimeDelayMessige.getInstance().getList());

                    if (time_count_down > 0) {
                        RxTimerUtil.timer(time_count_down, 8);
                    }
                    isRecording = true;
                    hideControls(false);
                    break;

                case 1:
                    // Ends a move time-lapse. It resets the countdown, empties the list, hides the
                    // UI and detaches the inflated view. timelapseView is nulled so a later
                    // removeView call has nothing stale to remove.
                    time_count_down = 0;
                    String angles = (String) msg.obj;
                    moveTimeLapseList.clear();
                    moveTimeLapseUIShow.set(false);
                    rlContainer.removeView(timelapseView);
                    timelapseView = null;
                    break;

                case 2:
                    // Countdown finished: restore the controls and settings, then show the
                    // tracking row again.
                    time_count_down = 0;
                    hideControls(true);

                    restoration();
                    rl_track.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    // Locked rotor. While recording, it stops through handleTake(). Otherwise it
                    // drops any pending start message (what == 0) so a queued time-lapse never
                    // begins, and returns to videoMode 0.
                    runOnUiThread(() -> showLockedRotorToast());
                    if (isRecording) {
                        handleTake();
                    } else {
                        hand.removeMessages(0);
                        videoMode = 0;
                        ivTrack.setVisibility(View.VISIBLE);
                    }
                    break;

                case 4:
                    // Stops the recording only in move time-lapse recording, that is mode 2 with
                    // videoMode 3 while isRecording.
                    if (mode == 2 && videoMode == 3 && isRecording) {
                        time_count_down = 0;
                        handleTake();
                        ToastAnim.toastAnimate(tvToast, getString(R.string.bluetooth_disconnect_stop_record));
                    }
                    break;

                case 5:
                    // Tears down the move time-lapse setup only while idle, with currentAngle at
                    // 0, in mode 2 with videoMode 3. Otherwise the message is ignored.
                    if (currentAngle == 0 && mode == 2 && videoMode == 3 && !isRecording) {
                        moveTimeLapseList.clear();
                        moveTimeLapseUIShow.set(false);
                        rlContainer.removeView(timelapseView);
                        timelapseView = null;
                        rl_track.setVisibility(View.GONE);
                        videoMode = 0;
                        ivTrack.setVisibility(View.VISIBLE);
                    }
                    break;

                case 6:
                    MobileTimeDelayConnection.getInstance().start(hand);
                    break;

                case 7:
                    // Gimbal disconnected. The BLE link is closed only if a device is present.
                    // Panorama state and preview alpha are reset, and the vlog fragment is told
                    // only when vlogMode is on.
                    if (DeviceManageService.device != null) {
                        DeviceManageService.getService().disconnectBleDevice();
                    }

                    isPanoing = false;
                    ivAlbumPreview.setAlpha(1.0f);
                    ToastAnim.toastAnimate(tvToast, getString(R.string.gimbal_disconnected));
                    if (vlogMode) {
                        photographyFragment.bluetoothDisconnect();
                    }
                    interuptVlog();
                    break;

                case 9:
                    settingVisible();
                    break;
            }
        }

    };

    /**
     * Screen size is captured once, when the field is initialised, and is not refreshed
     * afterwards.
     */
    private int screenWidth = ScreenUtil.getScreenWidth();
    private int screenHeight = ScreenUtil.getScreenHeight();


    private void scanMediaFiles() {
        FileOpration.scanFile(this);
    }

    private void showWriteFailToast() {
        ToastAnim.toastAnimate(tvToast, getString(R.string.tip_write_fail));
    }

    private void showDeviceNotConnectToast() {
        ToastAnim.toastAnimate(tvToast, getString(R.string.device_not_connect));
    }

    private void showDeviceNotConnectTip() {
        ToastAnim.toastAnimate(tvToast, getString(R.string.device_not_connect));
    }

    private void onDeviceRollManualClose(View view) {
        // The view is hidden and also removed from the container, so reopening it has to add it
        // again.
        device_roll_manual_view.setVisibility(View.GONE);
        rlContainer.removeView(device_roll_manual_view);
    }

    private PanoDialog panoDialog;
    private boolean isPanoing = false;
    private int[] panoModes = {5, 8, 9, 10, 16};
    private int[] pano_pitch_degrees;
    private int[] pano_yaw_degrees;

    /**
     * Posted as a timeout during a panorama. When it runs, the device did not answer in time, so
     * the panorama is cancelled.
     */
    private Runnable panoRunnable = new Runnable() {
        @Override
        public void run() {
            ToastAnim.toastAnimate(tvToast, getString(R.string.communication_failure));
            cancelPano();
        }
    };

    private AlertDialog dialog1 = null;
    private int workModeCount = 15;

    private Timer zoom_timer = null;
    private double zoom_timer_val_original = 0.0;
    private double zoom_timer_val = 0.0;
    private double zoom_timer_interval = 2.0;
    private int zoom_value = 0;
    private int zoomtype = 0;

    /**
     * Status 5 unregisters this activity's protocol handler. The removal runs on a separate thread
     * and only when a handler was registered.
     */
    private TimeDelayed.TimeBack timeBack = new TimeDelayed.TimeBack() {
        @Override
        public void arrival_time(int time, int status) {
            runOnUiThread(new Runnable() {
                private void removeProtocolHandler() {
                    ProtocolService.getService().removeCmdHandler(CameraActivity.this.handler);
                }

                @Override
                public void run() {
                    if (status == 5 && CameraActivity.this.handler != null) {
                        new Thread(() -> removeProtocolHandler()).start();
                    }
                }
            });
        }
    };

    public int currentAngle;

    private long lastSwitchCamTime;

    private List<RotationView> animateViews = new ArrayList<>();
    private List<RotationView> rotateViews = new ArrayList<>();
    private List<View> rotationViews = new ArrayList<>();

    private int index_pano_pics;
    private int index_pano_mode;

    private void showLockedRotorMessage() {
        ToastAnim.toastAnimate(tvToast, getString(R.string.locked_rotor));
    }
}
