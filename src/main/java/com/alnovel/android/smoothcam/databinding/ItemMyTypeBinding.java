/*
 * Gives callers a typed handle on item_my_type whose concrete subclass ItemMyTypeBindingImpl does
 * the binding. Callers get the handle from one of the static inflate or bind factories, which call
 * the data binding library with R.layout.item_my_type. They then call setDrawable and setName.
 * Each setter stores its value in the protected field and schedules a rebind that copies the value
 * into ivMyIcon or tvMyName; the getters return the stored value, not what the views show.
 */
package com.alnovel.android.smoothcam.databinding;

import android.graphics.drawable.Drawable;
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

import com.alnovel.android.smoothcam.R;

/**
 * Abstract binding for the item_my_type layout: one entry of the "me" list, its icon bound from
 * the drawable variable and its label from the name variable.
 */
public abstract class ItemMyTypeBinding extends ViewDataBinding {

    /**
     * A caller can reach the icon view directly, but any value it writes here is replaced on the
     * next pass that has the drawable bit dirty.
     */
    @NonNull
    public final ImageView ivMyIcon;

    @NonNull
    public final TextView tvMyName;

    /**
     * A plain field that is not observed: the icon is rewritten only after setDrawable is called
     * again.
     */
    @Bindable
    protected Drawable mDrawable;

    @Bindable
    protected String mName;

    protected ItemMyTypeBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView ivMyIcon
        , TextView tvMyName
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivMyIcon = ivMyIcon;
        this.tvMyName = tvMyName;
    }

    /**
     * The implementation stores the drawable, sets its dirty bit and schedules a rebind, so the
     * view updates on the next frame rather than during the call.
     */
    public abstract void setDrawable(@Nullable Drawable drawable);

    @Nullable
    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * Same contract as setDrawable, with tvMyName as the target.
     */
    public abstract void setName(@Nullable String name);

    @Nullable
    public String getName() {
        return mName;
    }

    @NonNull
    public static ItemMyTypeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemMyTypeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The library creates the binding class registered for item_my_type, and the cast narrows
        // it to this type.
        return (ItemMyTypeBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_my_type, root, attachToRoot, component);
    }

    @NonNull
    public static ItemMyTypeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemMyTypeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // With no parent, the root's layout parameters are not resolved against any container.
        return (ItemMyTypeBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_my_type, null, false, component);
    }

    public static ItemMyTypeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemMyTypeBinding bind(@NonNull View view,
        @Nullable Object component) {
        // The view must be the root of an item_my_type layout, because the layout id picks the
        // binding class.
        return (ItemMyTypeBinding)ViewDataBinding.bind(component, view, R.layout.item_my_type);
    }
}
