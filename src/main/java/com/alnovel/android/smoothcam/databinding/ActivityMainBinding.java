/*
 * Typed handle for the activity_main layout (the home screen with its three tabs): one public final
 * field per view with an id, and the bindable MainActivity variable "main" whose onClick receives
 * the taps on the tabs, the manager text and the delete icon.
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.MainActivity;
import com.alnovel.android.smoothcam.view.ChangeColorIconWithTextView;
import com.alnovel.android.smoothcam.view.NoScrollViewPager;

/**
 * Each view is a public final field filled once in the constructor. The concrete
 * ActivityMainBindingImpl decides which bindings slot each comes from and installs the click
 * listeners.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout homeBottomHurdle;

    @NonNull
    public final ChangeColorIconWithTextView idIndicatorFour;

    @NonNull
    public final ChangeColorIconWithTextView idIndicatorOne;

    @NonNull
    public final ChangeColorIconWithTextView idIndicatorTwo;

    @NonNull
    public final ImageView ivDelete;

    @NonNull
    public final CoordinatorLayout mainContent;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvManager;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final LinearLayout ua2BackShade;

    @NonNull
    public final NoScrollViewPager viewContainer;

    @Bindable
    protected MainActivity mMain;

    /**
     * Parameters must stay in the order the Impl's super call uses, because that call casts each
     * slot to the type declared here.
     */
    protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout homeBottomHurdle, ChangeColorIconWithTextView idIndicatorFour,
        ChangeColorIconWithTextView idIndicatorOne, ChangeColorIconWithTextView idIndicatorTwo,
        ImageView ivDelete, CoordinatorLayout mainContent, Toolbar toolbar, TextView tvManager,
        TextView tvTitle, LinearLayout ua2BackShade, NoScrollViewPager viewContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.homeBottomHurdle = homeBottomHurdle;
        this.idIndicatorFour = idIndicatorFour;
        this.idIndicatorOne = idIndicatorOne;
        this.idIndicatorTwo = idIndicatorTwo;
        this.ivDelete = ivDelete;
        this.mainContent = mainContent;
        this.toolbar = toolbar;
        this.tvManager = tvManager;
        this.tvTitle = tvTitle;
        this.ua2BackShade = ua2BackShade;
        this.viewContainer = viewContainer;
    }

    /**
     * Implemented in ActivityMainBindingImpl, where it marks flag 0x1 and schedules a rebind that
     * installs or removes the tab click listeners.
     */
    public abstract void setMain(@Nullable MainActivity main);

    @Nullable
    public MainActivity getMain() {
        return mMain;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates activity_main and returns the binding created for it. With attachToRoot false
        // the view is only measured against root's layout params, not added to it.
        return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // No parent and no attach: the caller places the returned root itself.
        return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
    }

    public static ActivityMainBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast succeeds only for a view inflated from activity_main.
        return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
    }
}
