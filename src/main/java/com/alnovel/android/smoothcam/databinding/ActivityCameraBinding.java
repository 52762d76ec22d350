/*
 * Binds the activity_camera layout to typed Java fields, so callers reach each view with an id
 * directly instead of looking it up. A static inflate or bind method must be called first. Each
 * one passes R.layout.activity_camera and a binding component, by default DataBindingUtil's, to
 * ViewDataBinding, which builds the concrete subclass and hands every view to the constructor. The
 * constructor copies those views into public final fields once. The protected cameraActivity
 * variable is the only mutable state: it is written through the abstract setter and read back by
 * getCameraActivity. Because the class is abstract, only a concrete subclass can be instantiated.
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.RangeSeekBar;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.CameraActivity;
import com.alnovel.android.smoothcam.view.HintView;
import com.alnovel.android.smoothcam.view.LiveTrackingDialog;
import com.alnovel.android.smoothcam.view.dialog.PanoDialog;
import com.ixnono.magicfilter.widget.MagicCameraView;

/**
 * Every view field is public and final, so it cannot be reassigned after construction. To reach
 * views of a different hierarchy, bind or inflate a new instance instead of changing this one.
 */
public abstract class ActivityCameraBinding extends ViewDataBinding {
  /**
   * The NonNull annotation here and on each field below tells callers they need no null checks.
   * The constructor does not enforce it, though: it only copies whatever view it is given.
   */
  @NonNull
  public final LinearLayout batteryStatus;

  @NonNull
  public final Button btRecord;

  @NonNull
  public final Button btStart;

  @NonNull
  public final FrameLayout camera2Container;

  @NonNull
  public final FrameLayout container;

  /**
   * Typed as the library's MagicCameraView rather than a platform view, so that class's own
   * methods are callable without a cast. In contrast, textureviewCamera further down is a plain
   * platform TextureView.
   */
  @NonNull
  public final MagicCameraView glsurfaceviewCamera;

  @NonNull
  public final HintView hv;

  @NonNull
  public final ImageView imageViewTest;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivAlbumPreview;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivBattery2;

  @NonNull
  public final ImageView ivBatteryPhone;

  @NonNull
  public final ImageView ivBleConnect;

  @NonNull
  public final ImageView ivCameraModeTip;

  @NonNull
  public final ImageView ivCameraSetting;

  @NonNull
  public final ImageView ivCameraSwitch;

  @NonNull
  public final ImageView ivCatchFear;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivFace;

  @NonNull
  public final ImageView ivFaceClose;

  @NonNull
  public final ImageView ivFlash;

  @NonNull
  public final ImageView ivFlash2;

  @NonNull
  public final ImageView ivGimbalSetting;

  @NonNull
  public final ImageView ivModeCamera;

  @NonNull
  public final ImageView ivModeVideo;

  @NonNull
  public final ImageView ivObject;

  @NonNull
  public final ImageView ivObjectClose;

  @NonNull
  public final ImageView ivPhotoMode;

  @NonNull
  public final ImageView ivPhotoModeTip;

  @NonNull
  public final ImageView ivPictureMode;

  @NonNull
  public final ImageView ivRecordPause;

  @NonNull
  public final ImageView ivReduce;

  @NonNull
  public final ImageView ivReturnHome;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final ImageView ivShutter;

  @NonNull
  public final ImageView ivTakePicture;

  @NonNull
  public final ImageView ivTrack;

  @NonNull
  public final ImageView ivTrackBg;

  @NonNull
  public final ImageView ivTrackSelectBanyuan;

  @NonNull
  public final ImageView ivTrackSelectBg;

  /**
   * Typed with the app's own LiveTrackingDialog class, as panoDialog is with PanoDialog, so
   * callers can use those classes' methods on them without casting.
   */
  @NonNull
  public final LiveTrackingDialog liveTrackingDialog;

  /**
   * Despite the ll prefix, llAllSetting, llCameraSetting, llGimbalSetting and llReturnHome are
   * RelativeLayouts, while llControl and llSetting are LinearLayouts. Casts and layout params must
   * follow these declared types, not the prefix.
   */
  @NonNull
  public final RelativeLayout llAllSetting;

  @NonNull
  public final RelativeLayout llCameraSetting;

