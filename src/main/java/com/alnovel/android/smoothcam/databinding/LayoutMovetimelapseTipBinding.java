/*
 * Typed handle for layout_movetimelapse_tip, the moving time-lapse panel of the camera screen: its
 * key-frame list, time and angle pickers, interval list and buttons, and the bindable CameraActivity
 * "view" whose observable flags switch between the panel's two pages and show the pickers.
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.CameraActivity;
import com.alnovel.android.smoothcam.view.CarouselPicker;

/**
 * Base type the camera screen holds for the moving time-lapse panel.
 * LayoutMovetimelapseTipBindingImpl computes the visibilities, and every other exposed view is
 * left for callers to set up.
 */
public abstract class LayoutMovetimelapseTipBinding extends ViewDataBinding {

    /**
     * Host of the time picker. Its visibility is written from moveTimeLapseTimeSetting on each
     * pass where that bit is dirty, which overrides any visibility set by hand.
     */
    @NonNull
    public final RelativeLayout rlTimepicker;

    /**
     * Host of the speed picker, driven the same way by moveTimeLapseSpeedSetting.
     */
    @NonNull
    public final RelativeLayout rlTimepicker2;

    /**
     * Found by id only: no binding expression writes to this list, so its adapter and contents
     * come from the caller. The same holds for every field below except the two picker hosts.
     */
    @NonNull
    public final RecyclerView rvAddPhoto;

    /**
     * App-defined CarouselPicker view, obtained by id and never written by the binding.
     */
    @NonNull
    public final CarouselPicker rvAngle;

    @NonNull
    public final RecyclerView rvInterval;

    /**
     * Second CarouselPicker, also obtained by id only.
     */
    @NonNull
    public final CarouselPicker rvStopTime;

    @NonNull
    public final TextView speedAdvancedSetting;

    @NonNull
    public final TextView timeAdvancedSetting;

    @NonNull
    public final ImageView tvClose;

    @NonNull
    public final ImageView tvClose2;

    @NonNull
    public final TextView tvConfirm2;

    @NonNull
    public final TextView tvNext;

    @NonNull
    public final TextView tvPrevious;

    @NonNull
    public final TextView tvSustainTime;

    @NonNull
    public final TextView tvUltimatelyTime;

    /**
     * The activity whose ObservableBoolean fields drive the visibilities. The activity itself is
     * not observed, so replacing it requires setView.
     */
    @Bindable
    protected CameraActivity mView;

    /**
     * The view arguments are positional; the subclass passes them from fixed slots of the
     * mapBindings array, so their order must match the call there.
     */
    protected LayoutMovetimelapseTipBinding(Object _bindingComponent, View _root,
        int _localFieldCount, RelativeLayout rlTimepicker, RelativeLayout rlTimepicker2,
        RecyclerView rvAddPhoto, CarouselPicker rvAngle, RecyclerView rvInterval,
        CarouselPicker rvStopTime, TextView speedAdvancedSetting, TextView timeAdvancedSetting,
        ImageView tvClose, ImageView tvClose2, TextView tvConfirm2, TextView tvNext,
        TextView tvPrevious, TextView tvSustainTime, TextView tvUltimatelyTime) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rlTimepicker = rlTimepicker;
        this.rlTimepicker2 = rlTimepicker2;
        this.rvAddPhoto = rvAddPhoto;
        this.rvAngle = rvAngle;
        this.rvInterval = rvInterval;
        this.rvStopTime = rvStopTime;
        this.speedAdvancedSetting = speedAdvancedSetting;
        this.timeAdvancedSetting = timeAdvancedSetting;
        this.tvClose = tvClose;
        this.tvClose2 = tvClose2;
        this.tvConfirm2 = tvConfirm2;
        this.tvNext = tvNext;
        this.tvPrevious = tvPrevious;
        this.tvSustainTime = tvSustainTime;
        this.tvUltimatelyTime = tvUltimatelyTime;
    }

    /**
     * The implementation stores the activity and schedules a rebind. The listeners on its
     * ObservableBoolean fields are attached during that rebind, not in the setter.
     */
    public abstract void setView(@Nullable CameraActivity view);

    @Nullable
    public CameraActivity getView() {
        return mView;
    }

    @NonNull
    public static LayoutMovetimelapseTipBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static LayoutMovetimelapseTipBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The library creates the binding registered for layout_movetimelapse_tip; with
        // attachToRoot false, root only provides layout parameters.
        return ViewDataBinding.<LayoutMovetimelapseTipBinding>inflateInternal(inflater, R.layout.layout_movetimelapse_tip, root, attachToRoot, component);
    }

    @NonNull
    public static LayoutMovetimelapseTipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static LayoutMovetimelapseTipBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // With no parent, the root's layout parameters are not resolved against any container.
        return ViewDataBinding.<LayoutMovetimelapseTipBinding>inflateInternal(inflater, R.layout.layout_movetimelapse_tip, null, false, component);
    }

    public static LayoutMovetimelapseTipBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static LayoutMovetimelapseTipBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of this layout, because the layout id picks the binding class.
        return (LayoutMovetimelapseTipBinding)bind(component, view, R.layout.layout_movetimelapse_tip);
    }
}
