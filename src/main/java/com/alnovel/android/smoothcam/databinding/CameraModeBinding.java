/*
 * Typed handle for camera_mode, one entry of the camera mode strip (ModeAdapter): the bindable
 * MyItem "item" gives the entry's icon, name and selection.
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.bean.MyItem;

public abstract class CameraModeBinding extends ViewDataBinding {

    /**
     * Last item handed to setItem; may be null, and getItem returns it as is.
     */
    @Bindable
    protected MyItem mItem;

    /**
     * CameraModeBindingImpl passes one local field here, the observed item.
     */
    protected CameraModeBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * Implemented in CameraModeBindingImpl, which also stops observing the old item and starts
     * observing the new one.
     */
    public abstract void setItem(@Nullable MyItem item);

    @Nullable
    public MyItem getItem() {
        return mItem;
    }

    @NonNull
    public static CameraModeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static CameraModeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.camera_mode, attaching to root only when attachToRoot is true, and
        // returns the binding made for it.
        return ViewDataBinding.<CameraModeBinding>inflateInternal(inflater, R.layout.camera_mode, root, attachToRoot, component);
    }

    @NonNull
    public static CameraModeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static CameraModeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // No parent and no attach: the caller must add the returned root to a view group itself.
        return ViewDataBinding.<CameraModeBinding>inflateInternal(inflater, R.layout.camera_mode, null, false, component);
    }

    public static CameraModeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CameraModeBinding bind(@NonNull View view, @Nullable Object component) {
        // Resolves the binding for an already inflated camera_mode view through the mapper, keyed
        // by the layout id.
        return (CameraModeBinding)bind(component, view, R.layout.camera_mode);
    }
}
