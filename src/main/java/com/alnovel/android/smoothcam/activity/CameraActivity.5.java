package com.alnovel.android.smoothcam.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.jaygoo.widget.RangeSeekBar;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.CameraAdapter;
import com.alnovel.android.smoothcam.bean.Device;
import com.alnovel.android.smoothcam.bean.RotationView;
import com.alnovel.android.smoothcam.bean.Title;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.databinding.ActivityCameraBinding;
import com.alnovel.android.smoothcam.event.FlashEvent;
import com.alnovel.android.smoothcam.function.publictool.Style;
import com.alnovel.android.smoothcam.services.ProtocolService;
import com.alnovel.android.smoothcam.tool.VedioSizeTool;
import com.alnovel.android.smoothcam.view.CarouselPicker;
import com.alnovel.android.smoothcam.view.FocusView;
import com.alnovel.android.smoothcam.view.GriddingView;
import com.alnovel.android.smoothcam.view.HintView;
import com.alnovel.android.smoothcam.view.LiveTrackingDialog;
import com.alnovel.android.smoothcam.view.TrackingView;
import com.alnovel.android.smoothcam.view.dialog.PanoDialog;
import com.alnovel.android.smoothcam.vlog.PhotographyFragment;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.widget.MagicCameraView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import utils.sys.DensityUtil;
import utils.sys.ScreenUtil;