  @NonNull
  public final LinearLayout llControl;

  @NonNull
  public final RelativeLayout llGimbalSetting;

  @NonNull
  public final RelativeLayout llReturnHome;

  @NonNull
  public final LinearLayout llSetting;

  @NonNull
  public final RelativeLayout manualRelativelayout;

  @NonNull
  public final PanoDialog panoDialog;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout rlAlbumPreview;

  @NonNull
  public final RelativeLayout rlBack;

  @NonNull
  public final RelativeLayout rlCameraHandle;

  @NonNull
  public final RelativeLayout rlCameraMode;

  @NonNull
  public final RelativeLayout rlCameraModeS5;

  @NonNull
  public final RelativeLayout rlCameraSwitch;

  @NonNull
  public final RelativeLayout rlContainer;

  @NonNull
  public final RelativeLayout rlDeviceSetting;

  @NonNull
  public final RelativeLayout rlGimbalStatus;

  @NonNull
  public final RelativeLayout rlModeSetting;

  @NonNull
  public final RelativeLayout rlPhoneStatus;

  @NonNull
  public final RelativeLayout rlPictureMode;

  @NonNull
  public final RelativeLayout rlRecord;

  /**
   * rlRoot is declared as a FrameLayout despite its rl prefix, so code that treats it as a
   * RelativeLayout would not compile. Go by the declared type.
   */
  @NonNull
  public final FrameLayout rlRoot;

  @NonNull
  public final RelativeLayout rlSeekbar;

  @NonNull
  public final RelativeLayout rlSetting;

  @NonNull
  public final RelativeLayout rlSettingTitle;

  @NonNull
  public final RelativeLayout rlShot;

  @NonNull
  public final RelativeLayout rlTakePicture;

  @NonNull
  public final RelativeLayout rlToast;

  @NonNull
  public final RelativeLayout rlTrack;

  @NonNull
  public final RecyclerView rvCamera;

  @NonNull
  public final RecyclerView rvCameraItem;

  @NonNull
  public final RecyclerView rvGimbal;

  @NonNull
  public final RecyclerView rvGimbalItem;

  @NonNull
  public final RecyclerView rvMode;

  @NonNull
  public final RecyclerView rvModeItem;

  /**
   * sbZoom is a RangeSeekBar from the jaygoo widget library, not a platform SeekBar, so its
   * listener and value methods are that library's.
   */
  @NonNull
  public final RangeSeekBar sbZoom;

  @NonNull
  public final LinearLayout statusBar;

  @NonNull
  public final SwitchCompat swCameraMode;

  @NonNull
  public final TextureView textureviewCamera;

  @NonNull
  public final TextView tvContinuousShootCount;

  @NonNull
  public final TextView tvCountDown;

  @NonNull
  public final TextView tvMemAvailable;

  @NonNull
  public final TextView tvReso;

  @NonNull
  public final TextView tvSettingTitle;

  @NonNull
  public final TextView tvShotTime;

  @NonNull
  public final TextView tvToast;

  @NonNull
  public final TextView tvWarning;

  /**
   * Bindable marks this variable for data-binding change notification. Java initialises it to null
   * and nothing in this class assigns it, so its value comes from the subclass, normally through
   * setCameraActivity.
   */
  @Bindable
  protected CameraActivity mCameraActivity;

