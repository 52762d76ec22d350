/*
 * Binds the album screen's layout to a MediaActivity: the delete icon and the manage label
 * (tagged binding_1 and binding_2) get one shared OnClickListenerImpl that calls the activity's
 * onClick; the title, tab strip and pager are found by id.
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovel.android.smoothcam.R;

public class ActivityMediaBindingImpl extends ActivityMediaBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These three views carry ids instead of binding tags; mapBindings stores each at the
        // index given (title 3, tabs 4, pager 5), after the root at 0 and the two tagged views at
        // 1 and 2.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.tabs, 4);
        sViewsWithIds.put(R.id.view_pager_view_pager, 5);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * One listener per binding, created on the first pass that has an activity and reused
     * afterwards by swapping its target.
     */
    private OnClickListenerImpl mMediaOnClickAndroidViewViewOnClickListener;

    public ActivityMediaBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots cover the root, the two tagged views and the three id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityMediaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The array entries go in the order of the superclass constructor's parameters, not in
        // index order; zero local fields means nothing is observed.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (com.astuetz.PagerSlidingTabStrip) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (androidx.viewpager.widget.ViewPager) bindings[5]
            );
        // The tags were needed only by mapBindings to place each view, so they are cleared once
        // the view sits in its field.
        this.ivDelete.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvManager.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than adds to the pending bits; 0x2 alone still falls inside the
                // 0x3 mask that executeBindings tests, so everything is rebound.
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
        if (com.alnovel.android.smoothcam.BR.media == variableId) {
            setMedia((com.alnovel.android.smoothcam.activity.MediaActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMedia(@Nullable com.alnovel.android.smoothcam.activity.MediaActivity Media) {
        // The activity is stored but not registered for observation, so only a new setMedia call
        // or invalidateAll refreshes the listeners; onFieldChange never reports a change.
        this.mMedia = Media;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.alnovel.android.smoothcam.BR.media);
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
            // The flags are read and cleared under the lock, so a setMedia arriving during the
            // pass sets a fresh bit that the next rebind picks up.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.alnovel.android.smoothcam.activity.MediaActivity media = mMedia;
        OnClickListenerImpl mediaOnClickAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // With a null activity the listener stays null and both views lose their click
                // handler. Example: setMedia(a) sets 0x1, 0x1 & 0x3 is nonzero, so the shared
                // listener now targets a.
                if (media != null) {
                    mediaOnClickAndroidViewViewOnClickListener = (((mMediaOnClickAndroidViewViewOnClickListener == null) ? (mMediaOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mMediaOnClickAndroidViewViewOnClickListener).setValue(media));
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.ivDelete.setOnClickListener(mediaOnClickAndroidViewViewOnClickListener);
            this.tvManager.setOnClickListener(mediaOnClickAndroidViewViewOnClickListener);
        }
    }
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.alnovel.android.smoothcam.activity.MediaActivity value;
        public OnClickListenerImpl setValue(com.alnovel.android.smoothcam.activity.MediaActivity value) {
            this.value = value;
            // Returning null for a null target lets the caller hand the result straight to
            // setOnClickListener to clear it.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Both views call the same target with the clicked view, so telling delete and manage
            // apart is left to MediaActivity.onClick.
            this.value.onClick(arg0);
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): media
        flag 1 (0x2L): null
    flag mapping end*/
}