@SuppressLint("WrongConstant")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraActivity extends BaseActivity implements ObjectTrackingManager.TrackingDataAvilable, SensorEventListener {

  private ActivityCameraBinding binding;
  private Title cameraSettingTitle;

  public MagicCameraView cameraView;

  private FrameLayout camera2View, cameraViewContainer;

  private RecyclerView rvMode, rvModeItem;
  private ImageView ivFace, ivObject, ivBack, ivClose, ivTrack, ivTrackBg, iv_battery2, iv_yticon,
      ivTrackSelectBg, ivFaceClose, ivObjectClose, ivGimbalSetting, ivCameraSetting, ivReturnHome, ivTrackSelectBanyuan,
      ivBleConnect, ivShutter, ivSetting, ivAlbumPreview, ivPicMode;
  private RecyclerView rvCamera, rvCameraItem, rvGimbal, rvGimbalItem;
  private CameraAdapter cameraAdapter, cameraItemAdapter;
  private RelativeLayout rlTrack, rlDeviceSetting, rlBack, rlPictureMode;
  private TextView tvSettingTitle;
  private RangeSeekBar sbZoom;
  /**
   * Screen size is read once, when the activity object is created.
   */
  private int screenWidth = ScreenUtil.getScreenWidth(), screenHeight = ScreenUtil.getScreenHeight(),
      cameraSettingPosition, balanceType;
  private int colorFilter;
  private boolean beauty;
  private SwitchCompat swCameraMode;
  private LinearLayout llSetting;

  private PanoDialog panoDialog;
  private FocusView focusView;
  private TrackingView trackingView;
  private GriddingView griddingView;
  private RelativeLayout rl_track;
  private LinearLayout statusbar, battery_status;
  private List<RotationView> animateViews = new ArrayList<>();
  private List<RotationView> rotateViews = new ArrayList<>();

  public int currentAngle;

  private RelativeLayout rlShot, rlZoom, rlContainer, rlPhoneStatus,
      rlGimbalStatus, rlCameraMode, rlCameraModeS5, rlToast, rlCameraHandle, rlModeSetting, rlCameraSwitch, rlAlbumPreview;
  private ProgressBar progressBar;
  private ImageView ivFlash;
  private int flash_mode = 0;
  private TextView tvToast, tvWarning, tvShotTime, tvMemAvailable, tvReso, tv_count_down;
  private LiveTrackingDialog liveTrackingDialog;
  public static int cameraMode;

  public static boolean isPanoMode() {
    // True only when both static fields equal 1; they are static, so every instance shares them.
    return mode == 1 && cameraMode == 1;
  }

  public static int mode = 1;
  private ImageView ivBatteryPhone;

  private RelativeLayout manual;
  private View manualview;
  private ImageView ivModeCamera, ivModeVideo, ivPicTake, ivPhotoMode, ivPhotoTip, ivModeTip;
  private static ImageView ivCameraSwitch;
  private ImageView mCatchFearInVideoIv, mPauseRecordVideoIv;
  private boolean manualstates = false;

  private CarouselPicker rvmanualae, rvmanualce, rvmanualsm, rvmanualwb, rvmanualab;
  private boolean isContinuousShoot;


  private HintView hintView;
  private ProtocolService.cmdHandler encoderHandler;

  private void initView() {
    rvMode = binding.rvMode;
    rvModeItem = binding.rvModeItem;

    ivFlash = binding.ivFlash;
    if (Style.style == Style.styles.UA2) {
      ivFlash.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Each tap cycles flash_mode 0 -> 1 -> 2 -> 0; no other values are ever assigned here.
          if (flash_mode != 0) {
            flash_mode = flash_mode == 1 ? 2 : 0;
          } else {
            flash_mode = 1;
          }
          // The engine is always set to mode 0 first, so every new mode is applied starting from
          // mode 0.
          CameraEngine.setFlash(0);
          CameraEngine.setFlash(flash_mode);
          // Listeners receive the same mode value that was just applied to the engine.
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
    cameraAdapter = new CameraAdapter(this, CameraConstants.getCameraSettings(this));
    cameraItemAdapter = new CameraAdapter(this, CameraConstants.getCameraItemSettings(this,
        cameraSettingPosition, cameraSettingPosition == 0 ? colorFilter : balanceType, beauty, cameraSettingTitle));
    initCameraSetting();
    progressBar = binding.progressBar;
    rlShot = binding.rlShot;
    rlTrack = binding.rlTrack;
    // The track panel shrinks to 75% around the point (rlBack width, rlTrack height), using the
    // sizes these views report at this moment.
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
    // The warning text is offset from the screen centre by 48 dp and 98 dp; with a 1080x2340
    // screen at density 3 that is (396, 876).
    rotateViews.add(new RotationView(tvWarning, screenWidth / 2 - DensityUtil.dp2px(this, 48),
        screenHeight / 2 - DensityUtil.dp2px(this, 98), 90));
    animateViews.add(new RotationView(ivReturnHome, 270));
    animateViews.add(new RotationView(ivCameraSetting, 270));
    animateViews.add(new RotationView(ivGimbalSetting, 270));
    animateViews.add(new RotationView(ivSetting, 270));
    animateViews.add(new RotationView(ivCameraSwitch, 270));
    animateViews.add(new RotationView(ivAlbumPreview, 270));
    animateViews.add(new RotationView(ivModeCamera, 270));
    animateViews.add(new RotationView(ivModeVideo, 270));
    animateViews.add(new RotationView(ivPicMode, 270));
    // panoDialog is registered in both animateViews and rotateViews.
    animateViews.add(new RotationView(panoDialog, 90));
    rotateViews.add(new RotationView(rlDeviceSetting, 90));
    rotateViews.add(new RotationView(panoDialog, 90));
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

    // The encoder handler is set up only for a connected device whose name starts with "GP9"; a
    // null device or null name skips it.
    if (Device.getDevice() != null && Device.getDevice().getName() != null
        && Device.getDevice().getName().startsWith("GP9")) {
      initEncoderHandler();
    }

    new Thread(new Runnable() {
      @Override
      public void run() {
        // Same "GP9" name test as above, so encoderHandler is registered only on the path where
        // initEncoderHandler() ran to create it.
        if (Device.getDevice() != null && Device.getDevice().getName() != null
            && Device.getDevice().getName().startsWith("GP9")) {
          ProtocolService.getService().addCmdHandler(encoderHandler);
        }
        Log.d("dtest", "image_test start");
        try {
          // Polling starts after a 2 s delay and then repeats once per second.
          Thread.sleep(2000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // Keeps polling the tracking bitmap and shows it in the test image view
        while (true) {
          Bitmap bitmap1 = ObjectTrackingManager.getManager().getBitmap();
          final Bitmap bitmap = bitmap1;
          // A null bitmap only logs and leaves the previous image shown.
          if (bitmap == null) {
            Log.d("dtest", "image_test image not update.");
          } else {
            // The ImageView is only touched on the UI thread; the bitmap is fetched on this
            // background thread.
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
    // A recording is stopped only when the fragment exists and reports it is shooting.
    if (photographyFragment != null && photographyFragment.isShooting) {
      photographyFragment.stopRecord(true);
    }
  }

  private PhotographyFragment photographyFragment;

  private double savedAngle;

  private boolean isCameraUseable() {
    boolean canUse = true;
    Camera mCamera = null;
    try {
      // Camera.open() returns null when there is no back-facing camera; the resulting exception on
      // getParameters() is caught and reported as unusable.
      mCamera = Camera.open();
      Camera.Parameters mParameters = mCamera.getParameters();
      mCamera.setParameters(mParameters);
    } catch (Exception e) {
      // Any exception while opening or round-tripping the parameters counts as "camera not
      // usable".
      canUse = false;
    }
    // The camera is released whenever open succeeded, including when setting parameters threw.
    if (mCamera != null) {
      mCamera.release();
    }
    return canUse;
  }

  private boolean isPortrait() {
    // Portrait means the saved angle is exactly 0; any other angle counts as landscape.
    return savedAngle == 0;
  }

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
            // This task runs on the Timer's own thread after a 2000 ms hold, so isContinuousShoot
            // is written off the UI thread.
            timer.schedule(new TimerTask() {
              @Override
              public void run() {
                isContinuousShoot = true;
              }
            }, 2000);
            break;
          case MotionEvent.ACTION_MOVE:
            // Finger travel in pixels from the down point; for example dx 12 and dy 16 give
            // exactly 20, which still counts as holding still.
            double moveDis = Math.sqrt((event.getX() - downX) * (event.getX() - downX) + (event.getY() - downY) * (event.getY() - downY));
            // Moving more than 20 px before the hold completes cancels the pending long press.
            if (moveDis > 20) {
              if (timer != null) {
                timer.cancel();
                isContinuousShoot = false;
                timer = null;
              }
            }
            // Once the flag is set, every further move event calls continuousShoot().
            if (!isContinuousShoot) {
              return false;
            }
            continuousShoot(); // 连拍
            timer = null;
            break;
          case MotionEvent.ACTION_UP:
          // Up and every other action, cancel included, end the burst and clear the flag.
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


  private void manualMode() {
    manualstates = true;
    manualview = getLayoutInflater().inflate(R.layout.manual_mode, null);
    int screenWidth_1 = ScreenUtil.getScreenWidth();
    // Bar height is a quarter of the screen width; for example, a 1080 px wide screen gives 270
    // px.
    int screenHeight_1 = ScreenUtil.getScreenWidth() / 4;   //展示栏的高度为屏幕宽度的4分之一
    if (currentAngle == 0) {   //currentAngle==0即手机竖屏
      // Portrait places the bar near the bottom; with a 2340 px screen, 2340 / 4 * 3 + 10 = 1765
      // px from the top (integer division first).
      AbsoluteLayout.LayoutParams ll = new AbsoluteLayout.LayoutParams(screenWidth_1, screenHeight_1, 0, ScreenUtil.getScreenHeight() / 4 * 3 + 10);
      manualview.setLayoutParams(ll);
    } else {                       //手机横屏
      // Landscape offsets the bar by a third of the width, for example 360 px on a 1080 px screen,
      // and centres it vertically less 50 dp.
      AbsoluteLayout.LayoutParams ll = new AbsoluteLayout.LayoutParams(screenWidth_1, screenHeight_1, screenWidth_1 / 3, ScreenUtil.getScreenHeight() / 2 - DensityUtil.dp2px(this, 50));
      manualview.setLayoutParams(ll);

    }
    // The bar starts at the current phone angle and is then registered with the views rotated by
    // 90.
    manualview.setRotation(this.currentAngle);   //根据手机角度变更展示栏的旋转角度
    animateViews.add(new RotationView(manualview, 90));
    manual.addView(manualview);

    rvmanualae = manualview.findViewById(R.id.rv_manual_AE);
    rvmanualce = manualview.findViewById(R.id.rv_manual_CE);
    rvmanualsm = manualview.findViewById(R.id.rv_manual_SM);
    rvmanualab = manualview.findViewById(R.id.rv_manual_AB);
    rvmanualwb = manualview.findViewById(R.id.rv_manual_WB);

    List<String> exposure = VedioSizeTool.getExpoArray();
    List<String> expo = VedioSizeTool.getISOArray(CameraEngine.getISOList());
    // This local list shadows the static field "mode" inside this method.
    List<String> mode = CameraEngine.getSupportedSceneModes();
    List<String> antiband = CameraEngine.getSupportedAntibanding();
    List<String> balance = CameraEngine.getWBList();

    // The last argument is a distinct code from 2 to 6, one per list; keep it paired with its
    // list.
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
    // The default tab is checked before the listener is attached, so this first selection never
    // runs hidemanualview(); it matches the AE list made visible above.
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

}
