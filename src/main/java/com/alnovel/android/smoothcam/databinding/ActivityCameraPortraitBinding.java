/*
 * Declares the typed handle for the portrait camera layout: one public final field per view that
 * has an id, plus the bindable CameraActivity variable. A subclass passes the views, already cast,
 * to the protected constructor, which stores each one in its matching field. setCameraActivity is
 * abstract so that the subclass can record the change and schedule its own rebind. Every inflate
 * overload ends in ViewDataBinding.inflateInternal with R.layout.activity_camera_portrait, and
 * both bind overloads end in ViewDataBinding.bind. When no component is given, DataBindingUtil's
 * default component is used.
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixnono.magicfilter.widget.MagicCameraView;

/**
 * Abstract so that the subclass for this layout supplies the dirty-flag handling and the listener
 * setup behind setCameraActivity.
 */
public abstract class ActivityCameraPortraitBinding extends ViewDataBinding {
  /**
   * Every view field is final and set once in the constructor, so a view reference never changes
   * for the life of the binding.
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
   * Typed as MagicCameraView from the magicfilter widget package rather than as a plain view, so
   * callers can reach its own API without casting.
   */
  @NonNull
  public final MagicCameraView glsurfaceviewCamera;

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
  public final ImageView ivPictureMode;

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
   * Declared as a RelativeLayout even though its name begins with ll; use the declared type when
   * changing it.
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

  /**
   * Declared as an AbsoluteLayout, not a RelativeLayout as its name suggests.
   */
  @NonNull
  public final AbsoluteLayout manualRelativelayout;

  @NonNull
  public final RelativeLayout rlAlbumPreview;

  @NonNull
  public final RelativeLayout rlBack;

  @NonNull
  public final RelativeLayout rlCameraHandle;

  @NonNull
  public final RelativeLayout rlCameraMode;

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
  public final RelativeLayout rlTrack;

  /**
   * Six RecyclerViews in pairs: camera, gimbal and mode lists, each with a matching item list.
   */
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
   * RangeSeekBar from the jaygoo widget library.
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

  @Bindable
  protected CameraActivity mCameraActivity;

