/*
 * Binds the portrait camera layout to a CameraActivity: taps on its 18 buttons and containers go to
 * the activity's onClick. Views are collected into a 78-slot array (0 the root, 1-18 the tagged
 * click views, 19-77 the views with ids); executeBindings puts one shared OnClickListenerImpl on
 * every click view, or removes it when the activity is null.
 */
package com.alnovel.android.smoothcam.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovel.android.smoothcam.R;

public class ActivityCameraPortraitBindingImpl extends ActivityCameraPortraitBinding  {

    /**
     * Null because the portrait layout includes no other binding layouts, so mapBindings has no
     * include slots to fill.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each layout id maps to its slot in the bindings array, from 19 up to 77. The 18
        // clickable views are absent here because mapBindings finds them by tag instead of by id.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rl_container, 19);
        sViewsWithIds.put(R.id.container, 20);
        sViewsWithIds.put(R.id.glsurfaceview_camera, 21);
        sViewsWithIds.put(R.id.manual_relativelayout, 22);
        sViewsWithIds.put(R.id.tv_toast, 23);
        sViewsWithIds.put(R.id.iv_shutter, 24);
        sViewsWithIds.put(R.id.textureview_camera, 25);
        sViewsWithIds.put(R.id.camera2_container, 26);
        sViewsWithIds.put(R.id.rl_camera_handle, 27);
        sViewsWithIds.put(R.id.rl_mode_setting, 28);
        sViewsWithIds.put(R.id.rv_mode, 29);
        sViewsWithIds.put(R.id.rv_mode_item, 30);
        sViewsWithIds.put(R.id.ll_control, 31);
        sViewsWithIds.put(R.id.iv_mode_camera, 32);
        sViewsWithIds.put(R.id.iv_mode_video, 33);
        sViewsWithIds.put(R.id.sw_camera_mode, 34);
        sViewsWithIds.put(R.id.iv_picture_mode, 35);
        sViewsWithIds.put(R.id.iv_camera_mode_tip, 36);
        sViewsWithIds.put(R.id.iv_take_picture, 37);
        sViewsWithIds.put(R.id.iv_camera_switch, 38);
        sViewsWithIds.put(R.id.iv_album_preview, 39);
        sViewsWithIds.put(R.id.rl_track, 40);
        sViewsWithIds.put(R.id.iv_track_bg, 41);
        sViewsWithIds.put(R.id.iv_track_select_banyuan, 42);
        sViewsWithIds.put(R.id.iv_track_select_bg, 43);
        sViewsWithIds.put(R.id.rl_shot, 44);
        sViewsWithIds.put(R.id.tv_reso, 45);
        sViewsWithIds.put(R.id.tv_shot_time, 46);
        sViewsWithIds.put(R.id.tv_mem_available, 47);
        sViewsWithIds.put(R.id.tv_count_down, 48);
        sViewsWithIds.put(R.id.ll_setting, 49);
        sViewsWithIds.put(R.id.iv_return_home, 50);
        sViewsWithIds.put(R.id.iv_camera_setting, 51);
        sViewsWithIds.put(R.id.iv_gimbal_setting, 52);
        sViewsWithIds.put(R.id.iv_setting, 53);
        sViewsWithIds.put(R.id.rl_device_setting, 54);
        sViewsWithIds.put(R.id.rl_setting_title, 55);
        sViewsWithIds.put(R.id.rl_back, 56);
        sViewsWithIds.put(R.id.iv_back, 57);
        sViewsWithIds.put(R.id.tv_setting_title, 58);
        sViewsWithIds.put(R.id.rl_setting, 59);
        sViewsWithIds.put(R.id.rv_camera, 60);
        sViewsWithIds.put(R.id.rv_camera_item, 61);
        sViewsWithIds.put(R.id.rv_gimbal, 62);
        sViewsWithIds.put(R.id.rv_gimbal_item, 63);
        sViewsWithIds.put(R.id.rl_gimbal_status, 64);
        sViewsWithIds.put(R.id.rl_phone_status, 65);
        sViewsWithIds.put(R.id.status_bar, 66);
        sViewsWithIds.put(R.id.battery_status, 67);
        sViewsWithIds.put(R.id.iv_flash2, 68);
        sViewsWithIds.put(R.id.iv_battery2, 69);
        sViewsWithIds.put(R.id.iv_battery_phone, 70);
        sViewsWithIds.put(R.id.iv_flash, 71);
        sViewsWithIds.put(R.id.tv_warning, 72);
        sViewsWithIds.put(R.id.rl_seekbar, 73);
        sViewsWithIds.put(R.id.iv_reduce, 74);
        sViewsWithIds.put(R.id.iv_add, 75);
        sViewsWithIds.put(R.id.sb_zoom, 76);
        sViewsWithIds.put(R.id.rl_record, 77);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // listeners
    private OnClickListenerImpl mCameraActivityOnClickAndroidViewViewOnClickListener;
    // values
    // variables
    // callbacks or listeners
    // Inverse Binding Event Handlers

    public ActivityCameraPortraitBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and fills a 78-slot array: slot 0 is the root,
        // slots 1-18 are found by their binding tags, and the rest come from sViewsWithIds. A null
        // sIncludes means no included layouts are resolved.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 78, sIncludes, sViewsWithIds));
    }
    private ActivityCameraPortraitBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observable local fields, then each slot cast to the widget type that the
        // superclass constructor expects at that position. If the layout puts a different view
        // type under an id, the cast throws ClassCastException while the binding is being built.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[67]
            , (android.widget.Button) bindings[17]
            , (android.widget.Button) bindings[18]
            , (android.widget.FrameLayout) bindings[26]
            , (android.widget.FrameLayout) bindings[20]
            , (com.ixnono.magicfilter.widget.MagicCameraView) bindings[21]
            , (android.widget.ImageView) bindings[75]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.ImageView) bindings[57]
            , (android.widget.ImageView) bindings[69]
            , (android.widget.ImageView) bindings[70]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[36]
            , (android.widget.ImageView) bindings[51]
            , (android.widget.ImageView) bindings[38]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[71]
            , (android.widget.ImageView) bindings[68]
            , (android.widget.ImageView) bindings[52]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[74]
            , (android.widget.ImageView) bindings[50]
            , (android.widget.ImageView) bindings[53]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[37]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[41]
            , (android.widget.ImageView) bindings[42]
            , (android.widget.ImageView) bindings[43]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[49]
            , (android.widget.AbsoluteLayout) bindings[22]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[56]
            , (android.widget.RelativeLayout) bindings[27]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[54]
            , (android.widget.RelativeLayout) bindings[64]
            , (android.widget.RelativeLayout) bindings[28]
            , (android.widget.RelativeLayout) bindings[65]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[77]
            , (android.widget.RelativeLayout) bindings[73]
            , (android.widget.RelativeLayout) bindings[59]
            , (android.widget.RelativeLayout) bindings[55]
            , (android.widget.RelativeLayout) bindings[44]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[40]
            , (androidx.recyclerview.widget.RecyclerView) bindings[60]
            , (androidx.recyclerview.widget.RecyclerView) bindings[61]
            , (androidx.recyclerview.widget.RecyclerView) bindings[62]
            , (androidx.recyclerview.widget.RecyclerView) bindings[63]
            , (androidx.recyclerview.widget.RecyclerView) bindings[29]
            , (androidx.recyclerview.widget.RecyclerView) bindings[30]
            , (com.jaygoo.widget.RangeSeekBar) bindings[76]
            , (android.widget.LinearLayout) bindings[66]
            , (androidx.appcompat.widget.SwitchCompat) bindings[34]
            , (android.view.TextureView) bindings[25]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[45]
            , (android.widget.TextView) bindings[58]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[72]
            );
        // Clears the binding tags that mapBindings used to locate these views, so the tags are
        // free again once the views are held in fields.
        this.btRecord.setTag(null);
        this.btStart.setTag(null);
        this.ivBleConnect.setTag(null);
        this.ivClose.setTag(null);
        this.ivFace.setTag(null);
        this.ivFaceClose.setTag(null);
        this.ivObject.setTag(null);
        this.ivObjectClose.setTag(null);
        this.ivTrack.setTag(null);
        this.llAllSetting.setTag(null);
        this.llCameraSetting.setTag(null);
        this.llGimbalSetting.setTag(null);
        this.llReturnHome.setTag(null);
        // The root FrameLayout is kept only here, not as a public field, and its binding tag is
        // cleared like the others.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rlAlbumPreview.setTag(null);
        this.rlCameraMode.setTag(null);
        this.rlCameraSwitch.setTag(null);
        this.rlPictureMode.setTag(null);
        this.rlTakePicture.setTag(null);
        // Stores this binding on the root view, so that later bind or getBinding calls on the same
        // root return this instance instead of building a new one.
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    /**
     * Sets only flag 1 (0x2), which stands for a full rebind. executeBindings tests the mask 0x3,
     * so this alone is enough to reinstall the click listener even if setCameraActivity was never
     * called.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings instead of running it inline, so several changes in a row
        // collapse into one pass.
        requestRebind();
    }

    /**
     * True while any dirty bit is still set, that is, from construction or a setter until the next
     * executeBindings clears the flags.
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
     * Accepts only BR.cameraActivity and returns true for it. Any other id returns false and
     * changes nothing, which lets generic code probe whether this layout declares a variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (com.alnovel.android.smoothcam.BR.cameraActivity == variableId) {
            // An object that is not a CameraActivity fails here with ClassCastException.
            setCameraActivity((com.alnovel.android.smoothcam.activity.CameraActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the activity first and then marks flag 0 under the lock, so the next pass reads the
     * new value. Passing null is allowed and leads executeBindings to detach all 18 listeners.
     */
    @Override
    public void setCameraActivity(@Nullable com.alnovel.android.smoothcam.activity.CameraActivity CameraActivity) {
        this.mCameraActivity = CameraActivity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells any property-change observers of this binding that cameraActivity changed before
        // the rebind is requested.
        notifyPropertyChanged(com.alnovel.android.smoothcam.BR.cameraActivity);
        super.requestRebind();
    }

