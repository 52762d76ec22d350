/*
 * Declares the typed binding for item_media_info, one row of the media info list, exposing its
 * name and value TextViews and the bindable PhotoInfo that fills them. The inflate and bind
 * factories hand the layout id to ViewDataBinding, which builds the concrete binding. setPhotoinfo
 * is left to ItemMediaInfoBindingImpl, which stores the row data and schedules a pass.
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.MediaInfoAdapter;

/**
 * Abstract binding for the item_media_info layout: one detail row of the media info list, its
 * label and value bound from the photoinfo variable.
 */
public abstract class ItemMediaInfoBinding extends ViewDataBinding {

    /**
     * Filled by the subclass constructor from bindings[1]; holds the label.
     */
    @NonNull
    public final TextView tvInfoName;

    @NonNull
    public final TextView tvInfoValue;

    /**
     * Row data from the last setPhotoinfo call; null until one is made, or when null is passed.
     */
    @Bindable
    protected MediaInfoAdapter.PhotoInfo mPhotoinfo;

    protected ItemMediaInfoBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView tvInfoName
        , TextView tvInfoValue
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvInfoName = tvInfoName;
        this.tvInfoValue = tvInfoValue;
    }

    public abstract void setPhotoinfo(@Nullable MediaInfoAdapter.PhotoInfo photoinfo);

    @Nullable
    public MediaInfoAdapter.PhotoInfo getPhotoinfo() {
        return mPhotoinfo;
    }

    @NonNull
    public static ItemMediaInfoBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemMediaInfoBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal returns a generic binding, hence the cast.
        return (ItemMediaInfoBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_media_info, root, attachToRoot, component);
    }

    @NonNull
    public static ItemMediaInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemMediaInfoBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // No parent and no attach; the caller adds the row view.
        return (ItemMediaInfoBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_media_info, null, false, component);
    }

    public static ItemMediaInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemMediaInfoBinding bind(@NonNull View view,
        @Nullable Object component) {
        // Binds an already inflated row view, keyed by the item_media_info layout id.
        return (ItemMediaInfoBinding)ViewDataBinding.bind(component, view, R.layout.item_media_info);
    }
}
