/*
 * Binds one media info row: the label and value of the photoinfo variable go into the two tagged
 * TextViews (binding_1, binding_2) when the binding pass runs.
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemMediaInfoBindingImpl extends ItemMediaInfoBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemMediaInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: root at 0, name view at 1, value view at 2, all found by binding tag.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemMediaInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 1 is passed as tvInfoName and index 2 as tvInfoValue; zero local fields, so
        // PhotoInfo is never observed.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The tags are cleared once mapBindings has used them; setRootTag then attaches this
        // binding to the root, and invalidateAll queues the first pass.
        this.tvInfoName.setTag(null);
        this.tvInfoValue.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the full-rebind flag; it overwrites any pending bits and still meets
                // the 0x3 mask in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown id returns false, so a generic caller learns that the variable does not
        // belong to this layout.
        if (com.alnovel.android.smoothcam.BR.photoinfo == variableId) {
            setPhotoinfo((com.alnovel.android.smoothcam.adapter.MediaInfoAdapter.PhotoInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPhotoinfo(@Nullable com.alnovel.android.smoothcam.adapter.MediaInfoAdapter.PhotoInfo Photoinfo) {
        // No updateRegistration here: changing name or value inside the same PhotoInfo does not
        // refresh the row until setPhotoinfo or invalidateAll runs again.
        this.mPhotoinfo = Photoinfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.alnovel.android.smoothcam.BR.photoinfo);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset under the lock; a setPhotoinfo during the pass leaves a new bit
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.alnovel.android.smoothcam.adapter.MediaInfoAdapter.PhotoInfo photoinfo = mPhotoinfo;
        java.lang.String photoinfoName = null;
        java.lang.String photoinfoValue = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // A null photoinfo leaves both strings null, so both TextViews are cleared.
                // Example: setPhotoinfo(p) marks 0x1, 0x1 & 0x3 is nonzero, and p's name and value
                // are shown.
                if (photoinfo != null) {
                    photoinfoName = photoinfo.getName();
                    photoinfoValue = photoinfo.getValue();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvInfoName, photoinfoName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvInfoValue, photoinfoValue);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 0x2 before any
     * pass.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): photoinfo
        flag 1 (0x2L): null
    flag mapping end*/
}
