/*
 * Typed handle for the move_time_plase_page layout.
 * The layout declares no variables and no code looks into it, so the binding holds no fields; it
 * exists so that the data binding mapper can bind the layout.
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alnovel.android.smoothcam.R;

/**
 * Abstract handle; the concrete object comes from the data binding mapper when inflateInternal or
 * bind is called with this layout id.
 */
public abstract class MoveTimePlasePageBinding extends ViewDataBinding {

    /**
     * _localFieldCount is how many observable fields the subclass watches; the Impl passes 0.
     */
    protected MoveTimePlasePageBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static MoveTimePlasePageBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component; with attachToRoot true the inflated view is
        // added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static MoveTimePlasePageBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates R.layout.move_time_plase_page and has the mapper build the
        // binding that belongs to that layout id.
        return ViewDataBinding.<MoveTimePlasePageBinding>inflateInternal(inflater, R.layout.move_time_plase_page, root, attachToRoot, component);
    }

    @NonNull
    public static MoveTimePlasePageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static MoveTimePlasePageBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // With no parent and attachToRoot false, the inflated view is returned unattached, and no
        // parent layout params are applied to it.
        return ViewDataBinding.<MoveTimePlasePageBinding>inflateInternal(inflater, R.layout.move_time_plase_page, null, false, component);
    }

    public static MoveTimePlasePageBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MoveTimePlasePageBinding bind(@NonNull View view, @Nullable Object component) {
        // The static bind maps the existing view against this layout id; the cast relies on the
        // mapper returning this binding type for it.
        return (MoveTimePlasePageBinding)bind(component, view, R.layout.move_time_plase_page);
    }
}