  /**
   * Callers must pass the views in exactly this parameter order. Each one is stored by position,
   * so two views of the same type passed in swapped order would compile but land in the wrong
   * fields. _localFieldCount tells the base class how many observable fields the subclass tracks.
   */
  protected ActivityCameraPortraitBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout batteryStatus, Button btRecord, Button btStart,
      FrameLayout camera2Container, FrameLayout container, MagicCameraView glsurfaceviewCamera,
      ImageView ivAdd, ImageView ivAlbumPreview, ImageView ivBack, ImageView ivBattery2,
      ImageView ivBatteryPhone, ImageView ivBleConnect, ImageView ivCameraModeTip,
      ImageView ivCameraSetting, ImageView ivCameraSwitch, ImageView ivClose, ImageView ivFace,
      ImageView ivFaceClose, ImageView ivFlash, ImageView ivFlash2, ImageView ivGimbalSetting,
      ImageView ivModeCamera, ImageView ivModeVideo, ImageView ivObject, ImageView ivObjectClose,
      ImageView ivPictureMode, ImageView ivReduce, ImageView ivReturnHome, ImageView ivSetting,
      ImageView ivShutter, ImageView ivTakePicture, ImageView ivTrack, ImageView ivTrackBg,
      ImageView ivTrackSelectBanyuan, ImageView ivTrackSelectBg, RelativeLayout llAllSetting,
      RelativeLayout llCameraSetting, LinearLayout llControl, RelativeLayout llGimbalSetting,
      RelativeLayout llReturnHome, LinearLayout llSetting, AbsoluteLayout manualRelativelayout,
      RelativeLayout rlAlbumPreview, RelativeLayout rlBack, RelativeLayout rlCameraHandle,
      RelativeLayout rlCameraMode, RelativeLayout rlCameraSwitch, RelativeLayout rlContainer,
      RelativeLayout rlDeviceSetting, RelativeLayout rlGimbalStatus, RelativeLayout rlModeSetting,
      RelativeLayout rlPhoneStatus, RelativeLayout rlPictureMode, RelativeLayout rlRecord,
      RelativeLayout rlSeekbar, RelativeLayout rlSetting, RelativeLayout rlSettingTitle,
      RelativeLayout rlShot, RelativeLayout rlTakePicture, RelativeLayout rlTrack,
      RecyclerView rvCamera, RecyclerView rvCameraItem, RecyclerView rvGimbal,
      RecyclerView rvGimbalItem, RecyclerView rvMode, RecyclerView rvModeItem,
      RangeSeekBar sbZoom, LinearLayout statusBar, SwitchCompat swCameraMode,
      TextureView textureviewCamera, TextView tvCountDown, TextView tvMemAvailable, TextView tvReso,
      TextView tvSettingTitle, TextView tvShotTime, TextView tvToast, TextView tvWarning) {
    // The base class is set up first, before any field of this class is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.batteryStatus = batteryStatus;
    this.btRecord = btRecord;
    this.btStart = btStart;
    this.camera2Container = camera2Container;
    this.container = container;
    this.glsurfaceviewCamera = glsurfaceviewCamera;
    this.ivAdd = ivAdd;
    this.ivAlbumPreview = ivAlbumPreview;
    this.ivBack = ivBack;
    this.ivBattery2 = ivBattery2;
    this.ivBatteryPhone = ivBatteryPhone;
    this.ivBleConnect = ivBleConnect;
    this.ivCameraModeTip = ivCameraModeTip;
    this.ivCameraSetting = ivCameraSetting;
    this.ivCameraSwitch = ivCameraSwitch;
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
    this.ivPictureMode = ivPictureMode;
    this.ivReduce = ivReduce;
    this.ivReturnHome = ivReturnHome;
    this.ivSetting = ivSetting;
    this.ivShutter = ivShutter;
    this.ivTakePicture = ivTakePicture;
    this.ivTrack = ivTrack;
    this.ivTrackBg = ivTrackBg;
    this.ivTrackSelectBanyuan = ivTrackSelectBanyuan;
    this.ivTrackSelectBg = ivTrackSelectBg;
    this.llAllSetting = llAllSetting;
    this.llCameraSetting = llCameraSetting;
    this.llControl = llControl;
    this.llGimbalSetting = llGimbalSetting;
    this.llReturnHome = llReturnHome;
    this.llSetting = llSetting;
    this.manualRelativelayout = manualRelativelayout;
    this.rlAlbumPreview = rlAlbumPreview;
    this.rlBack = rlBack;
    this.rlCameraHandle = rlCameraHandle;
    this.rlCameraMode = rlCameraMode;
    this.rlCameraSwitch = rlCameraSwitch;
    this.rlContainer = rlContainer;
    this.rlDeviceSetting = rlDeviceSetting;
    this.rlGimbalStatus = rlGimbalStatus;
    this.rlModeSetting = rlModeSetting;
    this.rlPhoneStatus = rlPhoneStatus;
    this.rlPictureMode = rlPictureMode;
    this.rlRecord = rlRecord;
    this.rlSeekbar = rlSeekbar;
    this.rlSetting = rlSetting;
    this.rlSettingTitle = rlSettingTitle;
    this.rlShot = rlShot;
    this.rlTakePicture = rlTakePicture;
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
    this.tvCountDown = tvCountDown;
    this.tvMemAvailable = tvMemAvailable;
    this.tvReso = tvReso;
    this.tvSettingTitle = tvSettingTitle;
    this.tvShotTime = tvShotTime;
    this.tvToast = tvToast;
    this.tvWarning = tvWarning;
  }

  /**
   * Returns whatever setCameraActivity last stored, or null if it was never called.
   */
  @Nullable
  public CameraActivity getCameraActivity() {
    return mCameraActivity;
  }

  /**
   * Implementations are expected to store the activity in mCameraActivity and schedule a rebind,
   * so that click targets follow the new value.
   */
  public abstract void setCameraActivity(@Nullable CameraActivity cameraActivity);

  /**
   * Inflates with no parent by passing through to the component overload with the default
   * component.
   */
  @NonNull
  public static ActivityCameraPortraitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * When attachToParent is true, the inflated root is added to parent; parent may be null only
   * when not attaching.
   */
  @NonNull
  public static ActivityCameraPortraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate path ends here or in the next overload; the layout id is fixed, so this type can
   * only wrap activity_camera_portrait.
   */
  @Deprecated
  @NonNull
  public static ActivityCameraPortraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ActivityCameraPortraitBinding>inflateInternal(inflater, R.layout.activity_camera_portrait, parent, attachToParent, component);
  }

  /**
   * Same as the overload above, but with no parent and no attach, so the root starts out detached.
   */
  @Deprecated
  @NonNull
  public static ActivityCameraPortraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCameraPortraitBinding>inflateInternal(inflater, R.layout.activity_camera_portrait, null, false, component);
  }

  /**
   * Wraps a view tree that has already been inflated, instead of inflating a new one, and uses the
   * default component.
   */
  public static ActivityCameraPortraitBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCameraPortraitBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a general ViewDataBinding, so the cast narrows it to this layout's
    // type.
    return (ActivityCameraPortraitBinding)bind(component, view, R.layout.activity_camera_portrait);
  }
}