  /**
   * Receives the views already resolved by ViewDataBinding, in exactly this parameter order. Many
   * parameters share a type, such as the dozens of ImageViews, so swapping two arguments would
   * still compile but wire views to the wrong fields. The order must match what the subclass
   * passes.
   */
  protected ActivityCameraBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout batteryStatus, Button btRecord, Button btStart, FrameLayout camera2Container,
      FrameLayout container, MagicCameraView glsurfaceviewCamera, HintView hv,
      ImageView imageViewTest, ImageView ivAdd, ImageView ivAlbumPreview, ImageView ivBack,
      ImageView ivBattery2, ImageView ivBatteryPhone, ImageView ivBleConnect,
      ImageView ivCameraModeTip, ImageView ivCameraSetting, ImageView ivCameraSwitch,
      ImageView ivCatchFear, ImageView ivClose, ImageView ivFace, ImageView ivFaceClose,
      ImageView ivFlash, ImageView ivFlash2, ImageView ivGimbalSetting, ImageView ivModeCamera,
      ImageView ivModeVideo, ImageView ivObject, ImageView ivObjectClose, ImageView ivPhotoMode,
      ImageView ivPhotoModeTip, ImageView ivPictureMode, ImageView ivRecordPause,
      ImageView ivReduce, ImageView ivReturnHome, ImageView ivSetting, ImageView ivShutter,
      ImageView ivTakePicture, ImageView ivTrack, ImageView ivTrackBg,
      ImageView ivTrackSelectBanyuan, ImageView ivTrackSelectBg,
      LiveTrackingDialog liveTrackingDialog, RelativeLayout llAllSetting,
      RelativeLayout llCameraSetting, LinearLayout llControl, RelativeLayout llGimbalSetting,
      RelativeLayout llReturnHome, LinearLayout llSetting, RelativeLayout manualRelativelayout,
      PanoDialog panoDialog, ProgressBar progressBar, RelativeLayout rlAlbumPreview,
      RelativeLayout rlBack, RelativeLayout rlCameraHandle, RelativeLayout rlCameraMode,
      RelativeLayout rlCameraModeS5, RelativeLayout rlCameraSwitch, RelativeLayout rlContainer,
      RelativeLayout rlDeviceSetting, RelativeLayout rlGimbalStatus, RelativeLayout rlModeSetting,
      RelativeLayout rlPhoneStatus, RelativeLayout rlPictureMode, RelativeLayout rlRecord,
      FrameLayout rlRoot, RelativeLayout rlSeekbar, RelativeLayout rlSetting,
      RelativeLayout rlSettingTitle, RelativeLayout rlShot, RelativeLayout rlTakePicture,
      RelativeLayout rlToast, RelativeLayout rlTrack, RecyclerView rvCamera,
      RecyclerView rvCameraItem, RecyclerView rvGimbal, RecyclerView rvGimbalItem,
      RecyclerView rvMode, RecyclerView rvModeItem, RangeSeekBar sbZoom, LinearLayout statusBar,
      SwitchCompat swCameraMode, TextureView textureviewCamera, TextView tvContinuousShootCount,
      TextView tvCountDown, TextView tvMemAvailable, TextView tvReso, TextView tvSettingTitle,
      TextView tvShotTime, TextView tvToast, TextView tvWarning) {
    // _bindingComponent and _localFieldCount go to ViewDataBinding first, which uses the count to
    // size its tracking of observable local fields. The view fields are assigned only after that
    // base setup has run.
    super(_bindingComponent, _root, _localFieldCount);
    this.batteryStatus = batteryStatus;
    this.btRecord = btRecord;
    this.btStart = btStart;
    this.camera2Container = camera2Container;
    this.container = container;
    this.glsurfaceviewCamera = glsurfaceviewCamera;
    this.hv = hv;
    this.imageViewTest = imageViewTest;
    this.ivAdd = ivAdd;
    this.ivAlbumPreview = ivAlbumPreview;
    this.ivBack = ivBack;
    this.ivBattery2 = ivBattery2;
    this.ivBatteryPhone = ivBatteryPhone;
    this.ivBleConnect = ivBleConnect;
    this.ivCameraModeTip = ivCameraModeTip;
    this.ivCameraSetting = ivCameraSetting;
    this.ivCameraSwitch = ivCameraSwitch;
    this.ivCatchFear = ivCatchFear;
    this.ivClose = ivClose;
    this.ivFace = ivFace;
    this.ivFaceClose = ivFaceClose;
    this.ivFlash = ivFlash;
    this.ivFlash2 = ivFlash2;
    this.ivGimbalSetting = ivGimbalSetting;
    this.ivModeCamera = ivModeCamera;
    this.ivModeVideo = ivModeVideo;
    this.ivObject = ivObject;
    this.ivObjectClose = ivObjectClose;
    this.ivPhotoMode = ivPhotoMode;
    this.ivPhotoModeTip = ivPhotoModeTip;
    this.ivPictureMode = ivPictureMode;
    this.ivRecordPause = ivRecordPause;
    this.ivReduce = ivReduce;
    this.ivReturnHome = ivReturnHome;
    this.ivSetting = ivSetting;
    this.ivShutter = ivShutter;
    this.ivTakePicture = ivTakePicture;
    this.ivTrack = ivTrack;
    this.ivTrackBg = ivTrackBg;
    this.ivTrackSelectBanyuan = ivTrackSelectBanyuan;
    this.ivTrackSelectBg = ivTrackSelectBg;
    this.liveTrackingDialog = liveTrackingDialog;
    this.llAllSetting = llAllSetting;
    this.llCameraSetting = llCameraSetting;
    this.llControl = llControl;
    this.llGimbalSetting = llGimbalSetting;
    this.llReturnHome = llReturnHome;
    this.llSetting = llSetting;
    this.manualRelativelayout = manualRelativelayout;
    this.panoDialog = panoDialog;
    this.progressBar = progressBar;
    this.rlAlbumPreview = rlAlbumPreview;
    this.rlBack = rlBack;
    this.rlCameraHandle = rlCameraHandle;
    this.rlCameraMode = rlCameraMode;
    this.rlCameraModeS5 = rlCameraModeS5;
    this.rlCameraSwitch = rlCameraSwitch;
    this.rlContainer = rlContainer;
    this.rlDeviceSetting = rlDeviceSetting;
    this.rlGimbalStatus = rlGimbalStatus;
    this.rlModeSetting = rlModeSetting;
    this.rlPhoneStatus = rlPhoneStatus;
    this.rlPictureMode = rlPictureMode;
    this.rlRecord = rlRecord;
    this.rlRoot = rlRoot;
    this.rlSeekbar = rlSeekbar;
    this.rlSetting = rlSetting;
    this.rlSettingTitle = rlSettingTitle;
    this.rlShot = rlShot;
    this.rlTakePicture = rlTakePicture;
    this.rlToast = rlToast;
    this.rlTrack = rlTrack;
    this.rvCamera = rvCamera;
    this.rvCameraItem = rvCameraItem;
    this.rvGimbal = rvGimbal;
    this.rvGimbalItem = rvGimbalItem;
    this.rvMode = rvMode;
    this.rvModeItem = rvModeItem;
    this.sbZoom = sbZoom;
    this.statusBar = statusBar;
    this.swCameraMode = swCameraMode;
    this.textureviewCamera = textureviewCamera;
    this.tvContinuousShootCount = tvContinuousShootCount;
    this.tvCountDown = tvCountDown;
    this.tvMemAvailable = tvMemAvailable;
    this.tvReso = tvReso;
    this.tvSettingTitle = tvSettingTitle;
    this.tvShotTime = tvShotTime;
    this.tvToast = tvToast;
    this.tvWarning = tvWarning;
  }

  /**
   * Abstract, so the concrete subclass decides how the value is stored and how bound expressions
   * are refreshed. The parameter is Nullable, so callers may pass null.
   */
  public abstract void setCameraActivity(@Nullable CameraActivity cameraActivity);

  @Nullable
  public CameraActivity getCameraActivity() {
    // Returns the stored field directly, with no copy or lookup. Before the subclass assigns it,
    // this is null, which matches the Nullable annotation on the method.
    return mCameraActivity;
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortest form: it supplies the default component and delegates to the two-argument overload,
    // which inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Follows LayoutInflater rules. When root is given, it supplies layout parameters for the
    // inflated top view, and the view is added to root only when attachToRoot is true. Root may be
    // null, and then attachToRoot has no effect.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends in this call or the one below. Both always pass
    // R.layout.activity_camera, so the returned binding matches this class whatever the caller
    // supplies. The component may be null.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_camera, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with root null and attachToRoot false. The caller therefore
    // gets a detached hierarchy whose top view must be added to a parent, or set as content,
    // afterwards.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_camera, null, false, component);
  }

  public static ActivityCameraBinding bind(@NonNull View view) {
    // For a hierarchy already inflated from this layout elsewhere, such as through setContentView.
    // It binds that hierarchy with the default component instead of inflating a new copy.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCameraBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having come from activity_camera. The layout id is passed so the
    // base bind resolves the binding for that layout; a view from another layout does not yield an
    // ActivityCameraBinding.
    return (ActivityCameraBinding)bind(component, view, R.layout.activity_camera);
  }
}
