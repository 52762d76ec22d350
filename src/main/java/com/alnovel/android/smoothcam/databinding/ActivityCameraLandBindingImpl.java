/*
 * Binds the landscape camera layout to a CameraActivity so that taps on eight container views
 * reach the activity's onClick. The public constructor collects the inflated views into a 36-slot
 * array, using sViewsWithIds for slots 9 to 35. The private constructor hands the typed views to
 * the parent, clears tags and calls invalidateAll. invalidateAll and setCameraActivity only set
 * bits in mDirtyFlags and request a rebind. executeBindings later reads and clears those bits and
 * puts one shared OnClickListenerImpl on all eight containers. Every read or write of mDirtyFlags
 * locks on this, because setters and the rebind can run at different moments.
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovel.android.smoothcam.R;

/**
 * Concrete binding for the landscape layout; the views themselves are stored in fields of
 * ActivityCameraLandBinding, and this class only supplies the click wiring.
 */
public class ActivityCameraLandBindingImpl extends ActivityCameraLandBinding  {

    /**
     * Null because no included layouts need their own bindings here.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slots 0 to 8 are absent from this
        // table; the constructor reads them as the root ConstraintLayout and the eight containers
        // that receive click listeners.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ll_control, 9);
        sViewsWithIds.put(R.id.iv_album_preview, 10);
        sViewsWithIds.put(R.id.iv_camera_switch, 11);
        sViewsWithIds.put(R.id.iv_take_picture, 12);
        sViewsWithIds.put(R.id.iv_picture_mode, 13);
        sViewsWithIds.put(R.id.iv_camera_mode_tip, 14);
        sViewsWithIds.put(R.id.rl_camera_mode, 15);
        sViewsWithIds.put(R.id.iv_mode_camera, 16);
        sViewsWithIds.put(R.id.iv_mode_video, 17);
        sViewsWithIds.put(R.id.sw_camera_mode, 18);
        sViewsWithIds.put(R.id.cl_menu, 19);
        sViewsWithIds.put(R.id.iv_setting, 20);
        sViewsWithIds.put(R.id.iv_gimbal_setting, 21);
        sViewsWithIds.put(R.id.iv_camera_setting, 22);
        sViewsWithIds.put(R.id.iv_return_home, 23);
        sViewsWithIds.put(R.id.iv_flash2, 24);
        sViewsWithIds.put(R.id.iv_battery2, 25);
        sViewsWithIds.put(R.id.iv_battery_phone, 26);
        sViewsWithIds.put(R.id.iv_flash, 27);
        sViewsWithIds.put(R.id.container, 28);
        sViewsWithIds.put(R.id.glsurfaceview_camera, 29);
        sViewsWithIds.put(R.id.manual_relativelayout, 30);
        sViewsWithIds.put(R.id.textureview_camera, 31);
        sViewsWithIds.put(R.id.camera2_container, 32);
        sViewsWithIds.put(R.id.rl_mode_setting, 33);
        sViewsWithIds.put(R.id.rv_mode, 34);
        sViewsWithIds.put(R.id.rv_mode_item, 35);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private OnClickListenerImpl mCameraActivityOnClickAndroidViewViewOnClickListener;

    /**
     * The count of 36 must exceed the highest slot index used, which is 35 for rv_mode_item; a
     * smaller count would leave later views out of the array.
     */
    public ActivityCameraLandBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds));
    }
    /**
     * The casts must follow the parent constructor's parameter order exactly, because the parent
     * assigns its fields by position. The 0 means no observable fields are tracked, which is why
     * onFieldChange always returns false.
     */
    private ActivityCameraLandBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[32]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (android.widget.FrameLayout) bindings[28]
            , (com.ixnono.magicfilter.widget.MagicCameraView) bindings[29]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.AbsoluteLayout) bindings[30]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[33]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[34]
            , (androidx.recyclerview.widget.RecyclerView) bindings[35]
            , (androidx.appcompat.widget.SwitchCompat) bindings[18]
            , (android.view.TextureView) bindings[31]
            );
        // Clears the tags that marked these views while they were being mapped, so afterwards they
        // carry no binding data.
        this.llAllSetting.setTag(null);
        this.llCameraSetting.setTag(null);
        this.llGimbalSetting.setTag(null);
        this.llReturnHome.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rlAlbumPreview.setTag(null);
        this.rlCameraSwitch.setTag(null);
        this.rlPictureMode.setTag(null);
        this.rlTakePicture.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        // Marks the bindings dirty so the first rebind installs the listeners even before any
        // activity is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x2 on its own still passes the 0x3 mask in
                // executeBindings, so a full pass runs.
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
        // Variable id 1 is the cameraActivity variable, the same id passed to
        // notifyPropertyChanged. Any other id returns false so the caller knows it was not
        // handled.
        if (1 == variableId) {
            setCameraActivity((com.alnovel.android.smoothcam.activity.CameraActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCameraActivity(@Nullable com.alnovel.android.smoothcam.activity.CameraActivity CameraActivity) {
        // The field is written before the flag is set, so the rebind that the flag triggers reads
        // the new activity.
        this.mCameraActivity = CameraActivity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Informs property observers first, then schedules executeBindings through requestRebind.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never anything to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the flags and clears them under the lock. A setter that runs during
        // binding sets fresh bits and triggers another pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.alnovel.android.smoothcam.activity.CameraActivity cameraActivity = mCameraActivity;
        OnClickListenerImpl cameraActivityOnClickAndroidViewViewOnClickListener = null;

        // 0x3 covers flag 0 (activity changed) and flag 1 (invalidate all). For example, after the
        // constructor the flags are 0x2, and after setCameraActivity they are 0x1; both give a
        // nonzero AND.
        if ((dirtyFlags & 0x3L) != 0) {
                // With a null activity the local listener stays null, and each of the eight
                // containers is given a null listener, which removes its click handling.
                if (cameraActivity != null) {
                    // read (cameraActivity != null) ? (cameraActivity::onClick) : (null)
                    cameraActivityOnClickAndroidViewViewOnClickListener = (((cameraActivity) == (null)) ? (null) : ((((mCameraActivityOnClickAndroidViewViewOnClickListener == null) ? (mCameraActivityOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mCameraActivityOnClickAndroidViewViewOnClickListener).setValue(cameraActivity))));
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.llAllSetting.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.llCameraSetting.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.llGimbalSetting.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.llReturnHome.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.rlAlbumPreview.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.rlCameraSwitch.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.rlPictureMode.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.rlTakePicture.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Activity that receives the clicks; it is replaced on every rebind that has an activity.
         */
        private com.alnovel.android.smoothcam.activity.CameraActivity value;
        public OnClickListenerImpl setValue(com.alnovel.android.smoothcam.activity.CameraActivity value) {
            this.value = value;
            // Returning null for a null activity lets the caller install no listener rather than
            // one with no target.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Only reached through a listener installed after executeBindings gave it a non-null
            // activity.
            this.value.onClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cameraActivity
        flag 1 (0x2L): null
    flag mapping end*/
}
