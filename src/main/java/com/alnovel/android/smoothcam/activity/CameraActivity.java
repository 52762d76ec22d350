/*
 * Runs the camera screen of a handheld-gimbal app. It shows the preview; takes photos, self-timer
 * shots, bursts, videos, slow motion, time-lapse, waypoint-based moving time-lapse and panoramas;
 * and drives the connected gimbal. Gimbal status pushes arrive as EventBus events in getGimInfo,
 * which maps the hardware buttons, zoom dial, sleep state and battery onto the same actions the
 * on-screen controls use, mostly through handleTake. Preview frames go from MagicCameraView
 * through frameBack into ObjectTrackingManager. Its results come back to available(), sendData
 * turns them into offsets between -1000 and 1000, and TrackingTimerTask forwards the newest offset
 * to the gimbal every 100 ms. Timers started through RxTimerUtil return as TimerIntervalEvent and
 * TimerDelayEvent, and the static fields mode, videoMode and cameraMode hold the shooting mode
 * that every one of these paths consults.
 */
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
import android.graphics.Color;
import android.view.ViewGroup;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.alnovel.android.smoothcam.adapter.FilterAdapter;
import com.alnovel.android.smoothcam.bean.CardBean;
import com.alnovel.android.smoothcam.bean.Location;
import com.alnovel.android.smoothcam.fragment.camera.Camera2VideoFragment;
import com.alnovel.android.smoothcam.util.ColorFilterChooser;
import java.util.Calendar;
import java.util.Date;
import utils.sys.DensityUtil;
import android.widget.CompoundButton;
import com.alnovel.android.smoothcam.adapter.HorizontalPickerAdapter;
import com.alnovel.android.smoothcam.bean.Device;
import com.alnovel.android.smoothcam.cameraapichange.Camera1_api;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.vlog.callback.VlogFragmentCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;
import com.alnovel.android.smoothcam.event.PanoramaEvent;
import com.alnovel.android.smoothcam.event.TimeLapseEvent;
import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.ixnono.magicfilter.camera.CameraEngine;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.greenrobot.eventbus.EventBus;
import utils.sys.DateUtil;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.RadioGroup;
import com.alnovel.android.smoothcam.event.FlashEvent;
import com.alnovel.android.smoothcam.function.publictool.Style;
import com.alnovel.android.smoothcam.tool.VedioSizeTool;
import java.util.TimerTask;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import androidx.core.content.ContextCompat;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.event.SelectEvent;
import java.io.File;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import androidx.core.content.res.ResourcesCompat;
import com.alnovel.android.smoothcam.event.BeautyEvent;
import androidx.databinding.DataBindingUtil;
import com.alnovel.android.smoothcam.GimbalApplication;
import com.alnovel.android.smoothcam.adapter.MoveTimeLapseAddAdapter;
import com.alnovel.android.smoothcam.config.CameraManager;
import com.alnovel.android.smoothcam.databinding.LayoutMovetimelapseTipBinding;
import com.alnovel.android.smoothcam.databinding.SimpleOnListChangedCallback;
import com.alnovel.android.smoothcam.thread.Mobile_Time_Lapse_Photography;
import java.util.Arrays;
import com.alnovel.android.smoothcam.config.TimerManager;
import com.alnovel.android.smoothcam.util.StringUtil;
import com.ixnono.magicfilter.filter.helper.MagicFilterFactory;
import com.ixnono.magicfilter.filter.helper.MagicFilterType;
import java.util.Locale;
import utils.io.SDCardUtil;
import android.bluetooth.BluetoothAdapter;
import android.hardware.Sensor;
import android.view.KeyEvent;
import com.alnovel.android.smoothcam.event.BleEvent;
import com.alnovel.android.smoothcam.event.CameraModeEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.alnovel.android.smoothcam.config.LocationManager;
import com.alnovel.android.smoothcam.event.CalibrationEvent;
import com.alnovel.android.smoothcam.event.Camera2Event;
import com.alnovel.android.smoothcam.event.CameraItemEvent;
import com.alnovel.android.smoothcam.fragment.DeviceListFragment;
import utils.sys.AppUtil;
import android.app.ActivityManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import com.alnovel.android.smoothcam.event.PreviewProgressEvent;
import com.alnovel.android.smoothcam.event.SettingGimbalEvent;
import com.alnovel.android.smoothcam.fragment.device.GimbalCalibrationFragment;
import com.alnovel.android.smoothcam.util.BackgroundFaceDetect;
import com.alnovel.android.smoothcam.util.TrackingUtil;
import com.ixnono.magicfilter.event.FocusEvent;
import com.ixnono.magicfilter.event.MagicViewEvent;
import java.text.DecimalFormat;
import org.opencv.android.OpenCVLoader;
import android.hardware.SensorEvent;
import com.alnovel.android.smoothcam.config.VersionManager;
import com.alnovel.android.smoothcam.event.SettingEvent;
import com.alnovel.android.smoothcam.event.TimerDelayEvent;
import com.alnovel.android.smoothcam.event.TimerIntervalEvent;
import android.animation.ObjectAnimator;
import android.view.OrientationEventListener;
import com.alnovel.android.smoothcam.event.StitchEvent;
import com.ixnono.magicfilter.event.SavePicture;
import com.ixnono.magicfilter.event.ZoomEvent;

/**
 * Activity for the whole capture screen. It is the tracker's result listener (available) and an
 * accelerometer listener (onSensorChanged), and after onCreate registers it with EventBus it
 * receives gimbal pushes, timer ticks, focus, zoom, setting and save events. Most user-visible
 * changes go through a few shared methods: handleTake for the shutter, settingVisible for closing
 * panels, and rotate0/rotate90 for switching the layout between portrait and landscape.
 */
