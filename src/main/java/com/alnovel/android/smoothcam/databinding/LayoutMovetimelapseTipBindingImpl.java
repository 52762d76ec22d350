/*
 * Binds layout_movetimelapse_tip to the CameraActivity "view". Three of its ObservableBoolean
 * fields are observed as local fields 0-2: moveTimeLapseUIShow switches from the key-frame page
 * (binding_1) to the summary page (binding_4), moveTimeLapseTimeSetting shows the time picker
 * host (rl_timepicker) and moveTimeLapseSpeedSetting the speed picker host (rl_timepicker2).
 * Setting one of them marks its dirty bit and schedules a rebind, which sets the visibilities.
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovel.android.smoothcam.R;

public class LayoutMovetimelapseTipBindingImpl extends LayoutMovetimelapseTipBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the ids of views that carry no binding expression to slots 5 to 17, after the five
     * tagged views in slots 0 to 4, so mapBindings returns them too.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_close, 5);
        sViewsWithIds.put(R.id.rv_add_photo, 6);
        sViewsWithIds.put(R.id.time_advanced_setting, 7);
        sViewsWithIds.put(R.id.rv_stop_time, 8);
        sViewsWithIds.put(R.id.speed_advanced_setting, 9);
        sViewsWithIds.put(R.id.rv_angle, 10);
        sViewsWithIds.put(R.id.tv_next, 11);
        sViewsWithIds.put(R.id.tv_close2, 12);
        sViewsWithIds.put(R.id.tv_sustain_time, 13);
        sViewsWithIds.put(R.id.tv_ultimately_time, 14);
        sViewsWithIds.put(R.id.rv_interval, 15);
        sViewsWithIds.put(R.id.tv_previous, 16);
        sViewsWithIds.put(R.id.tv_confirm2, 17);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final android.widget.LinearLayout mboundView4;
    // values
    // variables
    // callbacks or listeners
    // Inverse Binding Event Handlers

    public LayoutMovetimelapseTipBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 18 slots: 5 tagged views plus 13 id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private LayoutMovetimelapseTipBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local observable slots, one per ObservableBoolean. The positional views follow;
        // for example, slot 2 becomes rlTimepicker and slot 10 becomes rvAngle.
        super(bindingComponent, root, 3
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (com.alnovel.android.smoothcam.view.CarouselPicker) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[15]
            , (com.alnovel.android.smoothcam.view.CarouselPicker) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Key-frame page; executeBindings always gives it the opposite visibility of mboundView4.
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView4 = (android.widget.LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        // Only tagged views have tags to clear; the id-only views keep theirs.
        this.rlTimepicker.setTag(null);
        this.rlTimepicker2.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the 0x10 bit, which all three masks in executeBindings contain, so the
                // first pass sets every visibility.
                mDirtyFlags = 0x10L;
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
        // Only the view id is accepted; other ids return false.
        if (com.alnovel.android.smoothcam.BR.view == variableId) {
            setView((com.alnovel.android.smoothcam.activity.CameraActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setView(@Nullable com.alnovel.android.smoothcam.activity.CameraActivity View) {
        this.mView = View;
        synchronized(this) {
            // Bit 0x8 appears in all three masks, so a new activity rereads and re-registers all
            // three fields on the next pass.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(com.alnovel.android.smoothcam.BR.view);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot number tells which ObservableBoolean notified; an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewMoveTimeLapseUIShow((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewMoveTimeLapseTimeSetting((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewMoveTimeLapseSpeedSetting((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewMoveTimeLapseUIShow(androidx.databinding.ObservableBoolean ViewMoveTimeLapseUIShow, int fieldId) {
        // ObservableBoolean.set notifies with the all-properties id, the only id these handlers
        // accept. Any other id returns false and triggers no rebind.
        if (fieldId == com.alnovel.android.smoothcam.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewMoveTimeLapseTimeSetting(androidx.databinding.ObservableBoolean ViewMoveTimeLapseTimeSetting, int fieldId) {
        if (fieldId == com.alnovel.android.smoothcam.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewMoveTimeLapseSpeedSetting(androidx.databinding.ObservableBoolean ViewMoveTimeLapseSpeedSetting, int fieldId) {
        if (fieldId == com.alnovel.android.smoothcam.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Bits set during the pass stay in the field and schedule another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableBoolean viewMoveTimeLapseUIShow = null;
        boolean viewMoveTimeLapseUIShowGet = false;
        int viewMoveTimeLapseUIShowViewGONEViewVISIBLE = 0;
        int viewMoveTimeLapseUIShowViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableBoolean viewMoveTimeLapseTimeSetting = null;
        boolean viewMoveTimeLapseTimeSettingGet = false;
        int viewMoveTimeLapseTimeSettingViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableBoolean viewMoveTimeLapseSpeedSetting = null;
        boolean viewMoveTimeLapseSpeedSettingGet = false;
        int viewMoveTimeLapseSpeedSettingViewVISIBLEViewGONE = 0;
        com.alnovel.android.smoothcam.activity.CameraActivity view = mView;

        // Covers all five bits, so any dirty bit enters this block.
        if ((dirtyFlags & 0x1fL) != 0) {


            // Mask 0x19 is the UIShow bit 0x1, the view bit 0x8 and the invalidate bit 0x10.
            if ((dirtyFlags & 0x19L) != 0) {

                    // A null activity leaves the field null, so the listener is dropped and the
                    // value reads as false.
                    if (view != null) {
                        // read view.moveTimeLapseUIShow
                        viewMoveTimeLapseUIShow = view.moveTimeLapseUIShow;
                    }
                    // Registering inside the pass keeps the listener on whichever field object the
                    // current activity holds.
                    updateRegistration(0, viewMoveTimeLapseUIShow);


                    // The value defaults to false, which shows the key-frame page and hides the
                    // summary page.
                    if (viewMoveTimeLapseUIShow != null) {
                        // read view.moveTimeLapseUIShow.get()
                        viewMoveTimeLapseUIShowGet = viewMoveTimeLapseUIShow.get();
                    }


                    // read view.moveTimeLapseUIShow.get() ? View.GONE : View.VISIBLE
                    viewMoveTimeLapseUIShowViewGONEViewVISIBLE = ((viewMoveTimeLapseUIShowGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read view.moveTimeLapseUIShow.get() ? View.VISIBLE : View.GONE
                    viewMoveTimeLapseUIShowViewVISIBLEViewGONE = ((viewMoveTimeLapseUIShowGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Mask 0x1a is the time bit 0x2 plus the view and invalidate bits.
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (view != null) {
                        // read view.moveTimeLapseTimeSetting
                        viewMoveTimeLapseTimeSetting = view.moveTimeLapseTimeSetting;
                    }
                    // Same registration pattern as slot 0, for the time flag.
                    updateRegistration(1, viewMoveTimeLapseTimeSetting);


                    if (viewMoveTimeLapseTimeSetting != null) {
                        // read view.moveTimeLapseTimeSetting.get()
                        viewMoveTimeLapseTimeSettingGet = viewMoveTimeLapseTimeSetting.get();
                    }


                    // read view.moveTimeLapseTimeSetting.get() ? View.VISIBLE : View.GONE
                    viewMoveTimeLapseTimeSettingViewVISIBLEViewGONE = ((viewMoveTimeLapseTimeSettingGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Mask 0x1c is the speed bit 0x4 plus the view and invalidate bits.
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (view != null) {
                        // read view.moveTimeLapseSpeedSetting
                        viewMoveTimeLapseSpeedSetting = view.moveTimeLapseSpeedSetting;
                    }
                    // Same registration pattern, for the speed flag.
                    updateRegistration(2, viewMoveTimeLapseSpeedSetting);


                    if (viewMoveTimeLapseSpeedSetting != null) {
                        // read view.moveTimeLapseSpeedSetting.get()
                        viewMoveTimeLapseSpeedSettingGet = viewMoveTimeLapseSpeedSetting.get();
                    }


                    // read view.moveTimeLapseSpeedSetting.get() ? View.VISIBLE : View.GONE
                    viewMoveTimeLapseSpeedSettingViewVISIBLEViewGONE = ((viewMoveTimeLapseSpeedSettingGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x19L) != 0) {
            // api target 1

            this.mboundView1.setVisibility(viewMoveTimeLapseUIShowViewGONEViewVISIBLE);
            // Worked case: moveTimeLapseUIShow.set(true) sets only 0x1, so mboundView1 becomes
            // GONE and mboundView4 VISIBLE. Because 0x1 is in neither 0x1a nor 0x1c, the picker
            // hosts keep their current visibility.
            this.mboundView4.setVisibility(viewMoveTimeLapseUIShowViewVISIBLEViewGONE);
        }
        // A time-setting change alone sets 0x2, so only rlTimepicker is updated.
        if ((dirtyFlags & 0x1aL) != 0) {
            // api target 1

            this.rlTimepicker.setVisibility(viewMoveTimeLapseTimeSettingViewVISIBLEViewGONE);
        }
        // A speed-setting change alone sets 0x4, so only rlTimepicker2 is updated.
        if ((dirtyFlags & 0x1cL) != 0) {
            // api target 1

            this.rlTimepicker2.setVisibility(viewMoveTimeLapseSpeedSettingViewVISIBLEViewGONE);
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): view.moveTimeLapseUIShow
        flag 1 (0x2L): view.moveTimeLapseTimeSetting
        flag 2 (0x4L): view.moveTimeLapseSpeedSetting
        flag 3 (0x8L): view
        flag 4 (0x10L): null
    flag mapping end*/
    //end
}
