/*
 * Declares the typed view fields and the media variable of the activity_media binding, plus static
 * factories that inflate or bind that layout and cast the result. The overloads without a
 * component fetch DataBindingUtil's default component and delegate to the deprecated overloads,
 * which pass R.layout.activity_media to ViewDataBinding. Because the class is abstract, a concrete
 * subclass must supply setMedia and the binding pass.
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.MediaActivity;
import com.astuetz.PagerSlidingTabStrip;

/**
 * Abstract binding for the activity_media layout: the album screen's title bar (title, delete or
 * back icon, manage label) and its tab strip and pager. The two title bar buttons call the media
 * variable's onClick.
 */
public abstract class ActivityMediaBinding extends ViewDataBinding {

    @NonNull
    public final ImageView ivDelete;

    @NonNull
    public final PagerSlidingTabStrip tabs;

    @NonNull
    public final TextView tvManager;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final ViewPager viewPagerViewPager;

    @Bindable
    protected MediaActivity mMedia;

    /**
     * Stores views handed in by the subclass constructor, which decides each slot. The parameter
     * order must match the order that subclass passes them in.
     */
    protected ActivityMediaBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView ivDelete
        , PagerSlidingTabStrip tabs
        , TextView tvManager
        , TextView tvTitle
        , ViewPager viewPagerViewPager
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivDelete = ivDelete;
        this.tabs = tabs;
        this.tvManager = tvManager;
        this.tvTitle = tvTitle;
        this.viewPagerViewPager = viewPagerViewPager;
    }

    /**
     * Abstract, so the subclass decides how a new activity, or null, reaches the views.
     */
    public abstract void setMedia(@Nullable MediaActivity media);

    @Nullable
    public MediaActivity getMedia() {
        return mMedia;
    }

    @NonNull
    public static ActivityMediaBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityMediaBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast relies on the binding created for activity_media being an ActivityMediaBinding.
        // attachToRoot decides whether the view is added to root.
        return (ActivityMediaBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_media, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityMediaBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityMediaBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view.
        return (ActivityMediaBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_media, null, false, component);
    }

    public static ActivityMediaBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityMediaBinding bind(@NonNull View view,
        @Nullable Object component) {
        // Succeeds only for a view inflated from activity_media, because the lookup is by that
        // layout id.
        return (ActivityMediaBinding)ViewDataBinding.bind(component, view, R.layout.activity_media);
    }
}