    /**
     * No observable fields are bound in this layout, so the switch has no cases and a field change
     * never dirties the binding.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * Takes a snapshot of the flags and zeroes them under the lock. A setter that runs during the
     * pass then sets fresh bits and triggers another pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.alnovel.android.smoothcam.activity.CameraActivity cameraActivity = mCameraActivity;
        android.view.View.OnClickListener cameraActivityOnClickAndroidViewViewOnClickListener = null;

        // Runs when either flag is set. For example, a new binding after
        // setCameraActivity(activity) holds 0x2 | 0x1 = 0x3, so 0x3 & 0x3 is non-zero, and the
        // listener is built.
        if ((dirtyFlags & 0x3L) != 0) {
                // With a null activity the local listener stays null, and the block below then
                // sets a null click listener on every view.
                if (cameraActivity != null) {
                    // read cameraActivity::onClick
                    cameraActivityOnClickAndroidViewViewOnClickListener = (((mCameraActivityOnClickAndroidViewViewOnClickListener == null) ? (mCameraActivityOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mCameraActivityOnClickAndroidViewViewOnClickListener).setValue(cameraActivity));
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            this.btRecord.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            // Every click view gets the same listener instance, so CameraActivity.onClick can tell
            // the views apart only by the View argument it receives.
            this.btStart.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.ivBleConnect.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.ivClose.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.ivFace.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.ivFaceClose.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.ivObject.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.ivObjectClose.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.ivTrack.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.llAllSetting.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.llCameraSetting.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.llGimbalSetting.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.llReturnHome.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.rlAlbumPreview.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.rlCameraMode.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.rlCameraSwitch.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.rlPictureMode.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.rlTakePicture.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The activity that clicks are forwarded to. It is replaced on each binding pass that has
         * a non-null activity, so the one listener object follows the latest activity.
         */
        private com.alnovel.android.smoothcam.activity.CameraActivity value;
        /**
         * Returns null for a null activity, so a caller that installs the result clears the click
         * listener instead of installing one that would call onClick on null.
         */
        public OnClickListenerImpl setValue(com.alnovel.android.smoothcam.activity.CameraActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // In this class setValue is only reached with a non-null activity, so value is set
            // whenever this listener is installed.
            this.value.onClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cameraActivity
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
