/*
 * Typed handle for item_setting, one row of the camera and gimbal setting lists (CameraAdapter):
 * the row container and its switch, and the bindable MyItem "item" the row shows.
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.bean.MyItem;

/**
 * Base type that CameraAdapter-style callers hold for a setting row; ItemSettingBindingImpl
 * supplies setItem and the binding logic.
 */
public abstract class ItemSettingBinding extends ViewDataBinding {

    /**
     * The inner row whose alpha, enabled state and selected state the concrete binding sets from
     * the item. The root FrameLayout is not exposed.
     */
    @NonNull
    public final LinearLayout itemLayout;

    /**
     * Its checked state and visibility are rewritten from the item on every pass whose matching
     * bits are dirty, so values set on it by hand do not persist.
     */
    @NonNull
    public final SwitchCompat swSetting;

    /**
     * Holds the last item given to setItem; getItem returns it without reading any view.
     */
    @Bindable
    protected MyItem mItem;

    protected ItemSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout itemLayout, SwitchCompat swSetting) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemLayout = itemLayout;
        this.swSetting = swSetting;
    }

    /**
     * The implementation moves the change listener onto the new item, marks it dirty and schedules
     * a rebind.
     */
    public abstract void setItem(@Nullable MyItem item);

    @Nullable
    public MyItem getItem() {
        return mItem;
    }

    @NonNull
    public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The library creates the binding registered for item_setting; with attachToRoot false,
        // root only provides layout parameters.
        return ViewDataBinding.<ItemSettingBinding>inflateInternal(inflater, R.layout.item_setting, root, attachToRoot, component);
    }

    @NonNull
    public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // With no parent, the root's layout parameters are not resolved against any container.
        return ViewDataBinding.<ItemSettingBinding>inflateInternal(inflater, R.layout.item_setting, null, false, component);
    }

    public static ItemSettingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemSettingBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of an item_setting layout, because the layout id picks the
        // binding class.
        return (ItemSettingBinding)bind(component, view, R.layout.item_setting);
    }
}
