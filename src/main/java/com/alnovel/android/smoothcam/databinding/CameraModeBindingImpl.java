/*
 * Binds camera_mode to a MyItem. The item is observed (local field 0), so a change of its
 * selection, icons or name marks the matching dirty bits and schedules a rebind, even when the
 * adapter does not notify. executeBindings shows the selected icon (the plain one when the item
 * has none) and colours the name while the item is selected.
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovel.android.smoothcam.R;

public class CameraModeBindingImpl extends CameraModeBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    // values
    // variables
    // callbacks or listeners
    // Inverse Binding Event Handlers

    public CameraModeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots, the root plus the icon and name views, all located by binding tag since
        // sViewsWithIds is null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CameraModeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: slot 0 holds the registration that watches the item.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is the catch-all bit; it lies in both masks, 0x2f and 0x31, that
                // executeBindings tests, so icon, colour and name are all rebound.
                mDirtyFlags = 0x20L;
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
        if (com.alnovel.android.smoothcam.BR.item == variableId) {
            setItem((com.alnovel.android.smoothcam.bean.MyItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.alnovel.android.smoothcam.bean.MyItem Item) {
        // Registration comes first so slot 0 drops its listener on the previous item and attaches
        // one to the new item; a null item only removes the old listener.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 means the whole item changed and falls in both masks.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.alnovel.android.smoothcam.BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only registration, so any other slot id is ignored.
                return onChangeItem((com.alnovel.android.smoothcam.bean.MyItem) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(com.alnovel.android.smoothcam.bean.MyItem Item, int fieldId) {
        // BR._all arrives when the item reports that all its properties changed and is treated
        // like a new item; returning true for any matched property lets the base class request a
        // rebind.
        if (fieldId == com.alnovel.android.smoothcam.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == com.alnovel.android.smoothcam.BR.selected) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == com.alnovel.android.smoothcam.BR.selectedDrawable) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == com.alnovel.android.smoothcam.BR.drawable) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == com.alnovel.android.smoothcam.BR.name) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // A property that the layout does not use changes nothing and asks for no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the flags under the lock lets a property change during this pass
            // set new bits for the next one.
            mDirtyFlags = 0;
        }
        com.alnovel.android.smoothcam.bean.MyItem item = mItem;
        boolean itemSelected = false;
        android.graphics.drawable.Drawable itemSelectedDrawable = null;
        android.graphics.drawable.Drawable itemDrawable = null;
        android.graphics.drawable.Drawable itemSelectedItemSelectedDrawableJavaLangObjectNullItemSelectedDrawableItemDrawable = null;
        int itemSelectedMboundView2AndroidColorModeTextSelectedMboundView2AndroidColorModeTextNormal = 0;
        java.lang.String itemName = null;

        // 0x3f covers all six bits; the inner masks then split the work so only the affected views
        // are touched.
        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x2f leaves out the name bit 0x10. Example: a selection change marks 0x2, 0x2 & 0x2f
            // is nonzero and 0x2 & 0x31 is zero, so icon and colour are recomputed but the name is
            // not re-read.
            if ((dirtyFlags & 0x2fL) != 0) {

                    // A null item leaves selected false and both drawables null, giving no icon
                    // and the normal text colour.
                    if (item != null) {
                        // read item.selected
                        itemSelected = item.isSelected();
                        // read item.selectedDrawable
                        itemSelectedDrawable = item.getSelectedDrawable();
                        // read item.drawable
                        itemDrawable = item.getDrawable();
                    }


                    // read item.selected && item.selectedDrawable != null ? item.selectedDrawable : item.drawable
                    itemSelectedItemSelectedDrawableJavaLangObjectNullItemSelectedDrawableItemDrawable = ((itemSelected) && ((itemSelectedDrawable) != (null))) ? (itemSelectedDrawable) : (itemDrawable);
                    // read item.selected ? @color/mode_text_selected : @color/mode_text_normal
                    itemSelectedMboundView2AndroidColorModeTextSelectedMboundView2AndroidColorModeTextNormal = ((itemSelected) ? (getColorFromResource(mboundView2, R.color.mode_text_selected)) : (getColorFromResource(mboundView2, R.color.mode_text_normal)));
            }
            // 0x31 is item, name and catch-all. Example: a rename marks 0x10, which passes this
            // mask but not 0x2f.
            if ((dirtyFlags & 0x31L) != 0) {

                    if (item != null) {
                        // read item.name
                        itemName = item.getName();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x2fL) != 0) {
            // api target 1

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView1, itemSelectedItemSelectedDrawableJavaLangObjectNullItemSelectedDrawableItemDrawable);
            // The colour was read through the name view's context, and it is set in the same step
            // as the icon, so both follow the same bits.
            this.mboundView2.setTextColor(itemSelectedMboundView2AndroidColorModeTextSelectedMboundView2AndroidColorModeTextNormal);
        }
        // Runs only on item, name or catch-all bits; a null item gives a null name, which clears
        // the label.
        if ((dirtyFlags & 0x31L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, itemName);
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): item.selected
        flag 2 (0x4L): item.selectedDrawable
        flag 3 (0x8L): item.drawable
        flag 4 (0x10L): item.name
        flag 5 (0x20L): null
    flag mapping end*/
    //end
}
