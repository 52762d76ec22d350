/*
 * Binds item_setting to a MyItem. The item is observed (local field 0): CameraAdapter.setSelect
 * changes the selection without notifying the adapter, and the row repaints through onChangeItem.
 * executeBindings marks the selected row, dims and disables a row whose item is not clickable,
 * shows the icon and name, and shows the switch, checked from switchOn, only on switch rows
 * (type 0).
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemSettingBindingImpl extends ItemSettingBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Both are null because all five views are found by binding tags, with no includes or id-only
     * views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    /**
     * Shows the item's drawable.
     */
    @NonNull
    private final android.widget.ImageView mboundView2;
    /**
     * Shows the item's name.
     */
    @NonNull
    private final android.widget.TextView mboundView3;
    // values
    // variables
    // callbacks or listeners
    // Inverse Binding Event Handlers

    public ItemSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 is the root FrameLayout, 1 itemLayout, 2 the icon, 3 the name and 4 the
        // switch. The constructor below passes slots 1 and 4 up to the base fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable slot, slot 0, for the item.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.appcompat.widget.SwitchCompat) bindings[4]
            );
        this.itemLayout.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.swSetting.setTag(null);
        // Stores this binding on the root so the library can find it from the view.
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the 0x40 bit. Every mask in executeBindings includes 0x40, so each
                // view property is written on the next pass.
                mDirtyFlags = 0x40L;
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
        // Only the item id is accepted; other ids return false.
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
        // Moves the listener to the new item; passing null only removes the old one.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 is part of every per-view mask, so a new item refreshes every view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.alnovel.android.smoothcam.BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem((com.alnovel.android.smoothcam.bean.MyItem) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(com.alnovel.android.smoothcam.bean.MyItem Item, int fieldId) {
        // Each watched property sets its own bit. A notification for any other property, clickable
        // included, returns false, so clickable is only reread when bit 0x1 or 0x40 is set.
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
        else if (fieldId == com.alnovel.android.smoothcam.BR.drawable) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == com.alnovel.android.smoothcam.BR.name) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == com.alnovel.android.smoothcam.BR.switchOn) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == com.alnovel.android.smoothcam.BR.type) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Bits set while the pass runs survive in the field and schedule another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.alnovel.android.smoothcam.bean.MyItem item = mItem;
        boolean itemClickable = false;
        float itemClickableFloat10Float04f = 0f;
        boolean itemSelected = false;
        android.graphics.drawable.Drawable itemDrawable = null;
        java.lang.String itemName = null;
        boolean itemSwitchOn = false;
        int itemType = 0;
        int itemTypeInt0ViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x7fL) != 0) {


            // Mask 0x41 is the item bit plus the invalidate bit, because clickable has no bit of
            // its own. For example, a non-clickable item gives alpha 0.4 and a disabled row, and a
            // null item gives the same result.
            if ((dirtyFlags & 0x41L) != 0) {

                    if (item != null) {
                        // read item.clickable
                        itemClickable = item.isClickable();
                    }


                    // read item.clickable ? 1.0f : 0.4f
                    itemClickableFloat10Float04f = ((itemClickable) ? (1.0f) : (0.4f));
            }
            // Mask 0x43 is selected plus item plus invalidate; a null item leaves the row
            // unselected.
            if ((dirtyFlags & 0x43L) != 0) {

                    if (item != null) {
                        // read item.selected
                        itemSelected = item.isSelected();
                    }
            }
            if ((dirtyFlags & 0x45L) != 0) {

                    if (item != null) {
                        // read item.drawable
                        itemDrawable = item.getDrawable();
                    }
            }
            if ((dirtyFlags & 0x49L) != 0) {

                    if (item != null) {
                        // read item.name
                        itemName = item.getName();
                    }
            }
            // Mask 0x51 is switchOn plus item plus invalidate. For example, a switchOn
            // notification sets only 0x10, so only setChecked runs further down.
            if ((dirtyFlags & 0x51L) != 0) {

                    if (item != null) {
                        // read item.switchOn
                        itemSwitchOn = item.isSwitchOn();
                    }
            }
            // Only type 0 shows the switch. For example, type 1 or a null item (type stays 0 for
            // null, so the switch is VISIBLE and unchecked) decides the visibility this way.
            if ((dirtyFlags & 0x61L) != 0) {

                    if (item != null) {
                        // read item.type
                        itemType = item.getType();
                    }


                    // read item.type == 0 ? View.VISIBLE : View.GONE
                    itemTypeInt0ViewVISIBLEViewGONE = ((itemType == 0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x41L) != 0) {
            // api target 11
            if(getBuildSdkInt() >= 11) {

                // setAlpha only exists from API 11, so on older builds the row is only enabled or
                // disabled.
                this.itemLayout.setAlpha(itemClickableFloat10Float04f);
            }
            // The enabled state follows clickable even where alpha cannot be set.
            this.itemLayout.setEnabled(itemClickable);
        }
        // Marks the row selected or not. A selection change notified on the item reaches here
        // through bit 0x2 without the adapter rebinding the row.
        if ((dirtyFlags & 0x43L) != 0) {
            // api target 1

            this.itemLayout.setSelected(itemSelected);
        }
        if ((dirtyFlags & 0x45L) != 0) {
            // api target 1

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView2, itemDrawable);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, itemName);
        }
        // The switch shows the item's switchOn value; the binding installs no listener, so a
        // toggle by the user is not written back to the item.
        if ((dirtyFlags & 0x51L) != 0) {
            // api target 1

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.swSetting, itemSwitchOn);
        }
        // The visibility from the type check is applied to the switch alone.
        if ((dirtyFlags & 0x61L) != 0) {
            // api target 1

            this.swSetting.setVisibility(itemTypeInt0ViewVISIBLEViewGONE);
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): item.selected
        flag 2 (0x4L): item.drawable
        flag 3 (0x8L): item.name
        flag 4 (0x10L): item.switchOn
        flag 5 (0x20L): item.type
        flag 6 (0x40L): null
    flag mapping end*/
    //end
}