@SuppressLint("WrongConstant")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraActivity extends BaseActivity
        implements ObjectTrackingManager.TrackingDataAvilable, SensorEventListener {
    private static final String TAG = "CameraActivity";
    /**
     * Set to this activity in onCreate. It is static so that the static notifySystemToScan can
     * send its broadcast, and that method returns false while it is still null; showText(int) and
     * setToastTvLayoutParam also read it for resources and dp conversion.
     */
    private static Context context;

    /**
     * Tag under which enteredSleepMode puts the sleep overlay into R.id.rl_root and quitSleepMode
     * finds it again; both of those methods spell out the same text literally instead of using
     * this constant.
     */
    public static final String FRAGMENT_TAG_GIMBAL_SLEEP = "GimbalSleepFragment";
    /**
     * Tag used to find, add and remove the vlog fragment, so showPhotographyFragment can reuse an
     * instance the fragment manager still holds and hidePhotographyFragment can remove it.
     */
    public static final String FRAGMENT_TAG_PHOTOGRAPHY = PhotographyFragment.class.getSimpleName();

    private GimbalSleepFragment mGimbalSleepFragment;
    private PhotographyFragment photographyFragment;

    /**
     * Main-thread handler created in onCreate, and only after the camera check passes. It runs
     * delayed UI work such as hiding the settings panel after its slide-out, opening the vlog
     * fragment, and postponing the landscape layout until views have been measured.
     */
    private Handler mHandler;

    /**
     * Preview surface; initView hands it frameBack so frames and bitmaps come back here, and the
     * camera back end in separationAPI is built on top of it.
     */
    public MagicCameraView cameraView;

    /**
     * Container that holds Camera2VideoFragment while slow motion is active; checkMode and
     * checkMode1 switch visibility between it and the classic preview behind separationAPI.
     */
    private FrameLayout camera2View;
    /**
     * True while the gimbal reports no phone clamped on it (set in sleepModeOrNonePhone, which
     * getGimInfo calls for S7 Pro devices). Panorama, time-lapse, slow motion, vlog and the live
     * window refuse to start while it is set, and a Bluetooth loss clears it.
     */
    private boolean isNonePhoneOnDevice;
    /**
     * Preview size last chosen by separationAPI in settingCamera, 100 ms after the camera is set
     * up; setLayoutParams sizes the preview view from it.
     */
    private Size size;
    /**
     * Set by returnHome just before finish(); getGimInfo then ignores further gimbal pushes, so no
     * button action runs against a camera that has been released.
     */
    private boolean exitCamera;
    /**
     * Request codes for startActivityForResult. onActivityResult switches on the literal values 1,
     * 2 and 3, which match these three, and the Bluetooth button passes 2 when asking the system
     * to enable Bluetooth.
     */
    private static final int REQUEST_SELECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_ENABLE_GPS = 3;

    /**
     * Inflated manual-exposure panel while it is open, null after closeManualDialog; rotate0 and
     * rotate90 reposition it only while it is non-null and visible, and manualstates mirrors
     * whether it is open.
     */
    private View manualview;
    /**
     * Orientation last applied to the layout, 0 for portrait or 90 for landscape, written by
     * OrientationDetector when it rotates the UI. It lags behind currentAngle whenever rotation is
     * blocked, which is why isPortrait and the filter list read this field instead.
     */
    private double savedAngle;

    /**
     * Photo sub-mode: 0 single or self-timer shots, 1 panorama, 2 the third photo list.
     * onCameraModeChange and onCameraItemChange keep it in step with cameraItem (0.., 10.., 20..),
     * and isPanoMode tests mode 1 together with cameraMode 1.
     */
    public static int cameraMode = 0;

    /**
     * Video sub-mode read throughout handleTake: 0 normal recording, 1 slow motion through
     * Camera2, 2 time-lapse, 3 moving time-lapse driven by gimbal waypoints. It is static so the
     * protocol handlers and other classes can read it, and initData resets it because statics
     * outlive an activity instance.
     */
    public static int videoMode = 0;

    /**
     * Top-level mode, 1 for photo and 2 for video. initData resets it to 1 on every creation
     * because static fields keep their value from a previous instance of this screen.
     */
    public static int mode = 1;

    /**
     * Last flash mode from a FlashEvent (0 off, 1 on, 2 auto, 3 torch); settingCamera passes it to
     * cameraBackSetting when the rear camera is set up.
     */
    public static int flashMode;

    private ImageView ivSetting;

    private ImageView ivBatteryPhone;
    private TextView tvCountDown;

    private TextView tvToast;
    /**
     * Time-lapse capture interval in seconds from the interval picker of the time-lapse dialog;
     * takeTimeLapse substitutes 0.5 when it is still 0, and the duration estimate divides by it.
     */
    private float interval;
    /**
     * Self-timer length in seconds, set by onCameraItemChange to 0, 2, 5 or 10; handleTake starts
     * the countdown instead of an immediate photo only when it is non-zero.
     */
    private int delayTime;

    /**
     * White-balance index from SelectEvent type 2; settingCamera reapplies it to a newly opened
     * camera when it is greater than 0, and it also selects the value shown in the camera item
     * list.
     */
    private int balanceType;
    private TextView tvReso;
    private TextView tvShotTime;
    private boolean actionDown; //判断按下还是松开
    /**
     * Selected photo item, grouped in tens: below 10 single or self-timer shots, 10 to 19 the
     * three panorama patterns (10, 11, 12), and 20 or 21 items that only show a fixed toast.
     * handleTake and modeSettingVisible branch on these ranges.
     */
    private int cameraItem;
    /**
     * itemPosition is the highlighted row of the photo item list and is restored when the mode
     * panel reopens; cameraSettingPosition is the row opened in the camera settings list, shifted
     * by one for video sub-modes in onSettingChange.
     */
    private int itemPosition, cameraSettingPosition;
    private Title cameraSettingTitle;
    /**
     * Grid overlay shape from the "gridding_status" preference or SelectEvent type 3. 0 means no
     * grid; any greater value is passed to GriddingView.setShape and the grid view is added to the
     * preview container.
     */
    private int gridType;
    /**
     * Front-camera orientation returned by cameraFrontSetting; it is passed to savePicture, handed
     * to the tracking overlay, and checked against 90 and 270 when a front-camera tracking
     * rectangle is chosen.
     */
    private int orientation;
    private int colorFilter;
    /**
     * faceTracking marks face follow chosen from the tracking menu. trackingStart becomes true
     * once an object rectangle is locked in onMagicView, and together with the manager's face flag
     * it decides whether available() forwards results.
     */
    private boolean faceTracking, trackingStart;
    private boolean beauty;
    private int beautyValue;
    private int expoValue;
    private boolean hdr;
    private TextView tvMemAvailable;
    /**
     * Spans of the last drag in object-selection mode, with height holding the X span and width
     * the Y span. onMagicView type 2 locks the rectangle only when both exceed 50 pixels.
     */
    private float height;
    private float width;

    /**
     * True while any recording runs (video, slow motion, time-lapse or moving time-lapse). Many
     * controls show the recording_tip toast instead of acting while it is set, and onPause stops a
     * recording through handleTake.
     */
    private boolean isRecording;

    private FrameLayout cameraViewContainer;
    /**
     * isCameraSetting chooses which side the shared settings panel shows, camera or gimbal.
     * isCameraItem and isGimbalItem record whether that side's second-level list is open, so
     * changeSettingStatus and rotate0 can restore the same level.
     */
    private boolean isCameraSetting, isGimbalItem, isCameraItem;
    /**
     * True while a self-timer countdown runs; a second shutter press cancels it through
     * takePhotoDelay, and onClick ignores every other view while it is set.
     */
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
    /**
     * Becomes true 500 ms after onCreate. Before that, a switch to landscape postpones
     * addRotationViews and rotate90 by 500 ms, because both read view sizes that need a finished
     * layout.
     */
    private boolean loaded;

    private RangeSeekBar sbZoom;
    /**
     * isContinuousShoot is armed after a 2 s shutter hold or by a gimbal long press;
     * continuousShootCount is the number shown on screen and is reset by endedContinuousShoot.
     */
    private boolean isContinuousShoot;
    private int continuousShootCount = 0;
    /**
     * Size of rlContainer, measured in addRotationViews. Both stay 0 until the first landscape
     * rotation; setToastTvLayoutParam swaps them to size the rotated toast area.
     */
    private int parentWidth, parentHeight;


    /**
     * Lists for the settings panel: cameraAdapter and cameraItemAdapter for the camera side,
     * gimbalAdapter and gimbalItemAdapter for the gimbal side. s7OrS5 replaces the gimbal pair on
     * each resume and on each connection change.
     */
    private CameraAdapter cameraAdapter, cameraItemAdapter, gimbalAdapter, gimbalItemAdapter;
    private ModeItemAdapter itemAdapter;
    private ModeAdapter modeAdapter;
    /**
     * Mode lists from CameraConstants for the mode picker: photoModes for the top row (photo,
     * video, vlog), cameraModes for photo sub-modes and videoModes for video sub-modes.
     */
    private List<MyItem> cameraModes, photoModes, videoModes;
    private BroadcastReceiver receiver;
    private TextView tvSettingTitle;

    private ActivityCameraBinding binding;
    /**
     * Cleared for 500 ms by handleClick. The shutter, the camera switch and the gimbal photo
     * button check it, so two triggers within that window produce one action.
     */
    private boolean clickable = true;
    /**
     * rect is the rectangle being dragged out for object tracking; rectrecord is the copy handed
     * to the tracker once locked, and stopTracking clears it.
     */
    private ObjectTracking.TrackingRect rect, rectrecord;
    /**
     * getPicture is false between SavePicture events 1 and 2 while a photo is being saved, and
     * onClick ignores taps then. stopTracking true means a preview drag adjusts exposure; false,
     * set when object tracking is chosen, means a drag selects the target.
     */
    private boolean getPicture = true, stopTracking = true;
    /**
     * Set false by takePhoto and true again by MagicViewEvent 6; until then the album button shows
     * photo_saving_tip instead of opening the gallery.
     */
    private boolean canPreview = true;

    /**
     * Beauty flag captured when a video starts, so the resolution label and the recorder started
     * 20 ms later use the same value even if beauty changes in between.
     */
    private boolean currentBeauty;
    /**
     * Seconds left on the self-timer. While it is above 0, getGimInfo ignores the gimbal's other
     * buttons and handleZoomPush ignores the zoom dial.
     */
    private int currentTime;
    /**
     * Planned time-lapse duration in seconds (picked minutes × 60). The per-second recording tick
     * shows totalTime minus the elapsed seconds as a countdown.
     */
    private int totalTime;
    private TrackingView trackingView;

    /**
     * True between onStop and onResume; handed to separationAPI.setPreviewSize whenever the
     * preview size is applied.
     */
    private boolean onstop;

    /**
     * Whether a repeating zoom timer runs for the gimbal's zoom-down or zoom-up button, so a held
     * button starts one 40 ms interval and its release cancels that interval.
     */
    private boolean zoomUpStart, zoomDownStart;

    /**
     * Gimbal roll trim read from user parameter 0x01/0x04, kept in tenths of a degree: the roll
     * panels show currentRoll / 10, so a stored 12 is shown as 1.2°.
     */
    private double currentRoll;
    /**
     * True between onResume and onPause. getGimInfo updates icons and reacts to buttons only while
     * it is set, and the orientation detector rotates the UI only then.
     */
    private boolean inActivity;
    /**
     * Used when the packaged OpenCV fails to initialise and the async loader runs. On success it
     * initialises the tracking manager and registers this activity for results, as the synchronous
     * path in onCreate does; any other status goes to the base callback.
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
    /**
     * True while the vlog PhotographyFragment covers the screen. Gimbal buttons are then forwarded
     * to that fragment, photo/video switching is refused, and back closes the fragment instead of
     * the screen.
     */
    public static boolean vlogMode;
    /**
     * Whether the current video is paused through pauseOrResumeRecordVideo; takeVideo clears it
     * and resets the pause icon when the recording stops.
     */
    private boolean isPausedRecord;
    /**
     * Whether the gimbal has reported its sleep working mode; it keeps the sleep fragment from
     * being added again on every push of the same state.
     */
    private boolean isInSleepMode;
    /**
     * FPV flag from the last push; setWorkingMode selects the FPV row and icon when it is set,
     * ahead of the working mode.
     */
    private boolean isOpenedFpv;

    /**
     * True while recording goes through Camera2VideoFragment. It is volatile because zoom handlers
     * on protocol threads read it through allowZoomByGimbal, and setFlashMode uses it to forward
     * flash changes to that fragment.
     */
    public static volatile boolean isSlowMotion = false;
    /**
     * Seconds recorded so far, updated by each TimerIntervalEvent of mode 1. Pausing needs at
     * least 1, and both time-lapse countdowns subtract it from their totals.
     */
    private long recordVideoTimer;

    /**
     * Values picked on the time-lapse dialog: mTime is the duration in minutes or the free-run
     * text, mInterval the capture interval. mRvTime and mRvInterval are the two pickers, which
     * initTimeLapseRV tells apart by identity.
     */
    private String mTime, mInterval;
    private RecyclerView mRvTime, mRvInterval;

    /**
     * Set in onCreate when the device reports enough memory and the rear camera supports 4K; it is
     * static so other screens can read it.
     */
    public static boolean supports_force_video_4k;

    /**
     * Phone tilt in degrees with one decimal, from onSensorChanged. The auto roll panel shows it
     * and subtracts it from the current trim when the user confirms.
     */
    private double morientation;
    /**
     * Callbacks from MagicCameraView. onBitmap and onFormatError post to the UI thread before
     * touching views, while onFrame and onframebyte pass the buffers straight to the tracker on
     * the calling thread.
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
            // Frames reach the tracker only while it is in the foreground and only when face
            // tracking or face upload is enabled; isFront() tells it whether the image comes from
            // the front camera.
            if (!ObjectTrackingManager.isBackGround && (ObjectTrackingManager.getManager().enableFaceTracking || MagicCameraView.enableUploadFace)) {
                ObjectTrackingManager.getManager().frameUpdate(byteBuffer, w, h, isFront());
            }
        }

        @Override
        public void onframebyte(ByteBuffer byteBuffer, int w, int h) {
            // Unlike onFrame, this forwards every buffer without checking the background or enable
            // flags.
            ObjectTrackingManager.getManager().frameUpdate(byteBuffer, w, h);
        }

        @Override
        public void onFormatError() {
            runOnUiThread(() -> showResolutionTooHighToast());
        }

        private void showResolutionTooHighToast() {
            ToastUtil.show(context, R.string.video_resolution_too_high);
            // handleTake runs the shutter action for the current mode again; during a normal video
            // recording that stops the recording whose format was rejected.
            handleTake();
        }
    };

    /**
     * Shared result slot that call_back fills for a thread waiting on walk; it is static so that
     * thread can read it without holding this activity.
     */
    public static Communication communication;
    /**
     * Gimbal working mode from the last push. 0, 1 and 2 select the all-lock, half-lock and 0rso
     * icons, and setWorkingMode maps them to list rows 2, 1 and 0.
     */
    private int working_mode;

    private View device_roll_auto_view;
    private View device_roll_manual_view;

    /**
     * Registered with DeviceControl in onCreate. For a valid ack (result 1) it copies the ack's
     * cmd and status; for any other result both stay 0. It then interrupts walk so a thread
     * sleeping on the reply wakes and reads communication.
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
            Communication communication = CameraActivity.communication;
            if (communication != null) {
                communication.setCmd(cmd);
                CameraActivity.communication.setResult(result);
                CameraActivity.communication.setStatus(status);
                CameraActivity.communication.setIndex(number.getValue());
            }
            // The static field is read into a local once, so the null check and the interrupt act
            // on the same thread object.
            Thread walk = CameraActivity.walk;
            if (walk != null) {
                walk.interrupt();
            }
        }
    };

    /**
     * Thread that waits for a device reply; call_back interrupts it to signal that communication
     * has been filled in.
     */
    public static Thread walk;

    /**
     * Rate-limited tracking output: sendData stores the newest offset in send_timer_x and
     * send_timer_y and sets send_timer_update; TrackingTimerTask consumes it every
     * send_timer_period ms; the timestamp is only logged to show how long a value waited.
     */
    private long send_timer_timstamp = 0L;
    private boolean send_timer_update = false;
    private boolean isPutedVisibilityMap;
    private Timer tracking_timer = null;
    /**
     * tracking_stop_send_flag lets available() send the zero rectangle once when tracking becomes
     * inactive; it is cleared whenever tracking produces a frame again. tracking_stop_send_last
     * records 3 at that moment.
     */
    private int tracking_stop_send_last = 0;
    private boolean tracking_stop_send_flag = false;
    /**
     * Period of TrackingTimerTask in ms, so at most 10 tracking updates per second reach the
     * gimbal.
     */
    private int send_timer_period = 100;
    private TextView tv_time, tv_count_down;
    private TextView tv_u_time;
    private RelativeLayout rl_track;
    private float send_timer_x;
    private float send_timer_y;
    /**
     * Time of the last accepted onClick; clicks within 500 ms of it are dropped before any other
     * check.
     */
    private long lastClick = 0L;

    private HintView hintView;

    /**
     * Hides the time-lapse hint 2 s after takeTimeLapse. takeTimeLapse removes a pending copy
     * first, so repeated starts restart the 2 s delay.
     */
    private Runnable timeLapseHint = new Runnable() {

        @Override
        public void run() {
            hintView.setVisibility(View.GONE);
        }
    };

    /**
     * Flash state cycled by the flash button in the UA2 style: 0 → 1 → 2 → 0.
     */
    private int flash_mode = 0;

    private int roll;
    private int pitch;

    /**
     * True after an AE/AF lock (FocusEvent 0); the next click only cancels the lock. It is
     * volatile because it is read from event callbacks as well as the UI thread.
     */
    private volatile boolean isAEAFLock = false;

    private LinearLayout statusbar;
    private LinearLayout battery_status;
    private boolean manualstates = false;
    private ImageView mCatchFearInVideoIv;
    private ImageView mPauseRecordVideoIv;
    private TextView mNonePhoneHintTv;
    private long lastTimeMills = 0L;
    /**
     * Types for initManual: 2 exposure, 3 ISO, 4 scene mode, 5 anti-banding, 6 white balance.
     * initManual and its page listener switch on the same numbers.
     */
    private static final int MANUAL_MODE_TYPE_AE = 2;
    private static final int MANUAL_MODE_TYPE_CE = 3;
    private static final int MANUAL_MODE_TYPE_SM = 4;
    private static final int MANUAL_MODE_TYPE_AB = 5;
    private static final int MANUAL_MODE_TYPE_WB = 6;

    /**
     * Orientation listener created and enabled in onCreate, re-created in onResume if it is
     * missing, and disabled in onDestroy.
     */
    private OrientationDetector detector;


    private static final int MOVETIMEPLACE_ADAPTER_TIME = 0;
    private static final int MOVETIMEPLACE_ADAPTER_SPEED = 1;

    /**
     * Bound by the moving time-lapse layout through binding.setView(this). moveTimeLapseUIShow
     * switches to the second page after Next; the other two show the per-waypoint time editor and
     * the speed editor.
     */
    public ObservableBoolean moveTimeLapseUIShow = new ObservableBoolean(false);
    public ObservableBoolean moveTimeLapseTimeSetting = new ObservableBoolean(false);
    public ObservableBoolean moveTimeLapseSpeedSetting = new ObservableBoolean(false);

    /**
     * One entry per waypoint added in the moving time-lapse dialog. The list callback in
     * showMoveTimeLapseDialog moves the two carousels to the selected entry's time and speed
     * whenever the list changes.
     */
    public ObservableList<MoveTimeLapseInfo> moveTimeLapseList = new ObservableArrayList<>();

    /**
     * View id → visibility of rlContainer's children, recorded by the first hideRlContainerView;
     * showRlContainerView brings back the views that were visible then.
     */
    private HashMap<Integer, Integer> visibilityMap = new HashMap<>();

    /**
     * Camera back end. initData creates a Camera1_api for cameraView; settingCamera and isFront
     * create one again if it is still null.
     */
    public SeparationAPI separationAPI;

    /**
     * Set by the vlog fragment; while true, the orientation detector leaves the UI rotation
     * unchanged.
     */
    private boolean isNotAllowRotation = false;

    /**
     * Cached pool for background work such as deleting panorama temp files, sending a gimbal
     * parameter and focus view angle updates; onDestroy shuts it down.
     */
    public ExecutorService executorService = Executors.newCachedThreadPool();

    private void onMoveTimeLapseCancelClick(View view) {
        moveTimeLapseDialogClose();
    }

    private void onMoveTimeLapseCloseClick(View view) {
        moveTimeLapseDialogClose();
    }

    /**
     * Index of the waypoint the time picker edits; set when a waypoint is clicked and to the new
     * entry's index when a waypoint is added.
     */
    private int moveposiyion = 0;

    /**
     * Root of the open time-lapse or moving time-lapse dialog, null when none is open.
     * timelapseVisible treats a non-null value as an open panel, which makes taps on other
     * controls stop early.
     */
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
    /**
     * Default shared preferences, assigned in onCreate after initView and initData; they hold
     * grid, flash, scene, panorama picture size and the panorama tip flag.
     */
    private SharedPreferences preference;
    private SensorManager sm;
    /**
     * Latest gimbal push, null until the first one arrives. addMoveTimeLapseLocation copies it
     * into the previous waypoint, and takePano reads its overload flag.
     */
    private CommProtocolCmd.appPush appPush;
    /**
     * encoderHandler handles command 37 (zoom dial data) for devices named GP9…; handler handles
     * command 23 progress pushes during panoramas and moving time-lapse.
     */
    private ProtocolService.cmdHandler encoderHandler;
    private ProtocolService.cmdHandler handler;

    /**
     * Total duration of the moving time-lapse in milliseconds (the countdown divides it by 1000);
     * 0 when none runs.
     */
    private int time_count_down = 0;
    /**
     * Defaults for the moving time-lapse; IInterval is the capture interval in seconds as text and
     * is parsed when the run starts and when the length estimate is shown.
     */
    private String ITime = "3";
    private String IInterval = "0.5";
    private String RSpeed = "0.1°";

    private static ImageView ivCameraSwitch;

    /**
     * Recording orientation for an upside-down portrait (270) or reversed landscape (180) phone,
     * set by the orientation detector, otherwise 0; takeVideo uses it instead of its own
     * orientation when it is above 0.
     */
    public int portraitUpsideDown;

    /**
     * Main-thread message hub for the moving time-lapse thread and for connection events. Codes: 0
     * start recording, 1 reset the setup, 2 recording finished, 3 locked rotor, 4 stop on
     * Bluetooth loss, 5 abort the setup, 6 start the delay connection, 7 disconnect cleanup, 9
     * close open panels.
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
                    // The interval text is parsed here, e.g. "2" gives 2.0 s between frames, and
                    // recording starts with it.
                    Float fly = Float.valueOf(IInterval);

                    takeTimeLapse(fly);
                    // Total run time in ms from the waypoint list; a one-shot RxTimerUtil timer of
                    // mode 8 ends the recording in onTimerDelay when it elapses.
                    time_count_down = CameraTool.getTotleTime(MobileTimeDelayMessige.getInstance().getList());

                    if (time_count_down > 0) {
                        RxTimerUtil.timer(time_count_down, 8);
                    }
                    isRecording = true;
                    hideControls(false);
                    break;

                // Resets the setup dialog state: waypoints cleared, second page hidden, dialog
                // removed.
                case 1:
                    time_count_down = 0;
                    String angles = (String) msg.obj;
                    moveTimeLapseList.clear();
                    moveTimeLapseUIShow.set(false);
                    rlContainer.removeView(timelapseView);
                    timelapseView = null;
                    break;

                // Recording finished: the countdown is cleared, controls return, and restoration()
                // starts the movement thread again with no waypoints.
                case 2:
                    time_count_down = 0;
                    hideControls(true);

                    restoration();
                    rl_track.setVisibility(View.VISIBLE);
                    break;

                // Locked rotor: stops a running recording through handleTake; otherwise drops a
                // pending start (message 0) and returns to normal video.
                case 3:
                    runOnUiThread(() -> showLockedRotorToast());
                    if (isRecording) {
                        handleTake();
                    } else {
                        hand.removeMessages(0);
                        videoMode = 0;
                        ivTrack.setVisibility(View.VISIBLE);
                    }
                    break;

                // Only a moving time-lapse that is recording is stopped when Bluetooth drops.
                case 4:
                    if (mode == 2 && videoMode == 3 && isRecording) {
                        time_count_down = 0;
                        handleTake();
                        ToastAnim.toastAnimate(tvToast, getString(R.string.bluetooth_disconnect_stop_record));
                    }
                    break;

                // Aborts the setup only while the phone is portrait, moving time-lapse is selected
                // and nothing records.
                case 5:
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

                // Connection lost: disconnects a stored device, ends the panorama state, and stops
                // a vlog recording.
                case 7:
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
     * Screen size at construction; onCreate later subtracts the status bar from screenHeight, and
     * the landscape offsets in addRotationViews and initView are computed from these.
     */
    private int screenWidth = ScreenUtil.getScreenWidth();
    private int screenHeight = ScreenUtil.getScreenHeight();


    /**
     * Run on a new thread from onStop, so new media become visible to other apps.
     */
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

    /**
     * Close button of the manual roll panel; removing it also lets onClick react again, since
     * clicks are ignored while it is visible.
     */
    private void onDeviceRollManualClose(View view) {
        device_roll_manual_view.setVisibility(View.GONE);
        rlContainer.removeView(device_roll_manual_view);
    }

    /**
     * panoDialog is the panorama tip overlay. isPanoing is true from the first panorama point
     * until cancelPano or the last point, and blocks most other input meanwhile.
     */
    private PanoDialog panoDialog;
    private boolean isPanoing = false;
    /**
     * Number of photos per panorama pattern, indexed by index_pano_mode: 0 the 180° sweep, 1 the
     * 330° sweep, 2 the grid, 3 and 4 the S7 portrait sweeps.
     */
    private int[] panoModes = {5, 8, 9, 10, 16};
    /**
     * Target angles for each panorama point, chosen in handleTake. Pitch stays null for the
     * sweeps, and takePano then sends a pitch of 0.
     */
    private int[] pano_pitch_degrees;
    private int[] pano_yaw_degrees;

    /**
     * Watchdog for takePano: posted 2 s ahead of the blocking panoramaStart call and removed when
     * it returns, so a call that takes longer than 2 s shows communication_failure and cancels the
     * panorama.
     */
    private Runnable panoRunnable = new Runnable() {
        @Override
        public void run() {
            ToastAnim.toastAnimate(tvToast, getString(R.string.communication_failure));
            cancelPano();
        }
    };

    /**
     * Stitch failure dialog; handleTake dismisses it before a new panorama starts.
     */
    private AlertDialog dialog1 = null;
    /**
     * Pushes left before mad-dog mode is left once the gimbal is out of working mode 2; it is
     * reset to 15 after a successful exit.
     */
    private int workModeCount = 15;

    /**
     * Smooth zoom for the gimbal dial: zoom_timer_val_original is the target and zoom_timer_val
     * the applied value, both within 0..299. ZoomTimerTask moves the applied value by at most
     * zoom_timer_interval (2) per 30 ms tick and calls setZoom with value / 3.
     */
    private Timer zoom_timer = null;
    private double zoom_timer_val_original = 0.0;
    private double zoom_timer_val = 0.0;
    private double zoom_timer_interval = 2.0;
    /**
     * Raw dial position from the last push or encoder frame; each new reading is compared with it
     * to get a step. zoomtype is not read in this class.
     */
    private int zoom_value = 0;
    private int zoomtype = 0;

    /**
     * Callback for TimeDelayed timers. Status 5 is the 5 s timer takePano starts after each point;
     * when it fires, the command 23 handler is removed on a new thread, so a panorama point that
     * never finishes stops feeding pushes.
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

    /**
     * Phone orientation bucket from OrientationDetector, 0 portrait or 90 landscape; for tilts
     * between the buckets it keeps its last value.
     */
    public int currentAngle;

    /**
     * Time of the last accepted camera switch; switchCamera drops calls within 500 ms of it.
     */
    private long lastSwitchCamTime;

    /**
     * animateViews are animated to their stored angle in landscape and back to 0 in portrait.
     * rotateViews get rotation and translation set at once. rotationViews only marks that
     * addRotationViews has run, by containing rlShot.
     */
    private List<RotationView> animateViews = new ArrayList<>();
    private List<RotationView> rotateViews = new ArrayList<>();
    private List<View> rotationViews = new ArrayList<>();

    /**
     * index_pano_pics counts panorama points commanded so far and is 0 when idle; index_pano_mode
     * selects the entry in panoModes.
     */
    private int index_pano_pics;
    private int index_pano_mode;

    private void showLockedRotorMessage() {
        ToastAnim.toastAnimate(tvToast, getString(R.string.locked_rotor));
    }


    public @interface Visibility {
    }


    private void hideTimeLapseUI(View view) {
        moveTimeLapseUIShow.set(false);
    }


    private void toggleTimeLapseSpeedSetting(View view) {
        moveTimeLapseSpeedSetting.set(!moveTimeLapseSpeedSetting.get());
    }


    /**
     * 云台、设备处于跟焦模式时，提示用户不支持
     *
     * @param s
     */
    private void TrackingUnsupportTips(String s) {
        // Restores the tracking button to its closed look before showing why the mode is refused.
        ivTrack.setRotation(0);
        ivTrack.setImageResource(R.drawable.following);
        ivTrack.setVisibility(View.VISIBLE);
        ToastAnim.toastAnimate(tvToast, s);
    }


    /**
     * Removes the command 23 handler; takeMovingTimeLapse calls it just before adding the handler
     * again, so it is registered once.
     */
    private void unregisterCmdHandler() {
        ProtocolService.getService().removeCmdHandler(handler);
    }


    /**
     * Builds the landscape placements from measured view sizes, so it needs a finished layout.
     * Each call appends new entries, which is why the detector checks rotationViews before calling
     * it again once loading is done.
     */
    private void addRotationViews() {
        // a, b and c place the phone status bar after rotation: a is half of screen width plus the
        // bar height, b half the bar height, c that half minus half the home button height.
        int a = (screenWidth + rlPhoneStatus.getHeight()) / 2;
        int b = rlPhoneStatus.getHeight() / 2;
        int c = b - ivReturnHome.getHeight() / 2;
        int d = DensityUtil.dp2px(this, 184);
        int e = DensityUtil.dp2px(this, 56);
        parentHeight = rlContainer.getHeight();
        // A fixed height of 1280 replaces the measured one on one device model.
        if (Build.MODEL.equals("Redmi 3S")) {
            parentHeight = 1280;
        }
        parentWidth = rlContainer.getWidth();
        //云台状态布局
        rotateViews.add(new RotationView(rlGimbalStatus, screenWidth - DensityUtil.dp2px(this, 50), 0, 90));
        //手机状态布局
        rotateViews.add(new RotationView(rlPhoneStatus, screenWidth / 2 - b - DensityUtil.dp2px(this, 16) + c, screenHeight - DensityUtil.dp2px(this, 116) - a, 90));
        //拍摄或拍照布局
        rotateViews.add(new RotationView(rlCameraHandle, 0, -parentHeight + d, 180));
        //底部tab栏
        rotateViews.add(new RotationView(llSetting, 0, parentHeight - e, 180));
        // Marks that the placements have been built; the orientation detector checks for rlShot
        // here.
        rotationViews.add(rlShot);
        rotationViews.add(rlZoom);
        //提示布局
        rotateViews.add(new RotationView(hintView, 90));
        //拍摄布局
        rotateViews.add(new RotationView(rlShot, -(parentWidth - rlShot.getHeight() - 36) / 2, -(parentHeight - rlShot.getHeight() - DensityUtil.dp2px(this, 144)) / 2, 90));
        //跟随布局
        rotateViews.add(new RotationView(rlTrack, parentWidth - DensityUtil.dp2px(this, 20), 0, 90));
        //缩放布局,90表示逆时针旋转90度，-90表示顺时针旋转90度
        //此处缩放布局-(parentWidth - rlShot.getHeight())/2表示从左边起，scaleutilview距离左边的距离
        //其中rlShot.getHeight()表示scaleutilview的宽度。这是默认横向逆时针旋转90度的状态
        rotateViews.add(new RotationView(rlZoom, -(parentWidth - rlShot.getHeight()) / 2, -(parentHeight - DensityUtil.dp2px(this, 400)) / 2, 90));
        // tv_count_down stays hidden until a time-lapse tick shows it.
        tv_count_down.setVisibility(View.GONE);
    }


    /**
     * 判断是否允许通过云台缩放
     *
     * @return
     */
    private boolean allowZoomByGimbal() {
        // Slow motion runs on Camera2, which the gimbal zoom paths do not drive.
        return !isSlowMotion;
    }



    /**
     * Leaving slow motion (videoMode 1 to another mode) removes the Camera2 fragment and hides its
     * container; entering it releases the classic camera and puts the fragment in the container.
     * It reads videoMode before the caller changes it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void checkMode(int mode) {
        if (CameraActivity.videoMode == 1 && mode != 1) {//此处不是拍摄慢动作，那么开启oldcamera
            getSupportFragmentManager().beginTransaction().remove(Camera2VideoFragment.newInstance()).commit();
            isSlowMotion = false;
            camera2View.setVisibility(View.GONE);
        } else if (CameraActivity.videoMode != 1 && mode == 1) {
            separationAPI.setVisibility(View.GONE);
            separationAPI.releaseCamera(true);
            camera2View.setVisibility(View.VISIBLE);
            isSlowMotion = true;
            getSupportFragmentManager().beginTransaction()
                    .replace(camera2View.getId(), Camera2VideoFragment.newInstance()).commit();
        }
    }


    /**
     * Restores slow motion when video mode is entered while videoMode is already 1.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void checkMode1() {
        if (videoMode == 1) {
            isSlowMotion = true;
            separationAPI.setVisibility(View.GONE);
            camera2View.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .replace(camera2View.getId(), Camera2VideoFragment.newInstance()).commit();
        }
    }


    /**
     * 显示/隐藏rightmenu动画
     *
     * @param visibility
     */
    private void animateSetting(final @Visibility int visibility) {
        // Nothing happens when the panel already has the requested visibility, so repeated calls
        // do not restart the animation.
        if (visibility == rlDeviceSetting.getVisibility()) {
            return;
        } else {
            // Showing: the panel starts off screen (above it in portrait, shifted by its width in
            // landscape) and slides to 0.
            if (visibility == View.VISIBLE) {
                llSetting.setBackgroundColor(Color.parseColor("#b3000000"));
                if (isPortrait()) {
                    rlDeviceSetting.setTranslationY(-rlDeviceSetting.getHeight());
                } else {
                    rlDeviceSetting.setTranslationY(rlDeviceSetting.getWidth());
                }
                rlDeviceSetting.animate().translationY(0);
                rlDeviceSetting.setVisibility(visibility);
            } else {
                // Hiding: icons and background reset, the panel slides out 56 dp beyond its size,
                // and 200 ms later, after the slide, it gets the final visibility and its lists
                // return to the top level.
                ivCameraSetting.setImageResource(R.drawable.icon_camerasetting);
                ivGimbalSetting.setImageResource(R.drawable.camera_gimbal_normal);
                llSetting.setBackgroundResource(R.drawable.bg_gradient_1);
                if (isPortrait()) {
                    rlDeviceSetting.setTranslationY(0);
                    rlDeviceSetting.animate().translationY(-rlDeviceSetting.getHeight() - DensityUtil.dp2px(this, 56));
                } else {
                    rlDeviceSetting.setTranslationY(0);
                    rlDeviceSetting.animate().translationY(rlDeviceSetting.getWidth() + DensityUtil.dp2px(this, 56));
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlDeviceSetting.setVisibility(visibility);
                        hideIvBackNoAnimation();
                    }
                }, 200);
            }
        }
    }



    /**
     * Ends an AE/AF lock from a click or FocusEvent 2 and hides the focus indicator.
     */
    private void cancelAEAFLock() {
        focusView.setVisibility(View.GONE);
        separationAPI.cancelLock();
        isAEAFLock = false;
    }



    /**
     * Stops the 1 s interval, removes the countdown text from the layout and from animateViews so
     * later rotations leave it alone, and clears the countdown state.
     */
    private void cancelCountDown() {
        RxTimerUtil.cancelInterval();
        animateViews.remove(tvCountDown);
        cameraViewContainer.removeView(tvCountDown);
        isCountDown = false;
        currentTime = 0;
        Log.i("countdown", "canceled");
    }


    /**
     * Aborts a panorama: restores controls and exposure/focus, deletes temp pictures on the
     * executor only if some were taken, and tells the gimbal to stop rotating.
     */
    private void cancelPano() {
        hideControls(true);
        isPanoing = false;
        ivAlbumPreview.setAlpha(1f);
        separationAPI.cancelLock();
        if (index_pano_pics != 0) {
            executorService.execute(() -> deletePanoTempFiles());
            index_pano_pics = 0;
        }
        DeviceControl.setDeviceStatus(CommProtocolCmd.CMD_TO_DEVICE.CMD_ROTATE_POINTS_STOP, CommProtocolCmd.INDEX_NUMBER.INDEX_ONE);
    }


    /**
     * Charging takes priority; otherwise the level picks an icon by thresholds, e.g. 75 gives the
     * 80 icon and 9 the empty icon.
     */
    private void changeDeviceBattery(CommProtocolCmd.appPush push) {
        if (push.battery_charging == 1) {
            iv_battery2.setImageDrawable(getResources().getDrawable(R.drawable.icon_gimbal_battery_charge));
        } else {
            if (push.battery_level >= 90) {
                iv_battery2.setImageDrawable(getResources().getDrawable(R.drawable.icon_gimbal_battery_100));
            } else if (push.battery_level >= 70) {
                iv_battery2.setImageDrawable(getResources().getDrawable(R.drawable.icon_gimbal_battery_80));
            } else if (push.battery_level >= 50) {
                iv_battery2.setImageDrawable(getResources().getDrawable(R.drawable.icon_gimbal_battery_60));
            } else if (push.battery_level >= 30) {
                iv_battery2.setImageDrawable(getResources().getDrawable(R.drawable.icon_gimbal_battery_40));
            } else if (push.battery_level >= 10) {
                iv_battery2.setImageDrawable(getResources().getDrawable(R.drawable.icon_gimbal_battery_20));
            } else {
                iv_battery2.setImageDrawable(getResources().getDrawable(R.drawable.icon_gimbal_battery_0));
            }
        }
    }


    /**
     * FPV has its own icon; otherwise working_mode 0, 1 and 2 select all-lock, half-lock and 0rso,
     * and other values leave the icon as it is.
     */
    private void changeFollowModeIcon(CommProtocolCmd.appPush push) {
        if (push.isOpenedFPV) {
            iv_yticon.setImageResource(R.drawable.icon_follow_fpv_unclickable);
        } else {
            switch (working_mode) {
                case 0:
                    iv_yticon.setImageResource(R.drawable.icon_follow_all_lock_unclickable);
                    break;
                case 1:
                    iv_yticon.setImageResource(R.drawable.icon_follow_half_lock_unclickable);
                    break;
                case 2:
                    iv_yticon.setImageResource(R.drawable.icon_follow_0rso_lock_unclickable);
                    break;
            }
        }
    }


    /**
     * Opens the shared settings panel for the side in isCameraSetting. The first two lists belong
     * to the other side and are hidden. isClickedGimbal, which callers pass as "item level was
     * open", chooses between this side's item list with a back button and its top list. Nothing
     * happens while the panel is already shown.
     */
    private void changeSettingStatus(boolean isClickedGimbal, String tips) {
        ViewGroup viewGroup1 = isCameraSetting ? rvGimbal : rvCamera;
        ViewGroup viewGroup2 = isCameraSetting ? rvGimbalItem : rvCameraItem;
        ViewGroup viewGroup3 = isCameraSetting ? rvCamera : rvGimbal;
        ViewGroup viewGroup4 = isCameraSetting ? rvCameraItem : rvGimbalItem;
        ImageView imageView = isCameraSetting ? ivCameraSetting : ivGimbalSetting;
        int id = isCameraSetting ? R.drawable.icon_sleceted_camerseting : R.drawable.icon_sleceted_gimbal;
        // Rebuilds the camera list first, because its rows depend on the current mode.
        updateCameraSettingView();
        if (rlDeviceSetting.getVisibility() == View.GONE || rlDeviceSetting.getVisibility() == View.INVISIBLE) {
            setWorkingMode();
            viewGroup1.setVisibility(View.GONE);
            viewGroup2.setVisibility(View.GONE);

            if (isClickedGimbal) {
                ivBack.setVisibility(View.VISIBLE);
                viewGroup4.setVisibility(View.VISIBLE);

            } else {
                ivBack.setVisibility(View.GONE);
                viewGroup3.setVisibility(View.VISIBLE);
            }

            llSetting.setBackgroundColor(Color.parseColor("#b3000000"));
            animateSetting(View.VISIBLE);
            tvSettingTitle.setText(tips);

            // In portrait the Bluetooth icon is hidden under the open panel.
            if (currentAngle == 0) {
                ivBleConnect.setVisibility(View.GONE);
            }
            rlPhoneStatus.setVisibility(View.GONE);

            //设置为相机设置
            imageView.setImageResource(id);
        }
    }



    /**
     * Resets the filter selection shared with the filter list and removes the filter from the
     * preview.
     */
    private void closeFilters() {
        ColorFilterChooser.currentFilterPosition = 0;
        FilterAdapter.selectPosition = 0;
        cameraView.closeFilters();
    }


    /**
     * 关闭手动拍摄界面弹窗
     */
    private void closeManualDialog() {
        // Acts only while the panel exists and is visible.
        if (manualview != null && manualview.getVisibility() == View.VISIBLE) {
            manualstates = false;
            manual.removeView(manualview);
            manualview = null;
        }
    }


    /**
     * Takes one screen-grab photo per call, rate-limited by lastTimeMills, so a held shutter or
     * gimbal long press gives a steady burst; the counter text is then like 07 for the seventh
     * shot.
     */
    private void continuousShoot() {
        isContinuousShoot = true;
        if (binding.tvContinuousShootCount.getVisibility() != View.VISIBLE)
            binding.tvContinuousShootCount.setVisibility(View.VISIBLE);
        //拍照间隔为500ms
        if (System.currentTimeMillis() - lastTimeMills >= 500) {
            continuousShootCount++;
            binding.tvContinuousShootCount.setText(String.format("%02d", continuousShootCount));//格式化为两位数
            lastTimeMills = System.currentTimeMillis();
            // Closes any open panel before the shot so it is not captured in the screen grab.
            settingVisible();
            //截屏
            separationAPI.savePictureByScreen(orientation, currentAngle, 1);
        }
    }


    /**
     * Builds and shows a two-column speed picker inside viewGroup: whole degrees 0..359 and tenths
     * 0.0..0.9, so "12" with "0.3" reads as 12.3. Its selection listener is empty.
     */
    private OptionsPickerView createSpeedPicker(ViewGroup viewGroup) {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

            }
        }).setLayoutRes(R.layout.pickerview_custom_speed, new CustomListener() {
            @Override
            public void customLayout(View v) {

            }
        }).setDecorView(viewGroup)
                .setTextColorCenter(Color.WHITE)
                .setTextColorOut(0xff565656)
                .setBgColor(0x7d000000)
                .setContentTextSize(10)
                .isDialog(false)
                .build();
        List<CardBean> options1 = new ArrayList<>();
        List<List<String>> options2 = new ArrayList<>();

        // Each whole-degree row gets its own list of ten tenths.
        for (int i = 0; i < 360; i++) {
            CardBean cardBean = new CardBean(String.valueOf(i));
            List<String> list = new ArrayList<>();
            for (int j = 0; j < 10; j++) {
                list.add("0." + j);
            }
            options2.add(list);
            options1.add(cardBean);
        }
        pvOptions.setPicker(options1, options2);
        pvOptions.setKeyBackCancelable(false);
        pvOptions.show();
        return pvOptions;
    }



    /**
     * 时间选择器
     */
    private TimePickerView createTimePicker(ViewGroup viewGroup) {
        // Hour/minute/second picker shown inside viewGroup for the dwell time of the selected
        // waypoint. Changing it marks that waypoint as having its own duration; a change to
        // 00:00:00 is ignored.
        TimePickerView pvTime;
        Calendar calendar = Calendar.getInstance();
        // Year, month and day 0 with a zero time, so the wheels start at 00:00:00.
        calendar.set(0, 0, 0, 0, 0, 0);
        TimePickerBuilder timePickerBuilder;
        timePickerBuilder = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

            }
        });
        timePickerBuilder.setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                int hour = date.getHours();
                int min = date.getMinutes();
                int second = date.getSeconds();
                if ((hour == 0 && min == 0 && second == 0)) {
                } else {
                    List<Location> list = MobileTimeDelayMessige.getInstance().getList();
                    // Writes only when moveposiyion is a valid index into the waypoint list.
                    if (list != null && list.size() > moveposiyion) {
                        Location location = list.get(moveposiyion);
                        location.setAdvanced_setup(true);//控制跳过点需要时长配置
                        location.setH(hour);
                        location.setM(min);
                        location.setS(second);
                    }
                }
            }
        });
        timePickerBuilder.setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
            @Override
            public void customLayout(View v) {

            }
        });
        //年月日时分秒 的显示与否
        timePickerBuilder.setType(new boolean[]{false, false, false, true, true, true});
        timePickerBuilder.setLabel("", "", "", "h", "m", "s");
        timePickerBuilder.setDate(calendar);
        // 设置布局显示的位置
        timePickerBuilder.setDecorView(viewGroup);
        // Cyclic wheels wrap from the last value back to 0.
        timePickerBuilder.isCyclic(true);
        timePickerBuilder.setTextColorCenter(Color.WHITE);
        timePickerBuilder.setTextColorOut(0xff565656);
        timePickerBuilder.setBgColor(0x7d000000);
        timePickerBuilder.setContentTextSize(10);
        pvTime = timePickerBuilder.build();
        pvTime.setKeyBackCancelable(false);
        pvTime.show();
        return pvTime;
    }



    /**
     * Closes the settings panel if open and returns true, so callers treat the click as consumed.
     */
    private boolean deviceSettingVisible() {
        if (rlDeviceSetting.getVisibility() == View.VISIBLE) {
            llSetting.setBackgroundResource(R.drawable.bg_gradient_1);
            animateSetting(View.GONE);
            rlPhoneStatus.setVisibility(View.VISIBLE);
            ivBleConnect.setVisibility(View.VISIBLE);

            return true;
        }
        return false;
    }


    private void dismissConnectDialog() {
        if (tips != null) {
            tips.dismiss();
        }
    }


    /**
     * 使能目标检测以及跟踪
     */
    private void enableObjectTracking() {
        //注册回调
        ObjectTrackingManager.getManager().setDataAvilableInterface(this);
        //打开自定义Gl，进行OpenGl与JNI交互
        MagicCameraView.enableObjectTracking = true;
    }



    private void endedContinuousShoot() {
        isContinuousShoot = false;
        binding.tvContinuousShootCount.setVisibility(View.GONE);
        continuousShootCount = 0;
    }


    /**
     * Shows the sleep overlay, reusing a fragment the manager still holds under the tag, stops a
     * running panorama and hides the camera controls.
     */
    private void enteredSleepMode() {
        // 进入低功耗模式
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("GimbalSleepFragment");
        if (fragment == null)
            mGimbalSleepFragment = new GimbalSleepFragment(this);
        else
            mGimbalSleepFragment = (GimbalSleepFragment) fragment;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.rl_root, mGimbalSleepFragment, "GimbalSleepFragment");
        transaction.commit();

        // 如果全景正在拍摄，则停止全景
        if (isPanoing) {
            cancelPano();
        }
        // The first call also records the controls' visibility so quitSleepMode can restore it.
        hideRlContainerView();
    }


    /**
     * Example: three whole items scrolled past gives middle position 5.
     */
    private int getMiddlePosition(RecyclerView rv) {
        //左右各两个空格设置为透明，因此中间位置为scrollPosition + 2
        return getScrollPosition(rv) + 2;
    }


    /**
     * Scroll offset divided by one item's width, truncated; e.g. 250 px with 100 px items gives 2.
     */
    private int getScrollPosition(RecyclerView view) {
        return (int) ((double) view.computeHorizontalScrollOffset() / HorizontalPickerAdapter.getItemStdWidth());
    }


    /**
     * Shutter action for the current mode. In photo mode cameraItem picks a single shot, a
     * self-timer, or panorama preparation; in video mode videoMode picks normal video, slow
     * motion, or stopping a time-lapse or moving time-lapse. It first closes menus and blocks
     * clicks for 500 ms.
     */
    private void handleTake() {
        rlModeSetting.setVisibility(View.GONE);
        ivBleConnect.setVisibility(View.VISIBLE);
        rlTrack.setVisibility(View.VISIBLE);
        ivModeTip.setRotation(0);
        ivPhotoTip.setRotation(0);
        animateSetting(View.GONE);
        handleClick();
        if (mode == 1) {
            if (cameraItem < 10) {
                // normal / delayed photo
                if (delayTime == 0) {
                    // 1 is the normal picture mode passed through to savePicture.
                    takePhoto(1);
                } else {
                    takePhotoDelay();
                }
            } else if (cameraItem < 20) {
                // panorama
                if (isNonePhoneOnDevice) {
                    // Panorama needs the phone on the gimbal, the rear camera and no colour
                    // filter.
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
                // Clears the previous pattern and any stitch failure dialog.
                pano_yaw_degrees = null;
                pano_pitch_degrees = null;
                if (dialog1 != null) {
                    dialog1.dismiss();
                    dialog1 = null;
                }
                if (panoDialog.getVisibility() == View.VISIBLE) {
                    panoDialog.setVisibility(View.GONE);
                }
                // Pattern per item, with separate arrays for S7 and S7 Pro: 10 the 180° sweep, 11
                // the 330° sweep, 12 the grid with pitch angles.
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
                // Old temp pictures are removed and exposure/focus locked. The shots start when a
                // FocusEvent of type 1 reaches onFocusEvent, which sets isPanoing and calls
                // takePano.
                CameraConstants.deletePanoTempFiles(this, CameraConstants.getPanoTempFiles());
                separationAPI.setAEAFLock();
            } else if (cameraItem < 30 && (cameraItem == 20 || cameraItem == 21)) {
                // Items 20 and 21 only show a fixed toast text.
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
                    // The shutter only stops a running time-lapse; it is started from the setup
                    // dialog.
                    if (isRecording) {
                        stopTimeLapse();
                        hideControls(true);
                    }
                    rlShot.setVisibility(View.GONE);
                    break;
                case 3:
                    // Message 2 is removed first so a single finish reaches hand.
                    if (isRecording) {
                        stopMoveTimeLapse();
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


    /**
     * Connects the vlog fragment to this activity: face rectangles go through available(); smart
     * follow toggles tracking and the overlay; lost faces and photos send a zero rectangle so the
     * gimbal stops following.
     */
    private void handleVlogFragmentCallback() {
        photographyFragment.setPhotographyFrgCallback(new VlogFragmentCallback() {
            @Override
            public void availableTrackFace(ObjectTracking.TrackingRect rect) {
                CameraActivity.this.available(rect, 0);
            }

            @Override
            public void closeSmartFollow() {
                tracking_stop_send_flag = true;
                trackingView.setVisibility(View.GONE);
            }

            @Override
            public void openSmartFollow() {
                // Face follow needs Lollipop and either landscape or an S7/S7 Pro; otherwise the
                // tracking button resets with a tip.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
                // 34 is the picture mode for vlog shots.
                CameraActivity.this.takePhoto(34);
                tracking_stop_send_flag = true;
                CameraActivity.this.sendData(new ObjectTracking.TrackingRect(0, 0, 0, 0));
            }
        });
    }


    /**
     * Two zoom inputs from one push. The zoom buttons start a 40 ms repeating timer (modes 3 and 4
     * reach onTimerInterval, which steps the zoom) and stop it on release. The dial position is
     * smoothed through ZoomTimerTask; devices named GP9… use encoderHandler for the dial instead.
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
        // The dial part is skipped during a panorama or self-timer; the buttons above still work.
        if (!isPanoing && currentTime <= 0) {
            Log.d("CameraActivity", "timer_test handleZoomPush app_push.option_zoom = " + push.option_zoom
                    + "allowZoomByGimbal() = " + allowZoomByGimbal()
                    + "CameraConstants.isS7pro = " + CameraConstants.isS7pro
                    + "app_push.zoom_value = " + push.zoom_value);
            if (allowZoomByGimbal() && (Device.getDevice() == null || Device.getDevice().getName() == null
                    || !Device.getDevice().getName().startsWith("GP9"))) {
                // ignore jumps larger than 50 between two pushes
                int diff = push.zoom_value - zoom_value;
                // Example: last 100 and a push of 110 give a step of 10; a push of 200 then gives
                // 90, over the limit, so the step is 0 though zoom_value still becomes 200 and the
                // next step is measured from there.
                if (Math.abs(diff) <= 50) {
                    step = diff;
                }
                // keep the zoom target within 0..299
                zoom_timer_val_original += step;
                if (zoom_timer_val_original > 299) {
                    zoom_timer_val_original = 299;
                } else if (zoom_timer_val_original < 0) {
                    zoom_timer_val_original = 0;
                }
                // One timer at a time: it cancels itself and becomes null when it reaches the
                // target, and a later step starts a new one.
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
     * Hides every child of rlContainer except the preview container. Visibility is recorded only
     * on the first call; later calls keep that first snapshot.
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


    /**
     * Orientation 1 is LinearLayoutManager.VERTICAL.
     */
    private void initGimbalSetting() {
        initRV(rvGimbal, 1, gimbalAdapter);
        initRV(rvGimbalItem, 1, gimbalItemAdapter);
    }


    private void initCameraSetting() {
        initRV(rvCamera, 1, cameraAdapter);
        initRV(rvCameraItem, 1, cameraItemAdapter);
    }


    /**
     * Resets the static modes, wires the zoom bar and the photo/video switch, builds the mode
     * lists, and creates the camera back end last.
     */
    private void initData() {
        vlogMode = false;
        mode = 1;
        videoMode = 0;
        sbZoom.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Zoom from the bar applies only when the user moves it (onZoom's setValue calls
                // back too), while it is visible and outside vlog mode, and the 2000 ms timer is
                // restarted on every change.
                if (isFromUser && sbZoom.getVisibility() == View.VISIBLE && !vlogMode) {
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
        // -1, 0 and 1 select the top-level, photo and video mode lists.
        photoModes = CameraConstants.getCameraModes(this, -1);
        cameraModes = CameraConstants.getCameraModes(this, 0);
        videoModes = CameraConstants.getCameraModes(this, 1);
        itemAdapter = new ModeItemAdapter(this, CameraConstants.getCameraItems(this, 0));
        initRV(rvModeItem, 0, itemAdapter);
        modeAdapter = new ModeAdapter(this, cameraModes);
        modeAdapter.setSelect(0);
        initRV(rvMode, 0, modeAdapter);
        // Photo/video switch of the non-S7 layout. During a panorama, or when the tap only closed
        // an open panel, the switch flips back and the mode stays.
        swCameraMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("CameraActivity", "swCameraMode");
                panoDialog.setVisibility(View.GONE);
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
        // Needs cameraView from initView, which onCreate runs first.
        separationAPI = new Camera1_api(this, cameraView);
    }


    /**
     * Returns the closed panel to its top-level list; unlike hideIvBack it does not rebuild the
     * camera list.
     */
    private void hideIvBackNoAnimation() {
        ivBack.setVisibility(View.GONE);
        if (isCameraSetting) {
            rvCamera.setVisibility(View.VISIBLE);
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


    /**
     * Back button of the panel: slides the item list out to the right and the top list back in.
     */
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
        // In slow motion the tracking button stays hidden.
        if (!isSlowMotion) {
            ivTrack.setVisibility(View.VISIBLE);
        }
    }


    /**
     * show=true makes the mode, picture-mode, camera-switch and album controls visible and false
     * hides them. It posts to the UI thread, so background callers can use it. S7/S7 Pro use
     * rlCameraMode, other models rlCameraModeS5.
     */
    private void hideControls(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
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


    /**
     * Creates the command 23 handler once. While recording, each push reports time left in ms,
     * posted as TimeLapseEvent type 1 in seconds. State 3 is failure and state 2 success of the
     * current move, posted as PanoramaEvent in photo mode or TimeLapseEvent in video mode; on
     * success the handler also removes itself on a new thread. Every push is answered.
     */
    private void initHandler() {
        if (handler == null) {
            handler = new ProtocolService.cmdHandler(23, 0) {

                private void removeSelfHandler() {
                    ProtocolService.getService().removeCmdHandler(CameraActivity.this.handler);
                }
                @Override
                public int handler(CommProtocol.cmdFrame cmd) {
                    CommProtocolCmd.RotatePointPush push = new CommProtocolCmd.RotatePointPush(cmd.body);
                    if(isRecording){
                        int timeLeft = push.time_left;
                        EventBus.getDefault().post(new TimeLapseEvent(1,timeLeft/1000));
                    }
                    switch (push.state){
                        case 3:
                            if(CameraActivity.mode == 1){
                                EventBus.getDefault().post(new PanoramaEvent(false));
                            }else if(CameraActivity.mode == 2){
                                EventBus.getDefault().post(new TimeLapseEvent(0,false));
                            }
                            break;
                        case 2:
                            if(CameraActivity.mode == 1){
                                EventBus.getDefault().post(new PanoramaEvent(true));
                            }else if(CameraActivity.mode == 2){
                                EventBus.getDefault().post(new TimeLapseEvent(0,true));
                            }
                            new Thread(()->{removeSelfHandler();}).start();
                            break;
                    }

                    //响应协议头
                    CommProtocol.cmdFrame res = new CommProtocol.cmdFrame();
                    // Reply frame: cmd_type 1, same command id 23, sender and receiver swapped, no
                    // body.
                    res.body = null;
                    res.cmd_type = 1;
                    res.cmd_id = 23;
                    res.id_receiver = cmd.id_sender;
                    res.id_sender = cmd.id_receiver;
                    ProtocolService.getService().sendCmd(res);
                    return 0;
                }
            };
        }
    }


    /**
     * Fills one manual carousel from list, highlights the entry equal (ignoring case) to the
     * engine's current value, and applies the chosen entry when the page changes. isManualMode is
     * one of the MANUAL_MODE_TYPE values 2..6.
     */
    private void initManual(final List<String> list, CarouselPicker carouselPicker, int isManualMode){
        Log.i("CameraActivity", "initManual: " + list);
        List<CarouselPicker.TextItem> textItems = new ArrayList<>();
        List<CarouselPicker.TextItem> mItems;
        for (String s : list) {
            textItems.add(new CarouselPicker.TextItem(s, 5));
        }
        CarouselPicker.CarouselViewAdapter carouselViewAdapter = new CarouselPicker.CarouselViewAdapter(this, textItems, 0);
        carouselPicker.setAdapter(carouselViewAdapter);
        mItems = carouselViewAdapter.getList();
        String defaultItem = "";
        switch (isManualMode) {
            case 2:
                defaultItem = CameraEngine.getCurrentExpo() + "";
                break;
            case 3:
                defaultItem = CameraEngine.getCurrentISO();
                break;
            case 4:
                defaultItem = CameraEngine.getSceneMode();

                break;
            case 5:
                defaultItem = CameraEngine.getAntibanding();
                break;
            case 6:
                defaultItem = CameraEngine.getCurrentWB();
                break;
        }
        // If nothing matches, no entry is highlighted and the carousel stays at its first page.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equalsIgnoreCase(defaultItem)) {
                carouselPicker.setCurrentItem(i);
                CarouselPicker.TextItem textItem = mItems.get(i);
                TextView textView = textItem.getTextView();
                if (textView != null) {
                    textView.setTextColor(getResources().getColor(R.color.blue));
                }
            }
        }

        // Copied so the listener keeps the type of this call.
        int item = isManualMode;
        // Old listeners are removed, since the same carousel can be filled again.
        carouselPicker.clearOnPageChangeListeners();
        carouselPicker.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageSelected(int i) {
                Log.i("CameraActivity", "onPageSelected: " + i);
                // 取消所有之前选中的文字颜色
                for (int j = 0; j < mItems.size(); j++) {
                    CarouselPicker.TextItem item1 = mItems.get(j);
                    item1.getTextView().setTextColor(getResources().getColor(R.color.white));
                    if (j == i) {
                        mItems.get(i).getTextView().setTextColor(getResources().getColor(R.color.blue));
                    }
                }
                // Pages beyond the list are ignored after the colours are updated.
                if(i >= list.size()){
                    return;
                }
                switch (item) {
                    case 2:
                        // Exposure entries are integer text, parsed before being applied.
                        separationAPI.handleExpo(Integer.parseInt(list.get(i)));
                        break;
                    case 3:
                        CameraEngine.setISO(list.get(i));
                        break;
                    case 4:
                        CameraEngine.setSceneMode(list.get(i));
                        break;
                    case 5:
                        CameraEngine.setAntibanding(list.get(i));
                        break;
                    case 6:
                        CameraEngine.setWB(list.get(i));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    /**
     * Fills a moving time-lapse carousel: type 0 dwell time starting at index 2, type 1 rotation
     * speed starting at index 5. A new selection stores the index, not the text, into the selected
     * waypoint and into MobileTimeDelayMessige.
     */
    private void initMoveTimeLapseRV(List<String> list, CarouselPicker carouselPicker, int type){
        List<CarouselPicker.TextItem> textItems = new ArrayList<>();
        List<CarouselPicker.TextItem> mItems;
        int currentPosition = 0;
        for (String s : list) {
            textItems.add(new CarouselPicker.TextItem(s,4));
        }
        CarouselPicker.CarouselViewAdapter carouselViewAdapter = new CarouselPicker.CarouselViewAdapter(this, textItems, 0);
        carouselPicker.setAdapter(carouselViewAdapter);
        mItems = carouselViewAdapter.getList();
        if(type == 0){
            carouselPicker.setCurrentItem(2);
            currentPosition = 2;
            mItems.get(currentPosition).getTextView().setTextColor(getResources().getColor(R.color.blue));
        }else if(type == 1){
            carouselPicker.setCurrentItem(5);
            currentPosition = 5;
            mItems.get(currentPosition).getTextView().setTextColor(getResources().getColor(R.color.blue));
        }
        carouselPicker.clearOnPageChangeListeners();
        carouselPicker.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.i("CameraActivity", "onPageSelected: " + i);
                // 取消所有之前选中的文字颜色
                for (int j = 0; j < mItems.size(); j++) {
                    CarouselPicker.TextItem item = mItems.get(j);
                    item.getTextView().setTextColor(getResources().getColor(R.color.gray_line));
                    if (j == i) {
                        mItems.get(i).getTextView().setTextColor(getResources().getColor(R.color.blue));
                    }
                }
                // Only the first selected waypoint changes; e.g. picking index 3 on the speed list
                // gives it speed 3.
                if(type == 0 || type == 1){
                    for(int j = 0; j < moveTimeLapseList.size(); j++){
                        if(moveTimeLapseList.get(j).getSelect()){
                            if(type == 0){
                                moveTimeLapseList.get(j).setTime(i);
                                MobileTimeDelayMessige.getInstance().setTime(j,i);
                            }else if(type == 1){
                                moveTimeLapseList.get(j).setSpeed(i);
                                MobileTimeDelayMessige.getInstance().setSpeed(j,i);
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    /**
     * horization is the LinearLayoutManager orientation: 0 horizontal, 1 vertical.
     */
    private void initRV(RecyclerView recyclerView, int horization, RecyclerView.Adapter adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(horization);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Same as initRV but laid out from the end (reverseLayout true).
     */
    private void initReverseRV(RecyclerView recyclerView, int vertical, RecyclerView.Adapter adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, vertical, true));
        recyclerView.setAdapter(adapter);
    }


    /**
     * Horizontal picker whose middle item is the choice. When scrolling stops the middle position
     * is clamped to the list, the item highlighted, and its text stored in mInterval, mTime (and
     * totalTime) or IInterval depending on which picker this is; then the time label is updated.
     */
    private void initTimeLapseRV(final RecyclerView recyclerView, final List<String> list) {
        recyclerView.setLayoutManager(new LinearLayoutManager(CameraActivity.this,
                LinearLayoutManager.HORIZONTAL, false));
        final HorizontalPickerAdapter adapter = new HorizontalPickerAdapter(list, CameraActivity.this);
        recyclerView.setAdapter(adapter);
        // 默认滚动到第 2 项并高亮第 4 项
        recyclerView.scrollToPosition(2);
        adapter.highlightItem(4);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Adapter positions are offset by 4 from list indexes, so middle 4 is item 0.
                    // Example: scroll position 5 gives middle 7 and item 3.
                    int position = getMiddlePosition(recyclerView);
                    int scrollPosition = getScrollPosition(recyclerView);
                    int text;
                    // Before the first item: snap back to item 0.
                    if (position < 4) {
                        adapter.highlightItem(4);
                        text = 0;
                        recyclerView.scrollToPosition(6);
                    } else if (position > list.size() + 3) {
                        // Past the last item: clamp to index list.size() - 1.
                        position = list.size() + 3;
                        adapter.highlightItem(position);
                        text = list.size() - 1;
                        recyclerView.scrollToPosition(list.size() - 1 + 2);
                    } else {
                        adapter.highlightItem(position);
                        text = position - 4;
                        recyclerView.scrollToPosition(scrollPosition);
                    }
                    // Pickers are told apart by identity; the one that is neither mRvInterval nor
                    // mRvTime is the moving time-lapse interval picker.
                    if (recyclerView.equals(mRvInterval)) {
                        mInterval = list.get(text);
                    } else if (recyclerView.equals(mRvTime)) {
                        // Minutes to seconds, e.g. "5" gives 300; the free entry does not parse
                        // and leaves totalTime as it was.
                        mTime = list.get(text);
                        try {
                            totalTime = Integer.valueOf(mTime) * 60;
                        } catch (Exception e) {
                        }
                    } else {
                        // Estimated video length: run time divided by the interval and by 30, e.g.
                        // 600 at 2 s gives 10.
                        IInterval = list.get(text);
                        double totalTime = CameraTool.getTotleTime(MobileTimeDelayMessige.getInstance().getList());
                        double videoTime = totalTime / Float.valueOf(IInterval) / 30.0;
                        String timeText = CameraTool.getTimeTex(videoTime);
                        tv_u_time.setText(timeText);
                    }

                    // For a fixed duration the estimate is minutes × 2 / interval, e.g. 10 minutes
                    // at 0.5 s gives 40; "1/2", a missing or an unparsable interval count as 0.5.
                    if (mTime != null && !mTime.equals(getString(R.string.free))) {
                        try {
                            if (mInterval == null || mInterval.equals("1/2")) {
                                interval = 0.5f;
                            } else {
                                interval = Float.parseFloat(mInterval);
                            }
                        } catch (Exception e) {
                            interval = 0.5f;
                        }
                        String data = mTime;
                        Pattern p = Pattern.compile("[^0-9]");
                        Matcher m = p.matcher(data);
                        // Non-digits are stripped before parsing the minutes.
                        int time = new BigDecimal(Integer.parseInt(m.replaceAll("").trim()) * 2 / interval).intValue();
                        Log.d("CameraActivity", "onScrollStateChanged: " + totalTime);
                        if (recyclerView.equals(mRvInterval) || recyclerView.equals(mRvTime)) {
                            // At least 1 is shown.
                            tv_time.setText(DateUtil.secondsToHour(time > 0 ? time : 1));
                        }
                    }else {
                        if (recyclerView.equals(mRvInterval) || recyclerView.equals(mRvTime)) {
                            tv_time.setText(R.string.time_unlimit);
                        }
                    }
                }
            }
        });
    }


  /**
   * True for photo mode with the panorama sub-mode; also used to keep work mode 1 when tracking
   * stops.
   */
  public static boolean isPanoMode() {
    return mode == 1 && cameraMode == 1;
  }


  /**
   * Binds view fields from the data binding or findViewById, creates the camera settings adapters,
   * registers views for rotation, adds the focus and tracking overlays, and starts the
   * tracking-preview poll thread. It runs in onCreate before preference and separationAPI exist.
   */
  private void initView() {
    rvMode = binding.rvMode;
    rvModeItem = binding.rvModeItem;

    ivFlash = binding.ivFlash;
    // In the UA2 style the flash button cycles 0 → 1 → 2 → 0; flash is reset to 0 before the new
    // mode, and a FlashEvent updates the icon.
    if (Style.style == Style.styles.UA2) {
      ivFlash.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (flash_mode != 0) {
            flash_mode = flash_mode == 1 ? 2 : 0;
          } else {
            flash_mode = 1;
          }
          CameraEngine.setFlash(0);
          CameraEngine.setFlash(flash_mode);
          EventBus.getDefault().post(new FlashEvent(flash_mode));
        }
      });
    }

    ivBatteryPhone = binding.ivBatteryPhone;
    ivBleConnect = binding.ivBleConnect;
    ivReturnHome = binding.ivReturnHome;
    ivFace = binding.ivFace;
    ivObject = binding.ivObject;
    ivClose = binding.ivClose;
    ivTrack = binding.ivTrack;
    ivTrackBg = binding.ivTrackBg;
    ivTrackSelectBg = binding.ivTrackSelectBg;
    ivTrackSelectBanyuan = binding.ivTrackSelectBanyuan;
    ivFaceClose = binding.ivFaceClose;
    ivObjectClose = binding.ivObjectClose;
    ivGimbalSetting = binding.ivGimbalSetting;
    ivCameraSetting = binding.ivCameraSetting;
    ivPicTake = binding.ivTakePicture;
    ivPicMode = binding.ivPictureMode;
    ivModeTip = binding.ivCameraModeTip;
    ivPhotoMode = binding.ivPhotoMode;
    ivPhotoTip = binding.ivPhotoModeTip;
    hintView = binding.hv;

    ivShutter = binding.ivShutter;
    ivSetting = binding.ivSetting;
    ivCameraSwitch = binding.ivCameraSwitch;
    ivAlbumPreview = binding.ivAlbumPreview;
    rlDeviceSetting = binding.rlDeviceSetting;
    rlBack = binding.rlBack;
    ivBack = binding.ivBack;
    tvSettingTitle = binding.tvSettingTitle;
    cameraSettingTitle = new Title(tvSettingTitle);
    rvCamera = binding.rvCamera;
    rvCameraItem = binding.rvCameraItem;
    rvGimbal = binding.rvGimbal;
    rvGimbalItem = binding.rvGimbalItem;
    panoDialog = binding.panoDialog;
    // Item settings for the row in cameraSettingPosition; row 0 carries the colour filter, others
    // the balance type.
    cameraAdapter = new CameraAdapter(this, CameraConstants.getCameraSettings(this));
    cameraItemAdapter = new CameraAdapter(this, CameraConstants.getCameraItemSettings(this,
        cameraSettingPosition, cameraSettingPosition == 0 ? colorFilter : balanceType, beauty, cameraSettingTitle));
    initCameraSetting();
    progressBar = binding.progressBar;
    rlShot = binding.rlShot;
    rlTrack = binding.rlTrack;
    // Track button scaled to 75% around a pivot at its bottom edge.
    rlTrack.setPivotX(rlBack.getWidth());
    rlTrack.setPivotY(rlTrack.getHeight());
    rlTrack.setScaleX(0.75f);
    rlTrack.setScaleY(0.75f);
    rlZoom = binding.rlSeekbar;
    rlContainer = binding.rlContainer;
    rlPhoneStatus = binding.rlPhoneStatus;
    rlGimbalStatus = binding.rlGimbalStatus;
    rlCameraHandle = binding.rlCameraHandle;
    rlModeSetting = binding.rlModeSetting;
    rlCameraMode = binding.rlCameraMode;
    rlCameraModeS5 = binding.rlCameraModeS5;
    rlPictureMode = binding.rlPictureMode;
    rlCameraSwitch = binding.rlCameraSwitch;
    rlAlbumPreview = binding.rlAlbumPreview;
    ivModeCamera = binding.ivModeCamera;
    ivModeVideo = binding.ivModeVideo;
    tvToast = binding.tvToast;
    rlToast = binding.rlToast;
    tvWarning = binding.tvWarning;
    tvShotTime = binding.tvShotTime;
    tvMemAvailable = binding.tvMemAvailable;
    tvReso = binding.tvReso;
    tv_count_down = findViewById(R.id.tv_count_down);
    manual = findViewById(R.id.manual_relativelayout);
    llSetting = binding.llSetting;
    cameraView = binding.glsurfaceviewCamera;
    camera2View = binding.camera2Container;
    cameraViewContainer = binding.container;
    sbZoom = binding.sbZoom;
    swCameraMode = binding.swCameraMode;
    liveTrackingDialog = binding.liveTrackingDialog;
    rotateViews.add(new RotationView(tvWarning, screenWidth / 2 - DensityUtil.dp2px(this, 48),
        screenHeight / 2 - DensityUtil.dp2px(this, 98), 90));
    // These icons rotate to 270 in landscape.
    animateViews.add(new RotationView(ivReturnHome, 270));
    animateViews.add(new RotationView(ivCameraSetting, 270));
    animateViews.add(new RotationView(ivGimbalSetting, 270));
    animateViews.add(new RotationView(ivSetting, 270));
    animateViews.add(new RotationView(ivCameraSwitch, 270));
    animateViews.add(new RotationView(ivAlbumPreview, 270));
    animateViews.add(new RotationView(ivModeCamera, 270));
    animateViews.add(new RotationView(ivModeVideo, 270));
    animateViews.add(new RotationView(ivPicMode, 270));
    animateViews.add(new RotationView(panoDialog, 90));
    rotateViews.add(new RotationView(rlDeviceSetting, 90));
    rotateViews.add(new RotationView(panoDialog, 90));
    // Focus and tracking overlays sit above the preview; the grid view is added later, only when a
    // grid type is set.
    focusView = new FocusView(this);
    cameraViewContainer.addView(focusView);

    trackingView = new TrackingView(this);
    cameraViewContainer.addView(trackingView);
    griddingView = new GriddingView(this);


    rl_track = findViewById(R.id.rl_track);
    statusbar = findViewById(R.id.status_bar);

    iv_battery2 = findViewById(R.id.iv_battery2);
    iv_yticon = findViewById(R.id.iv_flash2);

    battery_status = findViewById(R.id.battery_status);

    cameraView.setFrameback(frameBack);

    mCatchFearInVideoIv = findViewById(R.id.iv_catch_fear);
    mPauseRecordVideoIv = findViewById(R.id.iv_record_pause);

    liveTrackingDialog.setLiveTrackingCallback(new LiveTrackingDialog.LiveTrackingCallback() {
      @Override
      public void closeTrack() {
        ivBleConnect.setVisibility(View.VISIBLE);
      }
    });
    longClickShutterListener();

    ImageView testImageView = findViewById(R.id.imageView_test);

    // GP9 devices report the zoom dial through command 37.
    if (Device.getDevice() != null && Device.getDevice().getName() != null
        && Device.getDevice().getName().startsWith("GP9")) {
      initEncoderHandler();
    }

    // Registers the encoder handler off the UI thread, waits 2 s, then starts the loop below.
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (Device.getDevice() != null && Device.getDevice().getName() != null
            && Device.getDevice().getName().startsWith("GP9")) {
          ProtocolService.getService().addCmdHandler(encoderHandler);
        }
        Log.d("dtest", "image_test start");
        try {
          Thread.sleep(2000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // Keeps polling the tracking bitmap and shows it in the test image view until the screen
        // is destroyed
        while (!isDestroyed()) {
          Bitmap bitmap1 = ObjectTrackingManager.getManager().getBitmap();
          final Bitmap bitmap = bitmap1;
          if (bitmap == null) {
            Log.d("dtest", "image_test image not update.");
          } else {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                testImageView.setImageBitmap(bitmap);
                Log.d("dtest", "image_test process");
              }
            });
          }
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

      }
    }).start();

  }


  private void interuptVlog() {
    if (photographyFragment != null && photographyFragment.isShooting) {
      photographyFragment.stopRecord(true);
    }
  }


  /**
   * Opens the default camera, reads and writes its parameters, and releases it; any exception
   * means unusable, and onCreate then finishes.
   */
  private boolean isCameraUseable() {
    boolean canUse = true;
    Camera mCamera = null;
    try {
      mCamera = Camera.open();
      Camera.Parameters mParameters = mCamera.getParameters();
      mCamera.setParameters(mParameters);
    } catch (Exception e) {
      canUse = false;
    }
    if (mCamera != null) {
      mCamera.release();
    }
    return canUse;
  }


  private boolean isPortrait() {
    return savedAngle == 0;
  }


  /**
   * Shutter touch handling: holding 2 s arms burst mode, after which each move event takes a burst
   * shot, and lifting ends it. Moving over 20 px before the 2 s cancels arming. Returning false
   * leaves every touch to the view's other handlers.
   */
  @SuppressLint("ClickableViewAccessibility")
  private void longClickShutterListener() {
    binding.rlTakePicture.setOnTouchListener(new View.OnTouchListener() {
      float downX = 0f;
      float downY = 0f;
      Timer timer = null;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            timer = new Timer();
            timer.schedule(new TimerTask() {
              @Override
              public void run() {
                isContinuousShoot = true;
              }
            }, 2000);
            break;
          case MotionEvent.ACTION_MOVE:
            // Distance from the touch-down point in pixels.
            double moveDis = Math.sqrt((event.getX() - downX) * (event.getX() - downX) + (event.getY() - downY) * (event.getY() - downY));
            if (moveDis > 20) {
              if (timer != null) {
                timer.cancel();
                isContinuousShoot = false;
                timer = null;
              }
            }
            if (!isContinuousShoot) {
              return false;
            }
            continuousShoot(); // 连拍
            // After a burst shot the timer reference is dropped, so later movement cannot disarm
            // the burst.
            timer = null;
            break;
          // Release, cancel or any other action ends the burst and cancels a pending arm timer.
          case MotionEvent.ACTION_UP:
          default:
            endedContinuousShoot(); // 停止连拍
            isContinuousShoot = false;
            if (timer == null) {
              return false;
            }
            timer.cancel();
            timer = null;
            break;
        }
        return false;
      }
    });

  }



  /**
   * Opens the manual panel with five carousels and a radio group that shows one at a time, AE
   * first. Its height is a quarter of the screen width; e.g. on a 1080×2160 portrait screen it is
   * 270 px tall at y = 1630.
   */
  private void manualMode() {
    manualstates = true;
    manualview = getLayoutInflater().inflate(R.layout.manual_mode, null);
    int screenWidth_1 = ScreenUtil.getScreenWidth();
    int screenHeight_1 = ScreenUtil.getScreenWidth() / 4;   //展示栏的高度为屏幕宽度的4分之一
    if (currentAngle == 0) {   //currentAngle==0即手机竖屏
      AbsoluteLayout.LayoutParams ll = new AbsoluteLayout.LayoutParams(screenWidth_1, screenHeight_1, 0, ScreenUtil.getScreenHeight() / 4 * 3 + 10);
      manualview.setLayoutParams(ll);
    } else {                       //手机横屏
      AbsoluteLayout.LayoutParams ll = new AbsoluteLayout.LayoutParams(screenWidth_1, screenHeight_1, screenWidth_1 / 3, ScreenUtil.getScreenHeight() / 2 - DensityUtil.dp2px(this, 50));
      manualview.setLayoutParams(ll);

    }
    manualview.setRotation(this.currentAngle);   //根据手机角度变更展示栏的旋转角度
    // Registered to rotate with the screen.
    animateViews.add(new RotationView(manualview, 90));
    manual.addView(manualview);

    rvmanualae = manualview.findViewById(R.id.rv_manual_AE);
    rvmanualce = manualview.findViewById(R.id.rv_manual_CE);
    rvmanualsm = manualview.findViewById(R.id.rv_manual_SM);
    rvmanualab = manualview.findViewById(R.id.rv_manual_AB);
    rvmanualwb = manualview.findViewById(R.id.rv_manual_WB);

    // Lists in the order of MANUAL_MODE_TYPE values 2 to 6.
    List<String> exposure = VedioSizeTool.getExpoArray();
    List<String> expo = VedioSizeTool.getISOArray(CameraEngine.getISOList());
    List<String> mode = CameraEngine.getSupportedSceneModes();
    List<String> antiband = CameraEngine.getSupportedAntibanding();
    List<String> balance = CameraEngine.getWBList();

    initManual(exposure, rvmanualae, 2);
    initManual(expo, rvmanualce, 3);
    initManual(mode, rvmanualsm, 4);
    initManual(antiband, rvmanualab, 5);
    initManual(balance, rvmanualwb, 6);
    rvmanualae.setVisibility(View.VISIBLE);

    //取消 展示栏 按钮
    ImageView ivClose = manualview.findViewById(R.id.tv_close);
    ivClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeManualDialog();
      }
    });
    //单选 展示栏
    RadioGroup manual = manualview.findViewById(R.id.manual_radiogroup);
    manual.check(R.id.manual_btn_AE);
    manual.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
          case R.id.manual_btn_AE:
            hidemanualview();
            rvmanualae.setVisibility(View.VISIBLE);
            break;
          case R.id.manual_btn_CE:
            hidemanualview();
            rvmanualce.setVisibility(View.VISIBLE);
            break;
          case R.id.manual_btn_WB:
            hidemanualview();
            rvmanualwb.setVisibility(View.VISIBLE);
            break;
          case R.id.manual_btn_SM:
            hidemanualview();
            rvmanualsm.setVisibility(View.VISIBLE);
            break;
          case R.id.manual_btn_AB:
            hidemanualview();
            rvmanualab.setVisibility(View.VISIBLE);
            break;
          default:
            break;
        }
      }
    });
  }


    /**
     * Closes the mode panel if open and applies what was picked there, returning true when it was
     * open. Panorama shows the tip and sets gimbal work mode 1; time-lapse modes open their setup
     * dialog, and moving time-lapse first needs a Bluetooth connection or falls back to normal
     * video.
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
                if (cameraItem > 9 && cameraItem < 20) {
                    rlTrack.setVisibility(View.GONE);
                    showPanoDialog();
                    // The gimbal parameter is sent on a new thread.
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
                            videoMode = 0;
                            modeAdapter.setMyItems(videoModes);
                            modeAdapter.setSelect(videoMode);
                            ivPicMode.setImageResource(R.drawable.video_icon_select_normal);
                            ivTrack.setVisibility(View.VISIBLE);
                            return true;
                        }
                        showMoveTimeLapseDialog();
                        // Waypoints from a previous run are discarded.
                        MobileTimeDelayMessige.getInstance().resetlist();
                    } else if (videoMode == 2) {
                        showTimeLapseDialog();
                    } else {
                        return true;
                    }
                    HeartBeatConnection.getInstance().setCurAppWorkMode(1);
                }

            }
            return true;
        }
        return false;
    }


    /**
     * Close action of the moving time-lapse dialog: resets the work mode and, if moving time-lapse
     * is selected, returns to normal video and removes the dialog.
     */
    private void moveTimeLapseDialogClose() {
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
     * Asks the media scanner to index filePath; returns false when no activity has set context
     * yet.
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


    /**
     * Opens the tracking menu with an expand animation; slow motion refuses it, and nothing
     * happens if the menu is already open.
     */
    private void openTrackingMenu() {
        if (mode == 2 && videoMode == 1) {
            ToastAnim.toastAnimate(tvToast, getString(R.string.not_support_tip));
            return;
        }
        if (ivTrackBg.getVisibility() == View.GONE || ivTrackBg.getVisibility() == View.INVISIBLE) {
            ivTrack.setImageResource(R.drawable.foloow);
            ivTrack.animate().rotation(45);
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


    /**
     * Pause/resume toggles the recording and the elapsed-time interval. It needs at least 1 s
     * recorded and Android 7.0 (API 24).
     */
    private void pauseOrResumeRecordVideo() {
        Log.d("CameraActivity", "pauseOrResumeRecordVideo");
        if (recordVideoTimer < 1) {
            ToastAnim.toastAnimate(tvToast, getString(R.string.record_time_short));
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        if (!isPausedRecord && isRecording) {
            isPausedRecord = true;
            separationAPI.pauseRecord();
            mPauseRecordVideoIv.setBackground(ContextCompat.getDrawable(this, R.drawable.icon_continue_to_shoot));
            RxTimerUtil.pauseInterval(1);
        } else {
            isPausedRecord = false;
            separationAPI.resumeRecord();
            mPauseRecordVideoIv.setBackground(ContextCompat.getDrawable(this, R.drawable.icon_halting_filming));
            RxTimerUtil.interval(1000, 1);
        }
    }


    /**
     * Switches to photo mode; tracking stops first even when photo mode is already on. In the
     * panorama range mad-dog mode is left and filters cleared. checkMode(0) runs before videoMode
     * is reset because it reads the old value to decide whether to leave slow motion.
     */
    private void photoMode() {
        stopTracking(0);
        if (mode == 1) {
            return;
        }
        mode = 1;
        ivPicTake.setImageResource(R.drawable.camerakey);
        ivPicMode.setImageResource(CameraConstants.getCameraPic(cameraItem));
        ivTrack.setVisibility(View.VISIBLE);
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
        videoMode = 0;
        updateCameraSettingView();
    }


    /**
     * Removes the sleep overlay and brings back either the vlog fragment or the controls saved by
     * hideRlContainerView; does nothing unless sleep mode was entered.
     */
    private void quitSleepMode() {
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


    /**
     * Back action: refused while recording; otherwise fully releases the camera and finishes.
     */
    private void returnHome() {
        Log.d("CameraActivity", "returnHome: ");

        if (isRecording) {
            ToastAnim.toastAnimate(tvToast, getString(R.string.recording_tip));
        } else {
            exitCamera = true;
            separationAPI.releaseCamera(true);
            finish();
        }
    }


    /**
     * Applies the portrait layout: resets rotations and translations, restores the settings panel
     * size and position, swaps icons for portrait, and notifies the vlog, live tracking and sleep
     * views.
     */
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

        // Keeps the same level of the open settings panel; the item list gets the full screen
        // width.
        if (isCameraSetting) {
            ivBack.setVisibility(isCameraItem ? View.VISIBLE : View.GONE);
            rvCameraItem.setVisibility(isCameraItem ? View.VISIBLE : View.GONE);
            rvCamera.setVisibility(!isCameraItem ? View.VISIBLE : View.GONE);

            if (isCameraItem) {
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
        rotateList(0);
        if (manualview != null && manualview.getVisibility() == View.VISIBLE) {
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


    /**
     * Applies the landscape layout from the RotationView entries built by addRotationViews,
     * resizes the settings panel to 228 dp wide with a pivot 114 dp from its left and bottom
     * edges, and notifies the other views with 90.
     */
    private void rotate90() {
        liveTrackingDialog.rotate(90);
        setToastTvLayoutParam(true);
        if (photographyFragment != null) {
            photographyFragment.rotate(90);
        }
        if (rlDeviceSetting.getVisibility() == View.VISIBLE) {
            ivBleConnect.setVisibility(View.VISIBLE);
        }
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
        // Zero values in an entry are skipped, so a view registered with only an angle keeps its
        // translation.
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
        rotateList(270);
        if (manualview != null && manualview.getVisibility() == View.VISIBLE) {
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


    /**
     * Rotates only the child views currently laid out in the two mode lists.
     */
    private void rotateList(int angle) {
        for (int i = 0; i < rvMode.getChildCount(); i++) {
            rvMode.getChildAt(i).setRotation(angle);
        }
        for (int i = 0; i < rvModeItem.getChildCount(); i++) {
            rvModeItem.getChildAt(i).setRotation(angle);
        }
    }


    /**
     * Moves the no-phone hint to the right edge and rotates it in landscape, or back under the
     * track button in portrait; -1 equals RelativeLayout.TRUE and 0 clears the rule.
     */
    private void rotateNonePhoneHint(final boolean is90) {
        if (mNonePhoneHintTv == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(this, 30));
        if (is90) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            mNonePhoneHintTv.setLayoutParams(layoutParams);
            mNonePhoneHintTv.setRotation(90);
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


    /**
     * Moves the capture-still and pause buttons to the top corners in landscape or the bottom
     * corners in portrait; only the pause button is rotated.
     */
    private void rotatePauseAndCacheBtn(boolean isLandscape) {
        RelativeLayout.LayoutParams cacheBtnLayoutParams = (RelativeLayout.LayoutParams) mCatchFearInVideoIv.getLayoutParams();
        RelativeLayout.LayoutParams pauseBtnLayoutParams = (RelativeLayout.LayoutParams) mPauseRecordVideoIv.getLayoutParams();
        int margin = DensityUtil.dp2px(this, 80);
        if (isLandscape) {
            // rotate cache btn
            cacheBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            cacheBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            cacheBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cacheBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            cacheBtnLayoutParams.setMarginStart(0);
            cacheBtnLayoutParams.setMarginEnd(margin);

            // rotate pause btn
            pauseBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            pauseBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            pauseBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            pauseBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pauseBtnLayoutParams.setMarginStart(margin);
            pauseBtnLayoutParams.setMarginEnd(0);

            mPauseRecordVideoIv.setRotation(90);
        } else {
            // rotate cache btn
            cacheBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            cacheBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            cacheBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            cacheBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            cacheBtnLayoutParams.setMarginStart(margin);

            // rotate pause btn
            pauseBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            pauseBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            pauseBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            pauseBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            pauseBtnLayoutParams.setMarginEnd(margin);

            mPauseRecordVideoIv.setRotation(0);
        }
        mCatchFearInVideoIv.setLayoutParams(cacheBtnLayoutParams);
        mPauseRecordVideoIv.setLayoutParams(pauseBtnLayoutParams);
    }


    /**
     * Shows the mode control for the model (S7/S7 Pro or others) and rebuilds the gimbal lists.
     * With refresh false and a connection, it also sets walk mode after 1 s, stores scene index 2,
     * leaves mad-dog mode and posts SelectEvent(4, 2).
     */
    private void s7OrS5(boolean refresh) {
        if (CameraConstants.isS7 || CameraConstants.isS7pro) {
            rlCameraModeS5.setVisibility(View.GONE);
            if (!isRecording)
                rlCameraMode.setVisibility(View.VISIBLE);
            else rlCameraMode.setVisibility(View.GONE);
            if (mode == 1) {
                if (currentAngle == 0)
                    ivPhotoMode.setImageResource(R.mipmap.icon_portraitl_pictures);
                else
                    ivPhotoMode.setImageResource(R.mipmap.icon_horizontal_pictures);
            } else {
                if (currentAngle == 0)
                    ivPhotoMode.setImageResource(R.mipmap.icon_portraitl_video);
                else
                    ivPhotoMode.setImageResource(R.mipmap.icon_horizontal_video);
            }
            if(DeviceControl.isMadDog) iv_yticon.setImageResource(R.mipmap.icon_mode_mad_dog_open);
        } else {
            rlCameraMode.setVisibility(View.GONE);
            if (!isRecording)
                rlCameraModeS5.setVisibility(View.VISIBLE);
            else rlCameraModeS5.setVisibility(View.GONE);
            swCameraMode.setChecked(mode == 2);
        }

        gimbalAdapter = new CameraAdapter(this, CameraConstants.getGimbalItemSettings(this));
        gimbalItemAdapter = new CameraAdapter(this, CameraConstants.getGimbalSettings(this, -1));
        initGimbalSetting();
        if (!DeviceManageService.isConnected() || refresh) return;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CameraAdapter.setWalkMode();
            }
        }, 1000);
        preference.edit().putInt("gimbal scene mode index", 2).commit();
        DeviceControl.isMadDog = false;
        EventBus.getDefault().post(new SelectEvent(4, 2));
    }


    /**
     * Closes the tracking menu and, after the animation, applies the choice: 0 none, 1 face follow
     * (Lollipop and up), 2 object selection by dragging. Nothing happens while the menu is closed.
     */
    private void selectTrackingMode(final int index) {
        if (ivTrackBg.getVisibility() != View.GONE) {
            ivClose.animate().rotation(-45);
            ivTrackBg.setVisibility(View.GONE);
            ivFace.setVisibility(View.GONE);
            ivObject.setVisibility(View.GONE);
            ivTrackSelectBg.animate().scaleX(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ivClose.setVisibility(View.GONE);
                    if (index == 0) {
                        ivTrack.setRotation(0);
                        ivTrack.setImageResource(R.drawable.following);
                        ivTrack.setVisibility(View.VISIBLE);
                        faceTracking = false;
                    } else if (index == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ivFaceClose.setVisibility(View.VISIBLE);
                            stopTracking = true;
                            if(!vlogMode) ToastAnim.toastAnimate(tvToast, getString(R.string.face_lock_open));
                            faceTracking = true;
                        } else TrackingUnsupportTips(getString(R.string.not_support_version));
                    } else if (index == 2) {
                        ivObjectClose.setVisibility(View.VISIBLE);
                        stopTracking = false;
                        ToastAnim.toastAnimate(tvToast, getString(R.string.object_lock_open));
                    }
                }
            });
        }
    }


    /**
     * Sizes the preview to the real display width and the matching height, centred. Example: size
     * 1920×1080 on a 1080 px wide display gives 1080×1920.
     */
    private void setLayoutParams(Size size) {
        if (size == null) return;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Point point = new Point();
        display.getRealSize(point);
        int width = point.x;
        int height = width * size.getWidth() / size.getHeight();
        Log.d("CameraActivity", "setLayoutParams: "+width+","+height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        separationAPI.setLayoutParams(params);
    }


    /**
     * change also resizes the preview view.
     */
    private void setPreviewSize(Size size, boolean change) {
        separationAPI.setPreviewSize(size, onstop);
        Log.d("CameraActivity", "aaaaaa setPreviewSize: " + size);
        if (change) {
            setLayoutParams(size);
        }
        Log.d("CameraActivity", "aaaaaa setPreviewSize end");
    }


    /**
     * Ends a moving time-lapse 500 ms later on the UI thread; called when its countdown reaches 0.
     */
    private void setStopMovie() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isRecording) {
                            stopMoveTimeLapse();
                            hand.removeMessages(2);
                            hand.sendEmptyMessage(2);
                        }
                        rlShot.setVisibility(View.GONE);
                        hideControls(true);
                    }
                });
            }
        }).start();
    }


    /**
     * Rotates the toast area with the screen; landscape swaps the measured container width and
     * height.
     */
    private void setToastTvLayoutParam(boolean isLandscape) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvToast.getLayoutParams();
        ViewGroup.LayoutParams layoutParams = rlToast.getLayoutParams();
        if (isLandscape) {
            params.bottomMargin = DensityUtil.dp2px(context, 15);
            layoutParams.width = parentHeight;
            layoutParams.height = parentWidth;
            rlToast.setRotation(90);
        } else {
            params.bottomMargin = DensityUtil.dp2px(context, 64);
            layoutParams.width = parentWidth;
            layoutParams.height = parentHeight;
            rlToast.setRotation(0);
        }

        tvToast.setLayoutParams(params);
        rlToast.setLayoutParams(layoutParams);
    }


    /**
     * Highlights the gimbal working mode in the list and the status icon. Row order is reversed
     * from working_mode: 0 → row 2, 1 → row 1, 2 → row 0, FPV → row 3. It acts only for the gimbal
     * side, while connected and outside mad-dog mode.
     */
    private void setWorkingMode() {
        if(isCameraSetting) return;
        if(!DeviceManageService.isConnected() || DeviceControl.isMadDog) return;
        if(isOpenedFpv) {
            gimbalItemAdapter.setSelect(3);
            iv_yticon.setImageResource(R.drawable.icon_follow_fpv_unclickable);
            return;
        }
        switch (working_mode) {
            case 0:
                gimbalItemAdapter.setSelect(2);
                iv_yticon.setImageResource(R.drawable.icon_follow_all_lock_unclickable);
                break;
            case 1:
                gimbalItemAdapter.setSelect(1);
                iv_yticon.setImageResource(R.drawable.icon_follow_half_lock_unclickable);
                break;
            case 2:
                gimbalItemAdapter.setSelect(0);
                iv_yticon.setImageResource(R.drawable.icon_follow_0rso_lock_unclickable);
                break;
        }
    }


    /**
     * Applies saved settings to the current camera. reopen true (from onResume) skips the beauty
     * events and opening the camera. After front or back setup, grid and white balance, it waits
     * 100 ms, chooses the preview size and, when not reopening, opens the camera. It returns true.
     */
    private boolean settingCamera(boolean reopen) {
        Log.d("CameraActivity", "settingCamera onResume = " + reopen);
        if (separationAPI == null) {
            Log.e("CameraActivity", "settingCamera: separationAPI is null(permission dead)");
            separationAPI = new Camera1_api(this, cameraView);
        }

        if (isFront()) {
            orientation = separationAPI.cameraFrontSetting(preference);
            trackingView.setOrientation(orientation);
        } else {
            separationAPI.cameraBackSetting(flashMode, preference);
        }

        // 设置网格
        cameraViewContainer.removeView(griddingView);
        if (gridType > 0) {
            griddingView.setShape(gridType);
            cameraViewContainer.addView(griddingView);
        }

        if (balanceType > 0) {
            // The list index equals the stored balance type.
            List<?> list = CameraConstants.getCameraItemSettings(this, 3, balanceType, beauty, cameraSettingTitle);
            separationAPI.loadWhiteBalance(((MyItem) list.get(balanceType)).getValue());
        }

        if (!reopen) {
            if (beauty) {
                EventBus.getDefault().post(new BeautyEvent(1, 1));
            }
            EventBus.getDefault().post(new BeautyEvent(beauty ? 2 : 1, beauty ? ColorFilterChooser.currentFilterPosition : 0));
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                size = separationAPI.choosePreviewSize();
                setPreviewSize(size, true);

                if (!reopen) {
                    try {
                        cameraView.openCamera();
                    } catch (Exception ignore) {
                    }
                }
            }
        }, 100);
        return true;
    }


    /**
     * Closes the first open panel in this order and returns true if any was open; an open
     * time-lapse dialog counts as open without being closed. Many actions call this first and stop
     * when it returns true.
     */
    private boolean settingVisible() {
        return deviceSettingVisible() || modeSettingVisible() || timelapseVisible() ;
    }


    /**
     * Shows the disconnected icon; devices named GP9, GP7 or GP5 get an animated reconnect icon.
     */
    private void showBleLostIcon() {  // 更改底部蓝牙图标
        ivBleConnect.setVisibility(View.VISIBLE);
        if(Device.getDevice()!=null && Device.getDevice().getName()!=null && (Device.getDevice().getName().startsWith("GP9") || Device.getDevice().getName().startsWith("GP7") || Device.getDevice().getName().startsWith("GP5"))){
            ivBleConnect.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ble_reconnect_icon, null));
            bleLostAnimation = (AnimationDrawable) ivBleConnect.getBackground();
            bleLostAnimation.start();
        }else {
            ivBleConnect.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_bluetooth_not_connected, null));
        }
        battery_status.setVisibility(View.GONE);
    }


    /**
     * Shows the connecting dialog rotated to the phone; the dialog object is created once and
     * reused.
     */
    private void showConnectDialog() {
        Log.d("CameraActivity","showConnectDialog: ");

        if (tips == null) {
            tips = new LoadingDialog().builder(this);
        }

        tips.getView().setRotation(currentAngle);
        animateViews.add(new RotationView(tips.getView(), 90));
        tips.show();

    }


    /**
     * Confirmation before disconnecting the gimbal; confirming shows the lost icon and
     * disconnects.
     */
    private void showDisconnectDialog() {
        View view = getLayoutInflater().inflate(R.layout.layout_disconnect_tip, null);
        view.setRotation(currentAngle);
        animateViews.add(new RotationView(view, 90));
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.show();
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtil.dp2px(this, 200);
        lp.height = DensityUtil.dp2px(this, 200);
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvDisconnect = view.findViewById(R.id.tv_disconnect);
        tvDisconnect.setText(R.string.disconnect_device_tip);
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("CameraActivity", "onClick -- tv_confirm -- 1");
                showBleLostIcon();
                DeviceManageService.getService().disconnectBleDevice();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    private void showLiveWindow() {
        if(isNonePhoneOnDevice){
            ToastUtil.show(this, R.string.cannot_shoot);
            return;
        }
        liveTrackingDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the moving time-lapse setup dialog inside rlContainer. Page one collects waypoints
     * (the adapter footer adds one) with dwell time and speed per waypoint; Next needs at least 2
     * and shows totals; confirm starts Mobile_Time_Lapse_Photography, which reports back through
     * hand.
     */
    private void showMoveTimeLapseDialog() {
        CameraAdapter.setGimbalParam(2, 1);

        LayoutMovetimelapseTipBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.layout_movetimelapse_tip, null, false);
        binding.setView(this);

        timelapseView = binding.getRoot();
        // Half the screen width wide and 7/8 of it tall, e.g. 540×945 on a 1080 px wide screen,
        // centred.
        int width = ScreenUtil.getScreenWidth() / 2;
        int height = ScreenUtil.getScreenWidth() * 7 / 8;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        timelapseView.setLayoutParams(layoutParams);
        timelapseView.setRotation(currentAngle);
        animateViews.add(new RotationView(timelapseView, 90));
        rlContainer.addView(timelapseView);

        tv_time = binding.tvSustainTime;
        tv_u_time = findViewById(R.id.tv_ultimately_time);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvAddPhoto.setLayoutManager(linearLayoutManager);

        List<String> timeList = Arrays.asList("3","4","5","6","7","8","9","10");
        List<String> speedList = Arrays.asList("0.1°","0.2°","0.5°","1°","2°","5°","10°");
        List<String> intervalList = Arrays.asList("0.5","1", "2", "3", "4", "5","6" ,"7","8","9", "10","20", "30", "45", "60");

        initMoveTimeLapseRV(timeList, binding.rvStopTime, 0);
        initMoveTimeLapseRV(speedList, binding.rvAngle, 1);
        initTimeLapseRV(binding.rvInterval, intervalList);
        TimePickerView timePickerView = createTimePicker(binding.rlTimepicker);

        // Clicking waypoint i makes it the edited one and loads its own dwell time, or 00:00:00
        // when it has none.
        MoveTimeLapseAddAdapter moveTimeLapseAddAdapter=new MoveTimeLapseAddAdapter(moveTimeLapseList, (i, location) -> {
            Calendar calendar = Calendar.getInstance();
            moveposiyion = i;
            if(location.isAdvanced_setup()) {
                moveTimeLapseTimeSetting.set(true);
                calendar.set(0,0,0,location.getH(),location.getM(),location.getS());
                timePickerView.setDate(calendar);
            } else {
                calendar.set(0,0,0,0,0,0);
                timePickerView.setDate(calendar);
                moveTimeLapseTimeSetting.set(false);
            }
        });
        moveTimeLapseAddAdapter.addFooterView(addMoveTimeLapsePhoto(moveTimeLapseList, moveTimeLapseAddAdapter,binding.rvAddPhoto,binding.rvStopTime,binding.rvAngle, timePickerView));
        binding.rvAddPhoto.setAdapter(moveTimeLapseAddAdapter);

        createSpeedPicker(binding.rlTimepicker2);
        binding.tvClose.setOnClickListener(this::onMoveTimeLapseCloseClick);
        binding.tvClose2.setOnClickListener(this::onMoveTimeLapseCancelClick);
        binding.tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MobileTimeDelayMessige.getInstance().getList().size()<2){
                    ToastAnim.toastAnimate(tvToast, getString(R.string.scenic_spot_number_min));
                }else {

                    moveTimeLapseUIShow.set(true);
                    double timeofDouble= CameraTool.getTotleTime(MobileTimeDelayMessige.getInstance().getList());
                    String timeofString= CameraTool.getTimeTex(timeofDouble);
                    tv_time.setText(timeofString);
                    // Same estimate as the interval picker: run time / interval / 30.
                    double timeofDouble2= timeofDouble/Float.valueOf(IInterval)/30.0;
                    String timeofString2= CameraTool.getTimeTex(timeofDouble2);
                    tv_u_time.setText(timeofString2);
                }
            }
        });
        binding.tvPrevious.setOnClickListener(this::hideTimeLapseUI);
        // Turning the per-waypoint time off clears its own duration; turning it on starts the
        // picker at 00:00:00.
        binding.timeAdvancedSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar;
                if(moveTimeLapseTimeSetting.get() == true) {
                    List<Location> locationList = MobileTimeDelayMessige.getInstance().getList();
                    if(locationList != null && locationList.size() > moveposiyion)
                        locationList.get(moveposiyion).setAdvanced_setup(false);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.set(0,0,0,0,0,0);
                    timePickerView.setDate(calendar);
                }
                moveTimeLapseTimeSetting.set(!moveTimeLapseTimeSetting.get());
            }
        });
        binding.speedAdvancedSetting.setOnClickListener(this::toggleTimeLapseSpeedSetting);
        // Starts the run with the current waypoints and hand, then clears the dialog.
        binding.tvConfirm2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Mobile_Time_Lapse_Photography(MobileTimeDelayMessige.getInstance().getList(),hand).start();

                moveTimeLapseList.clear();
                moveTimeLapseUIShow.set(false);
                rlContainer.removeView(timelapseView);
                timelapseView = null;
                rl_track.setVisibility(View.GONE);
            }
        });
        // Keeps both carousels on the selected waypoint's values whenever the list changes.
        moveTimeLapseList.addOnListChangedCallback(new SimpleOnListChangedCallback<ObservableList<MoveTimeLapseInfo>>() {
            @Override
            public void onChanged(ObservableList<MoveTimeLapseInfo> ts) {
                for (int i = 0; i <ts.size() ; i++){
                    if (ts.get(i).getSelect()) {
                        binding.rvStopTime.setCurrentItem(ts.get(i).getTime());
                        binding.rvAngle.setCurrentItem(ts.get(i).getSpeed());
                    }
                }
            }
        });
    }


    /**
     * Starts this screen from any context: NEW_TASK allows a non-activity context and CLEAR_TOP
     * removes activities above an existing instance.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        GimbalApplication.initBugly();
    }


    /**
     * Builds the time-lapse setup dialog: interval 1/2 to 60 s and duration free or 1 to 300 min.
     * Confirm starts recording and, for a fixed duration, a mode 8 timer that ends it, e.g. "10"
     * gives 600000 ms.
     */
    private void showTimeLapseDialog() {
        executorService.execute(() -> {
            CameraAdapter.setGimbalParam(1, 1);

        });
        timelapseView = getLayoutInflater().inflate(R.layout.layout_timelapse_tip, null);
        int width = ScreenUtil.getScreenWidth() / 2;
        int height = ScreenUtil.getScreenWidth() * 7 / 8;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        timelapseView.setLayoutParams(layoutParams);
        timelapseView.setRotation(currentAngle);
        animateViews.add(new RotationView(timelapseView, 90));
        rlContainer.addView(timelapseView);

        tv_time = timelapseView.findViewById(R.id.tv_total);
        mRvInterval = timelapseView.findViewById(R.id.rv_speed);
        mRvTime = timelapseView.findViewById(R.id.rv_time);

        List<String> intervalList = Arrays.asList("1/2", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "20", "30", "45", "60");
        List<String> timeList = Arrays.asList(getString(R.string.free), "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "20", "30", "40", "50", "120", "180", "240", "300");
        initTimeLapseRV(mRvInterval, intervalList);
        initTimeLapseRV(mRvTime, timeList);

        ImageView tvClose = timelapseView.findViewById(R.id.tv_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeLapseDialogClose();
            }
        });
        TextView tvConfirm = timelapseView.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                switch (videoMode) {
                    case 1: // normal
                        break;
                    case 2: // timelapse
                        hintView.setVisibility(View.VISIBLE);
                        takeTimeLapse(interval);
                        if (mTime != null && !mTime.equals(getString(R.string.free))) {
                            RxTimerUtil.timer(Integer.parseInt(mTime) * 1000 * 60, 8);
                        }
                        break;
                    case 3: // action tracking
                        if (!DeviceManageService.isConnected()) {
                            ToastAnim.toastAnimate(tvToast, getString(R.string.device_not_connect));
                            return;
                        }
                        break;
                }

                rlContainer.removeView(timelapseView);
                timelapseView = null;
                isRecording = true;
            }
        });
    }


    /**
     * Stops a normal time-lapse only when that mode is active.
     */
    private void stopTimeLapse() {

        Log.d("CameraActivity", "stopTimeLapse:mode= " + mode + " video mode=" + videoMode);
        if (mode == 2 && videoMode == 2) {
            HeartBeatConnection.getInstance().setCurAppWorkMode(0); //none mode handle
            stopTimeLapseTimeUp();
        }
    }


    /**
     * 延时摄影结束
     */
    private void stopMoveTimeLapse() {


        Log.d("CameraActivity", "stopTimeLapse:mode= " + mode + " video mode=" + videoMode);
        if (mode == 2 && videoMode == 3) {
            HeartBeatConnection.getInstance().setCurAppWorkMode(0); //none mode handle
            stopTimeLapseTimeUp();
        }
    }


    /**
     * Toasts a string resource on the UI thread; empty text is skipped.
     */
    private void showText(int ids) {
        String content = context.getString(ids);
        if (content != null && !content.equals("")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastAnim.toastAnimate(tvToast, content);
                }
            });
        }
    }


    /**
     * Stitch failure dialog; where = 1 shows the panorama line.
     */
    private void showPanoFailedDialog(int where) {
        View view = getLayoutInflater().inflate(R.layout.layout_stitch_fail_tip, null);
        view.setRotation(currentAngle);

        animateViews.add(new RotationView(view, 90));
        dialog1 = new androidx.appcompat.app.AlertDialog.Builder(this).create();
        dialog1.setView(view);
        dialog1.show();
        Window window = dialog1.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        //设置窗口高宽
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtil.dp2px(this, 240);
        lp.height = DensityUtil.dp2px(this, 240);
        window.setAttributes(lp);

        //取消圆角背景
        window.setBackgroundDrawableResource(android.R.color.transparent);

        //设置失败在哪里
        TextView tvPano = view.findViewById(R.id.tv_pano);
        tvPano.setVisibility(where == 1 ? View.VISIBLE : View.GONE);

        //确定
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Log.v("CameraActivity","onClick -- tv_confirm -- 2");
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
                dialog1=null;
            }
        });
    }


    /**
     * Shows the panorama tip unless the user chose "do not show again", which stores false.
     */
    private void showPanoDialog() {
        if (preference.getBoolean("show pano dialog", true)) {
            panoDialog.setVisibility(View.VISIBLE);
            TextView tvClose = panoDialog.findViewById(R.id.tv_close);
            TextView tvDoNotShowAgain = panoDialog.findViewById(R.id.tv_do_not_show_again);
            //关闭
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panoDialog.setVisibility(View.GONE);
                }
            });
            //不再显示
            tvDoNotShowAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preference.edit().putBoolean("show pano dialog", false).commit();
                    panoDialog.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Enters vlog mode: switches to photo, blocks preview touches, hides the controls and adds the
     * fragment. 500 ms later it resets beauty, filter, white balance, grid and flash and posts
     * events so the setting lists show those defaults.
     */
    private void showPhotographyFragment() {
        if (isNonePhoneOnDevice) {
            ToastUtil.show(this, R.string.cannot_shoot);
            return;
        }
        vlogMode = true;
        photoMode();
        setPreviewNoTouch(true);
        hideRlContainerView();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_PHOTOGRAPHY);
        photographyFragment = (fragment == null) ? new PhotographyFragment(this, currentAngle) : (PhotographyFragment) fragment;
        getSupportFragmentManager().beginTransaction().add(R.id.rl_root, photographyFragment, FRAGMENT_TAG_PHOTOGRAPHY).commit();
        handleVlogFragmentCallback();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new BeautyEvent(2, 0)); //突出红蓝的美颜
                closeFilters();

                CameraManager.loadWhiteBalance("auto"); //白平衡
                preference.edit().putInt("white balance index", 0).apply();

                EventBus.getDefault().post(new SelectEvent(2, 0)); //突出白平衡

                preference.edit().putInt("gridding_status", 0).apply(); //网格
                EventBus.getDefault().post(new SelectEvent(3, 0)); //突出网格

                preference.edit().putInt("flash index", 0).apply(); //闪光灯
                CameraEngine.setFlash(0); //重置到最开始的状态
                EventBus.getDefault().post(new FlashEvent(0)); //突出闪光灯
            }
        }, 500);

        //每日vlog模式，工作模式
        CameraAdapter.setGimbalParam(2, 1);
        HeartBeatConnection.getInstance().setCurAppWorkMode(1);
    }


    /**
     * Also tracks the phone-on-gimbal flag: the hint is added once when the phone goes missing and
     * removed when it returns.
     */
    private void sleepModeOrNonePhone(CommProtocolCmd.appPush data) {
        // The gimbal asleep (work mode WORK_MODE_SLEEP): its notice covers the screen until it wakes.
        if (data.working_mode == CommProtocolCmd.WORK_MODE_SLEEP && !isInSleepMode) {
            isInSleepMode = true;
            if (vlogMode) photographyFragment.deviceEnterSleep();
            enteredSleepMode();
        } else if (data.working_mode != CommProtocolCmd.WORK_MODE_SLEEP) {
            quitSleepMode();
            isInSleepMode = false;
        }
        boolean isPhoneOnDevice = data.isPhoneOnDevice;
        if (!isPhoneOnDevice && !isNonePhoneOnDevice) { //在没有手机的情况下，如果不在平台上，并且当前还没有提示不在平台上就提示
            isNonePhoneOnDevice = true;
            showNonePhoneHint();
        } else if (isPhoneOnDevice) { //如果在平台上但是还没有消失提示就去消失
            isNonePhoneOnDevice = false;
            rlContainer.removeView(mNonePhoneHintTv);
        }
    }


    /**
     * Creates the hint once and adds it each time the phone goes missing.
     */
    private void showNonePhoneHint() {
        if (mNonePhoneHintTv == null) {
            mNonePhoneHintTv = new TextView(this);
            mNonePhoneHintTv.setText(R.string.none_phone_on_device);
            mNonePhoneHintTv.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_orange_radius_6, null));
            int padding = DensityUtil.dp2px(this, 15);
            mNonePhoneHintTv.setGravity(Gravity.CENTER);
            mNonePhoneHintTv.setPadding(padding, 0, padding, 0);
            mNonePhoneHintTv.setTextColor(this.getResources().getColor(R.color.white));
            mNonePhoneHintTv.setTextSize(12);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(this, 30));
            param.addRule(RelativeLayout.BELOW, R.id.rl_track);
            param.setMargins(padding, padding, 0, 0);
            mNonePhoneHintTv.setLayoutParams(param);
        }

        rlContainer.addView(mNonePhoneHintTv);
    }


    /**
     * Restores only views recorded as visible; the rest and the preview container are left as they
     * are.
     */
    private void showRlContainerView() {
        for (int i = 0; i < rlContainer.getChildCount(); i++) {
            View childAt = rlContainer.getChildAt(i);
            if (childAt.getId() == R.id.container)
                continue;
            if (visibilityMap.get(childAt.getId()) != null && visibilityMap.get(childAt.getId()) == View.VISIBLE)
                childAt.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Common end of both time-lapse kinds: back to normal video, stop recording, timers and work
     * mode, and bring the controls back.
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


    /**
     * 4K only for the rear camera.
     */
    private boolean support4K() {
        if (isFront()) {
            return false;
        }
        return Camera1_api.getSupport4k();
    }


    /**
     * 前后背景切换
     */
    private void switchCamera() {
        // Switches front/back camera at most every 500 ms, not while recording or in slow motion;
        // settingCamera(false) then reapplies settings and reopens the preview.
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
        // Photo ↔ video toggle used by gimbal buttons; refused while recording or in vlog mode;
        // closes the mode panel afterwards.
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

        rlModeSetting.setVisibility(View.GONE);
    }


    /**
     * Starts a moving time-lapse on the gimbal: ensures the command 23 handler exists, sends the
     * start and waits for the ack; status 0 means accepted.
     */
    private void takeMovingTimeLapse() {
        initHandler();
        CommProtocolCmd.RotatePointAck ack = DeviceControl.timelpaseStart();
        if (ack == null || ack.status != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastAnim.toastAnimate(tvToast, getString(R.string.communication_failure));
                }
            });
            return;
        }

        // After the device has accepted the start, the cmd handler is registered again on its own
        // thread (as takePano does), so the point pushes reach it.
        new Thread(() -> {
            unregisterCmdHandler();
            ProtocolService.getService().addCmdHandler(handler);
        }).start();
    }


    /**
     * 拍摄全景照片
     */
    private void takePano() {
        // Commands the next panorama point. It runs only while isPanoing, outside vlog, connected,
        // without current overload, and for non-S7 models in landscape. A background thread sends
        // the point with a 2 s watchdog, counts it, then either finishes and opens
        // PanoramaActivity or re-registers the push handler and starts a 5 s timeout.
        Log.d("CameraActivity", "takePano: ");
        if (isNonePhoneOnDevice) {
            ToastUtil.show(this, R.string.cannot_shoot);
            return;
        }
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
            if (currentAngle != 90) {
                ToastAnim.toastAnimate(tvToast, getString(R.string.take_pano_tip));
                cancelPano();
                return;
            }
        }

        if (appPush.current_overload) {
            ToastAnim.toastAnimate(tvWarning, getString(R.string.tip_current_overload));
            cancelPano();
            return;
        }

        new Thread(new Runnable() {

            // Remove then add, so the handler is registered once.
            private void remo() {
                ProtocolService.getService().removeCmdHandler(handler);
                ProtocolService.getService().addCmdHandler(handler);
            }

            @Override
            public void run() {
                initHandler();
                Log.d("CameraActivity", "run:pano_yaw_degrees " + pano_yaw_degrees[index_pano_pics] + " pano_pitch_degrees==" + pano_pitch_degrees);
                mHandler.postDelayed(panoRunnable, 2000);
                // Pitch 0 when the pattern has no pitch list.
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
                    runOnUiThread(() -> cancelPano());
                    return;
                }

                // Example: pattern 0 has 5 in panoModes, so the sixth command ends the panorama.
                if (index_pano_pics > panoModes[index_pano_mode]) { //全景结束
                    // The views and the panorama state belong to the UI thread.
                    runOnUiThread(() -> {
                        isPanoing = false;
                        ivAlbumPreview.setAlpha(1f);
                        separationAPI.cancelLock();
                        hideControls(true);
                        index_pano_pics = 0;
                        Intent intent = new Intent(CameraActivity.this, PanoramaActivity.class);
                        startActivity(intent);
                    });
                } else {//继续拍摄
                    new Thread(() -> remo()).start();
                    try {
                        // Restarts the 5 s timeout for this point; timeBack removes the handler if
                        // it fires.
                        TimeDelayed.cancelTimer(5);
                        TimeDelayed.timer(5 * 1000, 0, 0, 5);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

        }).start();
    }


    /**
     * Turns face and object tracking off and resets the tracking button. stopId above 1 is a
     * string resource toasted outside vlog mode; 0 stays silent. Work mode returns to 0 except in
     * panorama mode, and the overlay hides 200 ms later.
     */
    private void stopTracking(int stopId) {
        Log.d("CameraActivity", "stopTracking: ");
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


    /**
     * pictureMode is passed through: callers use 1 for normal shots, 5 for panorama points and 34
     * for vlog shots. The album stays blocked until the save event arrives.
     */
    private boolean takePhoto(int pictureMode) {
        settingVisible();
        separationAPI.savePicture(orientation, currentAngle, pictureMode);
        canPreview = false;
        return true;
    }


    /**
     * Starts or cancels the self-timer. Each 1 s interval tick (mode 2) counts down, and at 0 the
     * photo is taken; e.g. delayTime 5 shows 5s down to 1s, then shoots.
     */
    private void takePhotoDelay() {
        if (!isCountDown) {
            hideControls(false);
            settingVisible();

            currentTime = delayTime;
            isCountDown = true;
            tvCountDown = new TextView(this);
            tvCountDown.setTextColor(getResources().getColor(R.color.white));
            tvCountDown.setTextSize(68);
            tvCountDown.setText(String.format(Locale.CHINA, "%ds", currentTime));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            tvCountDown.setLayoutParams(layoutParams);
            tvCountDown.setRotation(currentAngle);
            animateViews.add(new RotationView(tvCountDown, 90));
            cameraViewContainer.addView(tvCountDown);

            RxTimerUtil.interval(1000, 2);
        } else {
            hideControls(true);
            cancelCountDown();
        }
    }


    /**
     * 拍摄慢动作
     */
    private void takeSlowMotion() {
        // Starts or stops slow motion. The angle passed is |angle − 90|: portrait 0 gives 90,
        // landscape 90 gives 0.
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
            // One device model mirrors the angle: 0 becomes 360 and 90 becomes 270.
            if (android.os.Build.MODEL.equalsIgnoreCase("Nexus 5X")) {
                currentAngle = 360 - currentAngle;
            }

            int angle = currentAngle;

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
        // Controls are hidden while recording.
        hideControls(!isRecording);

    }


    /**
     * 拍摄延时摄影
     */
    private void takeTimeLapse(float interval) {
        if (isNonePhoneOnDevice) {
            ToastUtil.show(this, R.string.cannot_shoot);
            return;
        }
        Log.d("CameraActivity", "takeTimeLapse");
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
            separationAPI.startRecord(size.getWidth(), size.getHeight(), currentAngle, 2, interval == 0 ? 0.5f : interval, 0);
        } else {
            separationAPI.startRecord(size.getHeight(), size.getWidth(), currentAngle, 2, interval == 0 ? 0.5f : interval, 0);
        }
    }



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
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RxTimerUtil.interval(1000, 1);
                    if (currentBeauty) { //超清(1280*720)
                        if (android.os.Build.MODEL.equalsIgnoreCase("Nexus 5X")) {
                            // Both branches give 270.
                            currentAngle = currentAngle != 0 ? 270 : 270;
                        }
                        separationAPI.startRecord(1280, 720, currentAngle, 1, 0.5f, 0, save);

                    } else { //摄影
                        // Orientation for the plain path: front 0 landscape or 270 portrait, rear
                        // 0 landscape or 90 portrait, or 180/270 on one device model.
                        int orientation = 0;
                        if (isFront()) {
                            orientation = currentAngle != 0 ? 0 : 270;
                        } else {
                            if (android.os.Build.MODEL.equalsIgnoreCase("Nexus 5X")) {
                                orientation = currentAngle != 0 ? 180 : 270;
                            } else {
                                orientation = currentAngle != 0 ? orientation : 90;
                            }
                        }

                        if (filterEnable) {
                            separationAPI.startRecord(1920, 1080
                                    , currentAngle, 3, 0f, orientation, save);
                        } else {
                            Log.d("CameraActivity", "portraitUpsideDown:" + portraitUpsideDown);
                            // An upside-down or reversed phone overrides it: front camera 90, rear
                            // the detector's value.
                            separationAPI.startRecord(size.getWidth(), size.getHeight()
                                    , currentAngle, 0, 0f, portraitUpsideDown > 0 ?
                                            (isFront() ? 90 : portraitUpsideDown)
                                            : orientation, save);
                        }
                    }
                }
            }, 20);
        }
        hideControls(isRecording);

        isRecording = !isRecording;
        return true;

    }


    private void timeLapseDialogClose() {
        HeartBeatConnection.getInstance().setCurAppWorkMode(0);//恢复普通工作模式
        Log.d("CameraActivity", "timeLapseDialogClose: " + videoMode);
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


    private boolean timelapseVisible() {
        return timelapseView != null;
    }



    /**
     * Adds the current gimbal position as a waypoint, up to 10. The previous waypoint gets the
     * last push if it has none. A point less than 50 from the previous one in both pitch and yaw
     * is refused, e.g. (100,200) then (130,230) is refused, (100,300) accepted. Then the entry is
     * added and the time picker reset.
     */
    private void addMoveTimeLapseLocation(List list, MoveTimeLapseAddAdapter adapter, RecyclerView gridView,
            TimePickerView pvMoveTimeInterval, View tv) {


        if (list.size() == 10){
            ToastAnim.toastAnimate(tvToast, getString(R.string.most_five_location));
            return;
        }

        if (appPush != null) {
            if (list.size() != 0) {


                CommProtocolCmd.appPush appPush = ((MoveTimeLapseInfo) list.get(list.size() - 1)).getAppPush();
                if (appPush == null) {
                    ((MoveTimeLapseInfo) list.get(list.size() - 1)).setAppPush(this.appPush);
                }

                /**Do not allow a location at nearly the same angle as the previous one**/
                double pitch = MobileTimeDelayMessige.getInstance().getPitch();
                double yall = MobileTimeDelayMessige.getInstance().getYall();
                double pitch2 = ((Location) MobileTimeDelayMessige.getInstance().getList().get(MobileTimeDelayMessige.getInstance().getList().size() - 1)).getPitch();
                double yall2 = ((Location) MobileTimeDelayMessige.getInstance().getList().get(MobileTimeDelayMessige.getInstance().getList().size() - 1)).getYall();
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
        calendar.set(0, 0, 0, 0, 0, 0);
        pvMoveTimeInterval.setDate(calendar);
        moveTimeLapseTimeSetting.set(false);
    }


    /**
     * Rebuilds the camera settings list while it is the shown side, because its rows depend on the
     * mode.
     */
    private void updateCameraSettingView() {
        if (isCameraSetting) {
            cameraSettingTitle.setTitle(getString(R.string.camera));
            cameraAdapter = new CameraAdapter(CameraActivity.this, CameraConstants.getCameraSettings(CameraActivity.this));
            initRV(rvCamera, 1, cameraAdapter);
        }
    }


    /**
     * Switches to video mode. Tracking stops first; checkMode1 restores slow motion if it is the
     * selected video mode.
     */
    private void videoMode() {
        panoDialog.setVisibility(View.GONE);
        stopTracking(0);
        if (mode == 2) {
            return;
        }
        mode = 2;
        ivPicTake.setImageResource(R.drawable.video_camerakey);
        ivPicMode.setImageResource(CameraConstants.getVideoPic(videoMode));
        if (CameraConstants.isS7||CameraConstants.isS7pro){
            ivPhotoMode.setImageResource(currentAngle==0?R.mipmap.icon_portraitl_video:R.mipmap.icon_horizontal_video);
        }else{
            swCameraMode.setChecked(true);
            swCameraMode.setThumbResource(currentAngle==0?R.drawable.qiehuan_video:R.drawable.qiehuan_video_shu);
        }

       if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            checkMode1();
        }

        updateCameraSettingView();
    }


    /**
     * Vlog entry from the mode list; refused in mad-dog mode. The fragment opens on a later
     * message-loop pass, and the list returns to photo items.
     */
    private void vlogMode() {
        if(DeviceControl.isMadDog){
            EventBus.getDefault().post(new SelectEvent(1, 0));
        }else{
            rlModeSetting.setVisibility(View.GONE);
            ivPhotoTip.setRotation(0);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPhotographyFragment();
                }
            }, 0);
        }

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



    /**
     * Tracker result. null stops tracking output. During active tracking the frame is scaled from
     * tracker to view pixels for the overlay, and the raw frame is sent to the gimbal.
     */
    @Override
    public void available(ObjectTracking.TrackingRect frame, int id) {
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
            // Tracking runs again, so the next stop sends its zero rectangle once more.
            tracking_stop_send_flag = false;
            if (frame.x == 0 && frame.y == 0 && frame.width == 0 && frame.hight == 0) {
                runOnUiThread(() -> hideTrackingView());
            }

            // Example: view width 1080 and tracker width 540 give scale 2, so (100,50,40,40) draws
            // as (200,100,80,80).
            float scale = (float) cameraView.getWidth() / ObjectTrackingManager.getManager().getWidth();
            ObjectTracking.TrackingRect rect = new ObjectTracking.TrackingRect((int) (frame.x * scale), (int) (frame.y * scale), (int) (frame.width * scale), (int) (frame.hight * scale));
            // The vertical offset centres the scaled frame; e.g. container 2000 and tracker height
            // 720 × 2 = 1440 give y = 280.
            float height = cameraViewContainer.getHeight() - ObjectTrackingManager.getManager().getHeight() * scale;
            int y = (int) (height / 2);
            trackingView.setDrawPosition2(rect, y, false);
        } else {
            // When tracking is inactive, the zero rectangle is sent once, and
            // tracking_stop_send_flag then blocks repeats until tracking runs again.
            if (!tracking_stop_send_flag) {
                tracking_stop_send_flag = true;
                tracking_stop_send_last = 3;
                sendData(new ObjectTracking.TrackingRect(0, 0, 0, 0));
            }
            return;
        }

        sendData(frame);
    }


    /**
     * getRemoteDevice throws for a malformed address, before the connect call runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectBle(BleEvent event) {
        String address = event.getAddress();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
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
        // Enter key events are consumed and never reach the views.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            return true;
        return super.dispatchKeyEvent(event);
    }


    /**
     * Gimbal status push on the main thread. It stores the push and, while resumed, updates icons,
     * battery, sleep and no-phone state, maps buttons and zoom. A triple press of the mode button
     * toggles the tracking menu after that block, unless the block returned early.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGimInfo(final CommProtocolCmd.appPush push) {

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
                    // Example: the count starts at 15, so the 16th push outside mode 2 tries walk
                    // mode; if that fails the count keeps falling and later pushes retry.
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
            // Photo button: vlog forwards it; otherwise, if clickable, a panorama is cancelled or
            // the shutter runs.
            if (push.photo_pressed) {
                if (vlogMode) {
                    photographyFragment.handleDeviceShootPressPush();
                } else if (clickable) {
                    if (isPanoing) {
                        cancelPano();//pano mode
                        return;
                    }
                    handleTake();
                }
            } else {
                // The other buttons are ignored during a panorama or self-timer.
                if (isPanoing || currentTime > 0) {
                    return;
                }
                if (push.change_cam_pressed) {
                    if(photographyFragment==null ||(photographyFragment!=null&&!photographyFragment.isShooting)){
                        // S7 Pro swaps the two buttons: the camera button switches photo/video and
                        // the mode button switches camera.
                        if(CameraConstants.isS7pro){
                            switchPhotoVideoMode();
                        }else{
                            switchCamera();
                        }
                    }
                }

                if (!vlogMode && !isPanoMode() ) {
                    if (mode == 1) {
                        if (push.long_pressed){
                            continuousShoot();
                        }else if(isContinuousShoot){
                            endedContinuousShoot();
                        }
                    }
                }

                // During a normal recording, a triple press takes a still and a double press
                // pauses or resumes.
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
            // Only pushes longer than 7 are checked for mode_changeing.
            if (push.length > 7) {
                if (push.mode_changeing)
                    ToastAnim.toastAnimate(tvWarning, getString(R.string.tip_mode_changing));
            }

        }

        if (push.modeThreeHits) {

            if (ivTrack.getVisibility() == View.VISIBLE) {
                openTrackingMenu();
            } else {
                selectTrackingMode(0);
            }

        }
    }



    /**
     * Type 0 ends a moving recording from the gimbal; type 1 shows the seconds reported by the
     * command 23 handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLapseMovingState(TimeLapseEvent event) {
        switch (event.getType()) {
            case 0:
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


    /**
     * Runs on the posting thread, the command 23 handler. Failure cancels, shows locked rotor and
     * reapplies camera settings on the UI thread. Success shoots this point at the stored size,
     * e.g. "1920x1080" gives 1920 and 1080; pushes after a finish or cancel (index 0) are ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void getPanoMovingState(PanoramaEvent event) {
        if (!event.getSuccess()) {
            cancelPano();
            CameraActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLockedRotorMessage();
                }
            });
            runOnUiThread(() -> settingCamera(false)); // it makes a Handler and touches views: not on the gimbal's thread
        } else {
            Log.i("panotest", index_pano_pics + "");
            if (index_pano_pics <= 0) return;
            String size = preference.getString("pano_picture_size", "1280x720");
            String[] split = size.split("x");
            separationAPI.setParameters(Integer.parseInt(split[0]),Integer.parseInt(split[1]));
            takePhoto(5);
            CameraActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastAnim.toastAnimate(tvToast, getString(R.string.take_picture_now) + index_pano_pics + "/" + panoModes[index_pano_mode]);
                }
            });
        }
    }


    /**
     * Blocks clicks for 500 ms, then makes them possible again.
     */
    public void handleClick() {
        // handleTake calls this as well.
        clickable = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickable = true;
            }
        }, 500);
    }


    /**
     * Leaves vlog mode: enables preview touches, resets the work mode, removes the fragment,
     * returns to photo and restores the controls.
     */
    public void hidePhotographyFragment() {
        vlogMode = false;
        setPreviewNoTouch(false);
        HeartBeatConnection.getInstance().setCurAppWorkMode(0);

        Fragment pFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_PHOTOGRAPHY);
        if (pFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(pFragment).commit();
        }
        photoMode();
        rlTrack.setVisibility(View.VISIBLE);
        ivBleConnect.setVisibility(View.VISIBLE);
        showRlContainerView();
    }


    /**
     * Command 37 handler for GP9 zoom dial data; applies the same step filter and smoothing as
     * handleZoomPush and acknowledges each frame.
     */
    public void initEncoderHandler() {
        if (encoderHandler == null) {
            encoderHandler = new ProtocolService.cmdHandler(37, 0) {
                @Override
                public int handler(CommProtocol.cmdFrame frame) {
                    CommProtocolCmd.encoderData o = new CommProtocolCmd.encoderData(frame.body);
                    int temp_zoom_data;
                    Log.d("CameraActivity", "timer_test,zoom_timer.schedule, encoderData = " + o.data);
                    if (allowZoomByGimbal()) {
                        temp_zoom_data = o.data - zoom_value;
                        if (Math.abs(temp_zoom_data) > 50) {
                            temp_zoom_data = 0;
                        }
                        zoom_timer_val_original += temp_zoom_data;
                        if (zoom_timer_val_original > 299) {
                            zoom_timer_val_original = 299;
                        } else if (zoom_timer_val_original < 0) {
                            zoom_timer_val_original = 0;
                        }
                        if (zoom_timer == null && Math.abs(temp_zoom_data) >= 1) {
                            zoom_timer = new Timer();
                            zoom_timer.schedule(new ZoomTimerTask(), 0, 30);
                        }
                        zoom_value = o.data;
                    }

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


    /**
     * Creates the camera back end on demand, since this can run before initData.
     */
    public boolean isFront() {
        try {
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


    /**
     * 2 answers the Bluetooth enable request, 3 location, 115 goes to the live tracking dialog.
     */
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
            case 115:
                liveTrackingDialog.onActivityResult(resultCode, data);
            default:
                Log.e("CameraActivity", "wrong request code");
        }
        super.onActivityResult(code, resultCode, data);
    }


    /**
     * Back leaves vlog mode first.
     */
    @Override
    public void onBackPressed() {
        if (vlogMode) {
            hidePhotographyFragment();
            return;
        }
        returnHome();
    }


    /**
     * Posting thread. Type 1 sets beauty: level 1 forces a 1280×720 preview, other levels restore
     * exposure and the chosen size. Type 2 applies a colour filter; type 3 stores the exposure
     * value.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBeauty(BeautyEvent event) {
        switch (event.getType()) {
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
                expoValue = event.getValue();
                break;
        }
    }


    /**
     * 校准事件回调
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCalibrationEvent(CalibrationEvent event) {
        // 1 registers a calibration view for rotation; 2 to 4 show start, success and failure.
        switch (event.getType()) {
            case 1:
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


    /**
     * Reopens the classic camera when Camera2 is done, unless slow motion is active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCamera2(Camera2Event event) {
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
        // Maps the item row to cameraItem and self-timer: row 0 → 0/10/20 with no delay, row 1 → 1
        // (2 s)/11/21, row 2 → 2 (5 s)/12, row 3 → 3 (10 s). Then closes the panel and updates the
        // icon.
        Log.d("CameraActivity", "onCameraItemChange");
        itemPosition = event.getPosition();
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
        modeSettingVisible();
        ivPicMode.setImageResource(CameraConstants.getCameraPic(cameraItem));
    }


    /**
     * Mode list clicks. isPhotography means the top row (photo, video, vlog); otherwise a sub-mode
     * of the current mode. Video sub-modes run checkMode before videoMode changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraModeChange(CameraModeEvent event) {
        Log.d("CameraActivity", "onCameraModeChange()");
        panoDialog.setVisibility(View.GONE);
        HeartBeatConnection.getInstance().setCurAppWorkMode(0);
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
            if (mode == 1 && event.getPosition() == cameraMode) {
                // 已是当前拍照模式，无需切换
            } else if (mode == 2 && event.getPosition() == videoMode) {
                modeSettingVisible();
            } else {
                if (mode == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    checkMode(event.getPosition());
                }
                // Time-lapse modes need the phone on the gimbal.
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

                // In video mode closing the panel also opens the chosen mode's setup dialog.
                if (mode == 2) {
                    modeSettingVisible();
                } else {
                    itemPosition = 0;
                }

            }
        }
    }


    /**
     * Click handler for the bound views. Guards in order: 500 ms debounce, AE/AF lock cancel,
     * panorama (shutter only), saving, manual roll view, countdown (shutter only), open panels.
     * While recording, only the shutter, still and pause, tracking and Bluetooth controls act.
     */
    public void onClick(View view) {
        if (System.currentTimeMillis() - lastClick < 500) {
            return;
        }
        lastClick = System.currentTimeMillis();
        if (isAEAFLock){
            cancelAEAFLock();
            return;
        }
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

        if (isCountDown && view.getId() != R.id.rl_take_picture) {
            return;
        }

        if (settingVisible()) {
            return;
        }

        int id = view.getId();
        // Still photo during a recording.
        if (id == R.id.iv_catch_fear && isRecording) {
            takePhoto(1);
        } else if (id == R.id.iv_record_pause) {
            pauseOrResumeRecordVideo();
        } else {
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
                if (view.getId() == R.id.rl_take_picture) {
                    if (clickable) {
                        handleTake();
                    }
                } else if (view.getId() == R.id.iv_ble_connect) {
                    // Bluetooth button: S7 Pro while connected does nothing; Bluetooth off asks to
                    // enable it (request 2); location off shows its dialog; not connected opens
                    // the device list, or a tip for GP9/GP7/GP5 names; connected asks to
                    // disconnect.
                    if ((DeviceManageService.isConnected() && CameraConstants.isS7pro)) {
                        return;
                    }
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 2);
                    } else {
                        if (!AppUtil.isNetworkLocEnable(this)) {
                            LocationManager.showLocationDialog(this);
                        } else {
                            if (!DeviceManageService.isConnected()) {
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
                    // Face tracking: enables detection, registers this listener and sets work mode
                    // 1.
                    ObjectTrackingManager.getManager().setEnableFaceTracking(true);
                    MagicCameraView.enableFaceDetect = true;
                    ObjectTrackingManager.getManager().setDataAvilableInterface(this);
                    selectTrackingMode(1);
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


    /**
     * Builds the screen: no display cutout on API 28 and up, data binding, callbacks, views. If
     * the camera cannot be opened it finishes; otherwise it initialises data, 4K support,
     * preferences, orientation and accelerometer listeners, EventBus, battery receiver, timers and
     * OpenCV tracking.
     */
    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CameraActivity", "onCreate: ");
        if(Build.VERSION.SDK_INT >= 28)
        {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_camera);
        binding.setCameraActivity(this);

        DeviceControl.setDeviceCallBack(call_back);
        context = this;
        // The status bar height is excluded.
        screenHeight = ScreenUtil.getScreenHeight() - ScreenUtil.getStatusHeight(context);

        initView();
        if (!isCameraUseable()) {
            finish();
        }else {
            initData();

            try {
                // Sends a stop action to the background face detect service.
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
            // 4K requires a memory class of at least 128 or a large memory class of at least 512.
            if( activity_manager.getMemoryClass() >= 128 || activity_manager.getLargeMemoryClass() >= 512 ) {
                if(support4K()){
                    supports_force_video_4k = true;
                }
            }
            mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loaded = true;
                }
            },500);

            preference = PreferenceManager.getDefaultSharedPreferences(this);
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


            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Packaged OpenCV first; the async loader with mLoaderCallback only if that
                    // fails.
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

            cameraMode = 0;

            for (com.ixnono.magicfilter.utils.Size size : CameraEngine.getSupportedPreSizes()){
                Log.i("CameraActivity", "getSupportedPreSizes: "+ size.getWidth()+"/"+size.getHeight());
            }

        }

    }


    /**
     * Releases the preview, listeners, executor, receiver, pending hand messages, EventBus and the
     * reconnect animation.
     */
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
        if (hand != null)
            hand.removeCallbacksAndMessages(null);

        EventBus.getDefault().unregister(this);

        if (bleLostAnimation != null)
            bleLostAnimation.stop();
    }



    /**
     * 0: AE/AF locked, toast at once (mode 3); 1: close panels and, in panorama mode, start or
     * stop the panorama; 2: unlock.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusEvent(FocusEvent event) {
        switch (event.getFocusLockType()) {
            case 0:
                isAEAFLock = true;
                RxTimerUtil.timer(0,3);
                break;
            case 1:
                rlModeSetting.setVisibility(View.GONE);
                animateSetting(View.GONE);


                if(isPanoMode()){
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

    /**
     * Gimbal settings actions on the posting thread: 1 register a view, 2 auto roll panel, 3
     * manual roll panel, 4 calibration dialog, 6 and 7 toasts.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGimbalEvent(SettingGimbalEvent event){
        switch (event.getType()){
            case 1:
                animateViews.add(new RotationView(event.getView(),90));
                break;
            case 2:
                device_roll_auto_view = getLayoutInflater().inflate(R.layout.device_roll_auto,null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtil.getScreenHeight(),
                        ScreenUtil.getScreenHeight() / 3);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                device_roll_auto_view.setLayoutParams(layoutParams);
                device_roll_auto_view.setRotation(90);
                rlContainer.addView(device_roll_auto_view);
                CommProtocolCmd.userParamAck param1 = DeviceControl.getUserParam(0x01,0x04);
                if (param1 != null && param1.status == 0) {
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
                        // New trim = (current trim in degrees − phone tilt) × 10, e.g. 5 (0.5°)
                        // and tilt 1.2 give −7.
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
                if (currentAngle == 90)
                    device_roll_manual_view.setRotation(90);
                device_roll_manual_view.setVisibility(View.VISIBLE);
                rlContainer.addView(device_roll_manual_view);

                RelativeLayout rlclose = device_roll_manual_view.findViewById(R.id.rl_close);
                rlclose.setOnClickListener((view) -> {
                    onDeviceRollManualClose(view);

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
                            // Steps 0.1° down, clamped at −125; the shown value changes only after
                            // an acknowledged write.
                            CommProtocolCmd.userParamAck ack = DeviceControl.setUserParam(0x01, 0x04, new byte[]{(byte) (currentRoll - 1 >= -125 ?  (currentRoll - 1) : -125)});
                            if (ack != null && ack.status == 0){
                                currentRoll -= 1;
                                DecimalFormat df = new DecimalFormat("0.0");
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
                            // Steps 0.1° up, clamped at 125.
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
                runOnUiThread(()->showDeviceNotConnectTip());
                break;
            case 7:
                runOnUiThread(()->showWriteFailToast());
                break;
            default:
                break;

        }
    }
 //需要随方向旋转的控件

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Preview touch events. Except for type 6, an open panel is closed and the event dropped. 4
     * closes panels via hand; 5 surface change; 6 save done; 3 tap focus; 1 drag (exposure or
     * target); 2 drag end (keep exposure or lock target).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagicView(MagicViewEvent event) {
        if(event.getType() != 6) {
            if (settingVisible())
                return;
        }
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
                    // Example: a portrait drag from y 800 to 700 gives 100, passed as −100.
                    int diffY = (int) (e1 - e2);

                    focusView.updateExpo(-diffY, currentAngle == 0,beautyValue);
                    RxTimerUtil.timer(2000, 0);
                    Log.i("CameraActivity", "onMagicView " + diffY);
                }else{
                    Log.i("CameraActivity", "onMagicView: ");
                    ObjectTrackingManager.getManager().disable();
                    height = event.getEvent2().getX()-event.getEvent1().getX();
                    width = event.getEvent2().getY()-event.getEvent1().getY();
                    // Half the gap between container and preview, used to offset the overlay.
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
                    // Both spans must exceed 50 px.
                    if(Math.abs(width) > 50 && Math.abs(height) > 50){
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


    /**
     * A "ble disconnected" extra equal to "222" closes live tracking and shows disconnection.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("CameraActivity", "onNewIntent: ");
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                CharSequence isBLEDisconnectToNotify = intent.getExtras().getCharSequence("ble disconnected");
                if ("222".equals(isBLEDisconnectToNotify)) { //通知ui
                    liveTrackingDialog.setVisibility(View.GONE);
                    liveTrackingDialog.stopTracking(this);
                    ToastAnim.toastAnimate(tvToast, getString(R.string.gimbal_disconnected));
                    ivBleConnect.setVisibility(View.VISIBLE);
                }
            }

            boolean isAdjust = intent.getBooleanExtra("horizontal_adjust",false);
            // "gimbal_event" (all settings) opens another gimbal action: 2 auto level, 4 calibration.
            int gimbalEvent = intent.getIntExtra("gimbal_event", isAdjust ? 3 : 0);
            if (gimbalEvent != 0){
                // Waits 500 ms and then opens it through SettingGimbalEvent (3: the manual roll
                // panel).
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SettingGimbalEvent(gimbalEvent));
                    }
                },500);
            }

        }
    }



    /**
     * Stops a recording via handleTake, the focus UI, tracking, timers, countdown and panorama.
     */
    @Override
    protected void onPause() {
        super.onPause();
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


    /**
     * Reapplies settings and restarts the preview unless slow motion, refreshes flash, Bluetooth
     * and gimbal UI, and registers a handler for connection messages.
     */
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
        if (sceneMode.equals("hdr")) hdr = true;
        gridType = preference.getInt("gridding_status", 0);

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
        if (videoMode != 0 || cameraMode == 1)
            rlTrack.setVisibility(View.GONE);
        // Connection strings arrive from the service; UI work is posted to the UI thread, and
        // messages 4 and 7 go through hand.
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
                        if (CameraActivity.isPanoMode()) {
                            cancelPano();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mode == 2 && videoMode == 3) {
                                    MobileTimeDelayConnection.getInstance().finishcheck();
                                }
                                if (liveTrackingDialog != null) {
                                    liveTrackingDialog.setVisibility(View.GONE);
                                    liveTrackingDialog.blueToothDisconnected(CameraActivity.this);
                                    if (inActivity)
                                        liveTrackingDialog.stopTracking(CameraActivity.this);
                                }
                                animateSetting(View.GONE);
                                s7OrS5(false);
                                showBleLostIcon();
                                if (mNonePhoneHintTv != null) {
                                    isNonePhoneOnDevice = false;
                                    rlContainer.removeView(mNonePhoneHintTv);
                                }
                                quitSleepMode();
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


    /**
     * A new empty Bundle goes to super, so the framework's view and fragment state is not written
     * into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(new Bundle());
    }


    // 根据加速度传感器计算手机的倾斜角度
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Tilt from gravity in the screen plane, minus display rotation, shifted by 270 and
        // folded; e.g. landscape x 9.8, y 0 gives 90 − 270 = −180, folded to 0.0.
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
            double angle = Math.asin(sin);
            double degrees = ((y < 0.0F ? 2 * Math.PI - angle : angle)
                    - getWindowManager().getDefaultDisplay().getRotation() * (Math.PI / 2)) * 180.0
                    / Math.PI - 270.0;
            // Rounded to one decimal.
            morientation = Math.round((degrees < 0.0 ? degrees + 180.0 : degrees) * 10.0) / 10.0;
        }
    }


    // 相机参数设置改变回调函数:
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingChange(SettingEvent event) {
        Log.d("CameraActivity", "onSettingChange: ");
        // 1 opens the camera item list, 2 the gimbal item list, 3 the manual panel, 5 the live
        // window; afterwards the back button is shown.
        switch (event.getType()) {
            case 1:
                // 切换到相机照片参数设置界面
                isCameraItem = true;
                cameraSettingPosition = event.getPositon();
                // Video sub-modes skip a row, so positions after 0 shift by one, e.g. 1 becomes 2.
                if (mode == 2 && videoMode > 0 && cameraSettingPosition > 0) {
                    cameraSettingPosition++;
                }
                // Row 1 outside panorama is the filter list: horizontal when savedAngle is 0,
                // vertical otherwise.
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
                    // Row 0 uses the filter only with beauty; other rows use the balance type.
                    int value = this.cameraSettingPosition == 0 ? (beauty ? colorFilter : 0) : balanceType;
                    cameraItemAdapter.setMyItems(CameraConstants.getCameraItemSettings(this,
                            cameraSettingPosition, value, beauty, cameraSettingTitle));
                }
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
                // The manual panel opens only in photo mode or normal video.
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
        // 1 mad-dog toasts, 2 white balance, 3 grid, 4 gimbal scene mode, 5 follow icon.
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
                cameraViewContainer.removeView(griddingView);
                gridType = event.getPosition();
                if (event.getPosition() > 0) {
                    griddingView.setShape(gridType);
                    cameraViewContainer.addView(griddingView);
                }
                break;
            // Scene modes: −1 exit toast; 2 or 3 leave mad-dog; 4 enter mad-dog. Lists are
            // refreshed afterwards.
            case 4:
                switch (event.getPosition()) {
                    case -1:
                        EventBus.getDefault().post(new SelectEvent(1, 1));
                        break;
                    case 0:
                    case 1:
                        break;
                    case 2:
                    case 3:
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


    /**
     * Releases the camera with false, unlike returnHome's true, and scans new media on a new
     * thread.
     */
    @Override
    protected void onStop() {
        super.onStop();
        onstop = true;
        if (liveTrackingDialog != null) {
            liveTrackingDialog.shouldChange();
        }
        if (separationAPI != null) {
            separationAPI.releaseCamera(false);
        }

        try {
            new Thread(this::scanMediaFiles).start();
        } catch (Exception ignored) {
        }
    }


    /**
     * Timer ends: 0 fade focus, 1 hide focus, 2 connect timeout, 3 AE/AF lock toast, 4 hide zoom
     * bar, 5 re-arm until the photo is saved, 8 time-lapse duration reached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerDelay(TimerDelayEvent event) {
        Log.i("CameraActivity", "onTimerDelay: " + event.getMode());
        switch (event.getMode()) {
            case 0:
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
                    RxTimerUtil.timer(2000L, 5);
                }
                break;
            case 8:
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
     * Repeating ticks on a background thread: 0 hide shot info, 1 each recorded second, 2 a
     * self-timer second, 3 and 4 a zoom step.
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
                // The reported count + 1 is the elapsed seconds.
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
                            // Example: 600 s planned and 1 s elapsed leave 599.
                            long l = totalTime- recordVideoTimer;
                            tv_count_down.setText(StringUtil.getStringTime(l));
                            Log.d("CameraActivity", "run:tv_count_down v=="+tv_count_down.getVisibility()+" time=="+StringUtil.getStringTime(l));
                            if (l <= 0){
                                tv_count_down.setVisibility(View.GONE);
                            }
                        }else if (mode==2&&videoMode==3){
                            if (tv_count_down.getVisibility()!=View.VISIBLE)
                                tv_count_down.setVisibility(View.VISIBLE);
                            // Moving run: total ms / 1000 − elapsed; at 0 the run is stopped.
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
                // Decremented here and read on the UI thread.
                currentTime--;
                runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         if (currentTime > 0) {
                             tvCountDown.setText(String.format(Locale.CHINA, "%ds", currentTime));
                         } else {
                             hideControls(true);
                             takePhoto(1);
                             cancelCountDown();
                             TimerManager.releaseTimers();
                         }
                     }
                 });
                break;
            case 3:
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
        // Immersive fullscreen is set again each time focus returns.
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


    /**
     * Shows the zoom bar with the engine's values and hides it after 2 s (mode 4).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZoom(ZoomEvent event) {
        rlZoom.setVisibility(View.VISIBLE);

        Log.i("CameraActivity", "onZoom: " + event.getCurrentZoom() + "??" + event.getMaxZoom());
        sbZoom.setValue(event.getCurrentZoom(), event.getMaxZoom());
        sbZoom.setRange(0, event.getMaxZoom());
        RxTimerUtil.timer(2000, 4);
    }


    /**
     * Save progress: 1 started, 2 done (80 ms shutter flash, then the next panorama point).
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void savePicture(SavePicture event) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getType()) {
                    case 1:
                        getPicture = false;
                        break;
                    case 2:
                        getPicture = true;
                        ObjectAnimator objAnimOn = ObjectAnimator.ofFloat(ivPicTake, "alpha", 0.0f, 1f);
                        objAnimOn.setDuration(80);
                        objAnimOn.start();

                        ObjectAnimator objAnimOff = ObjectAnimator.ofFloat(ivShutter, "alpha", 1.0f, 0f);
                        objAnimOff.setDuration(80);
                        objAnimOff.start();
                        if (CameraActivity.mode == 1) {
                            switch (CameraActivity.cameraMode) {
                                case 0:

                                    break;
                                case 1:
                                    takePano();
                                    break;
                            }
                        }


                        break;
                }

            }
        });
    }


    /**
     * Starts the movement thread with no waypoints.
     */
    public void restoration() {
        new Mobile_Time_Lapse_Photography(null, hand).start();

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showStitchPic(StitchEvent stitchEvent) {
        if (!stitchEvent.isStitch()) {
            showPanoFailedDialog(1);
        }
    }


    public void showText(String txt) {
        if (txt != null && !txt.equals("")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastAnim.toastAnimate(tvToast, txt);
                }
            });
        }
    }



    public void setPreviewNoTouch(boolean b) {
        cameraView.setNoTouch(b);
    }



    /**
     * 0 off, 1 on, 2 auto, 3 torch; forwarded to Camera2 during slow motion.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setFlashMode(FlashEvent fe) {
        flashMode = fe.getFlashMode();
        switch (fe.getFlashMode()) {
            case 0:
                ivFlash.setImageResource(R.drawable.icon_flash_shut);

                if (isSlowMotion) {
                    Camera2VideoFragment.newInstance().flashOff();
                }


                break;
            case 1:
                ivFlash.setImageResource(R.drawable.icon_flash_open);

                if (isSlowMotion) {
                    Camera2VideoFragment.newInstance().flashOn();
                }

                break;
            case 2:
                ivFlash.setImageResource(R.drawable.icon_flash_auto);

                if (isSlowMotion) {
                    Camera2VideoFragment.newInstance().flashAuto();
                }

                break;
            case 3:
                ivFlash.setImageResource(R.drawable.icon_flash_often);

                if (isSlowMotion) {
                    Camera2VideoFragment.newInstance().flashTorch();
                }

                break;
        }
    }


    /**
     * Phone battery icon; level changes are ignored while plugged in.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        private boolean isCharging = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_BATTERY_CHANGED:
                    if (!isCharging) {
                        // Percent = level × 100 / scale, e.g. 45/50 gives 90 and the 100 icon.
                        int level = intent.getExtras().getInt("level") * 100 / intent.getExtras().getInt("scale");
                        if (level > 80) {
                            ivBatteryPhone.setImageResource(R.drawable.icon_phone_battery_100);
                        } else if (level > 60) {
                            ivBatteryPhone.setImageResource(R.drawable.icon_phone_battery_80);
                        } else if (level > 40) {
                            ivBatteryPhone.setImageResource(R.drawable.icon_phone_battery_60);
                        } else if (level > 20) {
                            ivBatteryPhone.setImageResource(R.drawable.icon_phone_battery_40);
                        } else if (level > 5) {
                            ivBatteryPhone.setImageResource(R.drawable.icon_phone_battery_20);
                        } else {
                            ivBatteryPhone.setImageResource(R.drawable.icon_phone_battery_0);
                        }
                    }
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    isCharging = true;
                    ivBatteryPhone.setImageResource(R.drawable.icon_phone_battery_charge);
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    isCharging = false;
                    break;
            }

        }
    }


    /**
     * Moves the applied zoom toward the target by at most 2 per tick on the Timer thread and
     * cancels itself within 2. Example 0 → 10: 2, 4, 6, 8, then 10 and stop; setZoom gets 3.
     */
    private class ZoomTimerTask extends TimerTask {
        @Override
        public void run() {
            double add = zoom_timer_val_original - zoom_timer_val;
            Log.d("CameraActivity", "timer_test, timer_task, add = " + add + " zoom_timer_val = " + zoom_timer_val + " zoom_timer_val_original = " + zoom_timer_val_original);
            if (add > zoom_timer_interval) {
                add = zoom_timer_interval;
            } else if (add < -zoom_timer_interval) {
                add = -zoom_timer_interval;
            } else {
                zoom_timer.cancel();
                zoom_timer = null;
            }
            zoom_timer_val += add;
            if (zoom_timer_val < 0) {
                zoom_timer_val = 0;
            } else if (zoom_timer_val > 299) {
                zoom_timer_val = 299;
            }
            try {
                // Cast before division, so the result is an integer 0..99.
                separationAPI.setZoom((int) zoom_timer_val / 3);
            } catch (Exception e) {
                Log.e("CameraActivity", e.toString());
            }
        }
    }


    /**
     * Maps raw degrees to currentAngle: 331..359 and up to 30 → 0, 241..300 → 90, others keep the
     * last value. portraitUpsideDown: 160..210 → 270, 60..110 → 180, else 0. A real change rotates
     * the UI when allowed.
     */
    public class OrientationDetector extends OrientationEventListener {

        public OrientationDetector(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {

            if (orientation > 330 || orientation <= 30) {
                currentAngle = 0;
            } else if (orientation > 240 && orientation <= 300) {
                currentAngle = 90;
            }

            if (orientation >= 160 && orientation <= 210) {
                portraitUpsideDown = 270;
            } else if (orientation >= 60 && orientation <= 110) {
                portraitUpsideDown = 180;
            } else {
                portraitUpsideDown = 0;
            }

            // The tracker is told before the flat check.
            ObjectTrackingManager.getManager().setOrientation(currentAngle);
            if (orientation == -1) {//手机平放时，这个值是-1
                return;
            }
            if (inActivity && !isNotAllowRotation && (savedAngle != currentAngle)) {
                // Rotation cancels object tracking.
                if (trackingStart) {//取消追踪
                    stopTracking(R.string.cancel_tracking);
                }
                savedAngle = currentAngle;
                if (savedAngle == 0) {
                    rotate0();
                } else {
                    if (!loaded) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    addRotationViews();
                                    rotate90();
                                } catch (Exception e) {

                                }
                            }
                        }, 500);
                    } else {
                        try {
                            // After loading, the placements are built once.
                            if (!rotationViews.contains(rlShot)) {
                                addRotationViews();
                            }
                            rotate90();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }

    }


    /**
     * Converts a tracker rectangle centre to offsets in −1000..1000 per axis and schedules
     * sending. A zero rectangle gives (0,0); a negative centre is dropped. Landscape swaps axes
     * and negates y; the front camera negates both.
     */
    public void sendData(ObjectTracking.TrackingRect rect) {
        float x, y;

        int centerX = rect.x + (rect.width / 2);
        int centerY = rect.y + (rect.hight / 2);
        if (rect.hight == 0 && rect.width == 0 && rect.x == 0 && rect.y == 0) {
            x = 0;
            y = 0;
        } else {
            if (centerX < 0 || centerY < 0) {
                Log.d("CameraActivity", "sendData: x=" + rect.x + " y=" + rect.y);
                return;
            }
            int screenX = ObjectTrackingManager.getManager().getWidth();
            int screenY = ObjectTrackingManager.getManager().getHeight();

            int out_x, out_y;
            if (currentAngle == 90) {
                // Example landscape: tracker 640×480, centre (320,360) gives x = 360·2000/480 −
                // 1000 = 500 and y = −(320·2000/640 − 1000) = 0.
                out_x = ((centerY) * 2000 / screenY - 1000);
                out_y = -((centerX) * 2000 / screenX - 1000);
            } else {

                out_x = ((centerX) * 2000 / screenX - 1000);
                out_y = ((centerY) * 2000 / screenY - 1000);
            }
            Log.d("ttttest", "rect_center_x = " + centerX + " y = " + centerY + "out_x = " + out_x + " y = " + out_y);

            if (isFront()) {
                out_x = -out_x;
                out_y = -out_y;
            }
            x = out_x;
            y = out_y;
        }

        send_timer_x = x;
        send_timer_y = y;
        send_timer_update = true;
        send_timer_timstamp = System.currentTimeMillis();

        // One timer at a time; it stops itself when a tick finds no new value.
        if (tracking_timer == null) {
            tracking_timer = new Timer();
            tracking_timer.schedule(new TrackingTimerTask(), 0, send_timer_period);
        }
    }



    /**
     * Sends the newest offset once per tick; a tick with nothing new cancels the timer, so the
     * next sendData restarts it.
     */
    private class TrackingTimerTask extends TimerTask {
        @Override
        public void run() {
            if (send_timer_update) {
                send_timer_update = false;
                Log.d("CameraActivity", "gimbalTracking: delay = " + (System.currentTimeMillis() - send_timer_timstamp) + " send x= " + send_timer_x + " y = " + send_timer_y);
                DeviceControl.gimbalTracking(send_timer_x, send_timer_y);
            } else {
                if (tracking_timer != null) {
                    tracking_timer.cancel();
                    tracking_timer = null;
                }
            }
        }
    }
}
