/*
 * Typed handle for the activity_main2 layout.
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
 * Abstract so that ActivityMain2BindingImpl supplies the binding pass; every static factory below
 * resolves to the activity_main2 layout id.
 */
public abstract class ActivityMain2Binding extends ViewDataBinding {

    /**
     * Hands the count of observed fields to ViewDataBinding. The Impl passes 0 because the layout
     * observes nothing.
     */
    protected ActivityMain2Binding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in DataBindingUtil's default component, which stays null unless the app has set
        // one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates activity_main2 and returns the binding created for it.
        // attachToRoot decides whether the new view is added to root.
        return ViewDataBinding.<ActivityMain2Binding>inflateInternal(inflater, R.layout.activity_main2, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view to a hierarchy itself.
        return ViewDataBinding.<ActivityMain2Binding>inflateInternal(inflater, R.layout.activity_main2, null, false, component);
    }

    public static ActivityMain2Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityMain2Binding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only for a view inflated from activity_main2, because bind looks the
        // binding up by that layout id.
        return (ActivityMain2Binding)bind(component, view, R.layout.activity_main2);
    }
}
