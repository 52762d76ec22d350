/*
 * Typed handle for item_mode, one option of the camera sub-mode strip (ModeItemAdapter): the
 * bindable MyItem "item" gives the option's icon and selection.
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

/**
 * Callers hold this base type: ItemModeBindingImpl extends it and implements setItem, and the
 * static factories below return an instance typed as this class.
 */
public abstract class ItemModeBinding extends ViewDataBinding {

    /**
     * Holds the last item passed to setItem. Only the subclass setter writes it, and getItem reads
     * it back without touching any view.
     */
    @Bindable
    protected MyItem mItem;

    protected ItemModeBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * The implementation stores the item, moves the change listener onto it, marks it dirty and
     * schedules a rebind. The image changes on the next binding pass, not at once.
     */
    public abstract void setItem(@Nullable MyItem item);

    @Nullable
    public MyItem getItem() {
        return mItem;
    }

    @NonNull
    public static ItemModeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the app-wide default binding component set through DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemModeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates item_mode through the data binding library, which creates the binding class
        // registered for that layout id. When attachToRoot is false, root only supplies layout
        // parameters and the row is not added to it.
        return ViewDataBinding.<ItemModeBinding>inflateInternal(inflater, R.layout.item_mode, root, attachToRoot, component);
    }

    @NonNull
    public static ItemModeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemModeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // With no parent, the layout parameters declared on the root element are not resolved
        // against any container.
        return ViewDataBinding.<ItemModeBinding>inflateInternal(inflater, R.layout.item_mode, null, false, component);
    }

    public static ItemModeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemModeBinding bind(@NonNull View view, @Nullable Object component) {
        // Builds the binding for a view that was already inflated; the view must be the root of an
        // item_mode layout, because the layout id picks the binding class.
        return (ItemModeBinding)bind(component, view, R.layout.item_mode);
    }
}
