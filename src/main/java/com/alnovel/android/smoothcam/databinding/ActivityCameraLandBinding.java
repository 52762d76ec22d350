/*
 * Declares the view handles and the CameraActivity variable for the activity_camera_land layout,
 * and leaves setCameraActivity to a concrete subclass. The static inflate and bind methods go
 * through ViewDataBinding to inflate or attach to that layout, then cast the result to this type.
 * The protected constructor stores each view handle once, and the fields never change afterwards.
 * Callers set the activity after getting a binding, and getCameraActivity reads back the stored
 * value.
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.CameraActivity;
import com.ixnono.magicfilter.widget.MagicCameraView;

public abstract class ActivityCameraLandBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout camera2Container;

    @NonNull
    public final ConstraintLayout clMenu;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final MagicCameraView glsurfaceviewCamera;

    @NonNull
    public final ImageView ivAlbumPreview;

    @NonNull
    public final ImageView ivBattery2;

    @NonNull
    public final ImageView ivBatteryPhone;

    @NonNull
    public final ImageView ivCameraModeTip;

    @NonNull
    public final ImageView ivCameraSetting;

    @NonNull
    public final ImageView ivCameraSwitch;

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
    public final ImageView ivPictureMode;

    @NonNull
    public final ImageView ivReturnHome;

    @NonNull
    public final ImageView ivSetting;

    @NonNull
    public final ImageView ivTakePicture;

    @NonNull
    public final RelativeLayout llAllSetting;

    @NonNull
    public final RelativeLayout llCameraSetting;

    @NonNull
    public final ConstraintLayout llControl;

    @NonNull
    public final RelativeLayout llGimbalSetting;

    @NonNull
    public final RelativeLayout llReturnHome;

    /**
     * Typed as AbsoluteLayout, so its children are placed by absolute x and y layout parameters
     * rather than by relative rules.
     */
    @NonNull
    public final AbsoluteLayout manualRelativelayout;

    @NonNull
    public final RelativeLayout rlAlbumPreview;

    @NonNull
    public final RelativeLayout rlCameraMode;

    @NonNull
    public final RelativeLayout rlCameraSwitch;

    @NonNull
    public final RelativeLayout rlModeSetting;

    @NonNull
    public final RelativeLayout rlPictureMode;

    @NonNull
    public final RelativeLayout rlTakePicture;

    @NonNull
    public final RecyclerView rvMode;

    @NonNull
    public final RecyclerView rvModeItem;

    @NonNull
    public final SwitchCompat swCameraMode;

    @NonNull
    public final TextureView textureviewCamera;

    @Bindable
    protected CameraActivity mCameraActivity;

    /**
     * Each view arrives already cast and is stored in a final field. _localFieldCount tells the
     * base class how many observable fields the subclass tracks.
     */
    protected ActivityCameraLandBinding(Object _bindingComponent, View _root, int _localFieldCount,
        FrameLayout camera2Container, ConstraintLayout clMenu, FrameLayout container,
        MagicCameraView glsurfaceviewCamera, ImageView ivAlbumPreview, ImageView ivBattery2,
        ImageView ivBatteryPhone, ImageView ivCameraModeTip, ImageView ivCameraSetting,
        ImageView ivCameraSwitch, ImageView ivFlash, ImageView ivFlash2, ImageView ivGimbalSetting,
        ImageView ivModeCamera, ImageView ivModeVideo, ImageView ivPictureMode,
        ImageView ivReturnHome, ImageView ivSetting, ImageView ivTakePicture,
        RelativeLayout llAllSetting, RelativeLayout llCameraSetting, ConstraintLayout llControl,
        RelativeLayout llGimbalSetting, RelativeLayout llReturnHome,
        AbsoluteLayout manualRelativelayout, RelativeLayout rlAlbumPreview,
        RelativeLayout rlCameraMode, RelativeLayout rlCameraSwitch, RelativeLayout rlModeSetting,
        RelativeLayout rlPictureMode, RelativeLayout rlTakePicture, RecyclerView rvMode,
        RecyclerView rvModeItem, SwitchCompat swCameraMode, TextureView textureviewCamera) {
        super(_bindingComponent, _root, _localFieldCount);
        this.camera2Container = camera2Container;
        this.clMenu = clMenu;
        this.container = container;
        this.glsurfaceviewCamera = glsurfaceviewCamera;
        this.ivAlbumPreview = ivAlbumPreview;
        this.ivBattery2 = ivBattery2;
        this.ivBatteryPhone = ivBatteryPhone;
        this.ivCameraModeTip = ivCameraModeTip;
        this.ivCameraSetting = ivCameraSetting;
        this.ivCameraSwitch = ivCameraSwitch;
        this.ivFlash = ivFlash;
        this.ivFlash2 = ivFlash2;
        this.ivGimbalSetting = ivGimbalSetting;
        this.ivModeCamera = ivModeCamera;
        this.ivModeVideo = ivModeVideo;
        this.ivPictureMode = ivPictureMode;
        this.ivReturnHome = ivReturnHome;
        this.ivSetting = ivSetting;
        this.ivTakePicture = ivTakePicture;
        this.llAllSetting = llAllSetting;
        this.llCameraSetting = llCameraSetting;
        this.llControl = llControl;
        this.llGimbalSetting = llGimbalSetting;
        this.llReturnHome = llReturnHome;
        this.manualRelativelayout = manualRelativelayout;
        this.rlAlbumPreview = rlAlbumPreview;
        this.rlCameraMode = rlCameraMode;
        this.rlCameraSwitch = rlCameraSwitch;
        this.rlModeSetting = rlModeSetting;
        this.rlPictureMode = rlPictureMode;
        this.rlTakePicture = rlTakePicture;
        this.rvMode = rvMode;
        this.rvModeItem = rvModeItem;
        this.swCameraMode = swCameraMode;
        this.textureviewCamera = textureviewCamera;
    }

    /**
     * Left to the subclass, which decides how the new activity reaches the views; the annotation
     * allows null.
     */
    public abstract void setCameraActivity(@Nullable CameraActivity cameraActivity);

    /**
     * Returns null until an activity has been set.
     */
    @Nullable
    public CameraActivity getCameraActivity() {
        return mCameraActivity;
    }

    /**
     * Uses DataBindingUtil's default component. When root is non-null, its layout parameters apply
     * to the inflated root view, and with attachToRoot true the view is also added to root.
     */
    @NonNull
    public static ActivityCameraLandBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityCameraLandBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates R.layout.activity_camera_land and returns its binding; the cast
        // assumes that layout resolves to this binding type.
        return (ActivityCameraLandBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_camera_land, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the caller must add the returned root view to a container
     * itself.
     */
    @NonNull
    public static ActivityCameraLandBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Same as the previous overload but with an explicit component object; inflation uses no
     * parent and does not attach.
     */
    @Deprecated
    @NonNull
    public static ActivityCameraLandBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return (ActivityCameraLandBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_camera_land, null, false, component);
    }

    /**
     * Attaches to a view already inflated from activity_camera_land, using the default component.
     */
    public static ActivityCameraLandBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityCameraLandBinding bind(@NonNull View view,
        @Nullable Object component) {
        // Passes the layout ID so ViewDataBinding builds the binding for that layout; the cast to
        // this type holds only for a view inflated from it.
        return (ActivityCameraLandBinding)ViewDataBinding.bind(component, view, R.layout.activity_camera_land);
    }
}
