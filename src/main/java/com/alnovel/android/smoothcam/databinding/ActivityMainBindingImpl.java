/*
 * Binds activity_main to a MainActivity: the three tab indicators, tv_manager and iv_delete send
 * their taps to MainActivity.onClick through one shared OnClickListenerImpl, installed by
 * executeBindings after setMain (or removed when main is null).
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovel.android.smoothcam.R;

public class ActivityMainBindingImpl extends ActivityMainBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Maps ids to slots 6-11. Slot 0 is the root, and slots 1-5 hold the tagged click views:
        // tvManager 1, ivDelete 2, idIndicatorOne 3, idIndicatorTwo 4, idIndicatorFour 5, as the
        // constructor's casts show.
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(R.id.tv_title, 7);
        sViewsWithIds.put(R.id.main_content, 8);
        sViewsWithIds.put(R.id.view_container, 9);
        sViewsWithIds.put(R.id.ua2_back_shade, 10);
        sViewsWithIds.put(R.id.home_bottom_hurdle, 11);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private OnClickListenerImpl mMainOnClickAndroidViewViewOnClickListener;
    // values
    // variables
    // callbacks or listeners
    // Inverse Binding Event Handlers

    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects 12 slots in one walk of the tree: the root, five tagged views and six id-mapped
        // views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0, because no observable fields are used. Each cast fails with
        // ClassCastException if the layout's view type differs.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[11]
            , (com.alnovel.android.smoothcam.view.ChangeColorIconWithTextView) bindings[5]
            , (com.alnovel.android.smoothcam.view.ChangeColorIconWithTextView) bindings[3]
            , (com.alnovel.android.smoothcam.view.ChangeColorIconWithTextView) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[8]
            , (androidx.appcompat.widget.Toolbar) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[10]
            , (com.alnovel.android.smoothcam.view.NoScrollViewPager) bindings[9]
            );
        // Clears the binding tags of the five click views and the root once they are captured, so
        // the tags are free for other use.
        this.idIndicatorFour.setTag(null);
        this.idIndicatorOne.setTag(null);
        this.idIndicatorTwo.setTag(null);
        this.ivDelete.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvManager.setTag(null);
        // Registers this binding on the root so later bind calls on it return the same instance.
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 1 (0x2) is the full-rebind bit, and executeBindings' mask 0x3 includes it,
                // so the listeners are reinstalled even without setMain.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Reports true from construction or any setter until executeBindings zeroes the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only for BR.main. Other ids leave the binding unchanged and return false, and a
     * non-MainActivity value throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (com.alnovel.android.smoothcam.BR.main == variableId) {
            setMain((com.alnovel.android.smoothcam.activity.MainActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the activity, then sets flag 0x1 under the lock before notifying observers and
     * scheduling a rebind. Passing null removes the listeners on the next pass.
     */
    @Override
    public void setMain(@Nullable com.alnovel.android.smoothcam.activity.MainActivity Main) {
        this.mMain = Main;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.alnovel.android.smoothcam.BR.main);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed in this layout, so there are no cases and a field change never
        // requests a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reads and clears the flags together under the lock, so a setMain during the pass leaves
        // new bits and forces another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.alnovel.android.smoothcam.activity.MainActivity main = mMain;
        android.view.View.OnClickListener mainOnClickAndroidViewViewOnClickListener = null;

        // For example, a fresh binding after setMain(activity) holds 0x2 | 0x1 = 0x3, so this
        // branch runs. After a later setMain(null) the flags are 0x1, it still runs, and with main
        // null the listener stays null.
        if ((dirtyFlags & 0x3L) != 0) {
                if (main != null) {
                    // read main::onClick
                    mainOnClickAndroidViewViewOnClickListener = (((mMainOnClickAndroidViewViewOnClickListener == null) ? (mMainOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mMainOnClickAndroidViewViewOnClickListener).setValue(main));
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            this.idIndicatorFour.setOnClickListener(mainOnClickAndroidViewViewOnClickListener);
            // All five views share one listener, so MainActivity.onClick can tell them apart only
            // by the View argument.
            this.idIndicatorOne.setOnClickListener(mainOnClickAndroidViewViewOnClickListener);
            this.idIndicatorTwo.setOnClickListener(mainOnClickAndroidViewViewOnClickListener);
            this.ivDelete.setOnClickListener(mainOnClickAndroidViewViewOnClickListener);
            this.tvManager.setOnClickListener(mainOnClickAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The MainActivity that taps are forwarded to, replaced on each pass that has a non-null
         * main.
         */
        private com.alnovel.android.smoothcam.activity.MainActivity value;
        /**
         * Returns null when given null, so an installed listener never calls onClick on a null
         * activity.
         */
        public OnClickListenerImpl setValue(com.alnovel.android.smoothcam.activity.MainActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // In this class setValue only runs with a non-null activity, so value is set whenever
            // this listener is attached.
            this.value.onClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): main
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
