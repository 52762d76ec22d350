/*
 * Wires the camera activity's layout to a CameraActivity. It finds every view once through
 * ViewDataBinding.mapBindings, hands the views to the base binding, and routes clicks on twenty of
 * them to the activity's onClick. Slots 21 to 90 of the bindings array are filled from the
 * resource-ID table built in the static block; slots 0 to 20 hold the views whose tags the
 * constructor clears. Setting the activity sets a dirty bit and requests a rebind. executeBindings
 * later reads and clears those bits under the object's lock, then installs or removes one shared
 * click listener. The activity field and the dirty bits are the state shared between setter calls
 * and the binding pass.
 */
package com.alnovel.android.smoothcam.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alnovel.android.smoothcam.R;

public class ActivityCameraBindingImpl extends ActivityCameraBinding  {

    /**
     * Null because the layout includes no other layouts, so mapBindings has no include slots to
     * fill.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view's resource ID to its slot in the bindings array. The slots run from 21 to
        // 90, which is why mapBindings is asked for 91 entries; slots 0 to 20 are not in this
        // table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_root, 21);
        sViewsWithIds.put(R.id.rl_container, 22);
        sViewsWithIds.put(R.id.container, 23);
        sViewsWithIds.put(R.id.glsurfaceview_camera, 24);
        sViewsWithIds.put(R.id.manual_relativelayout, 25);
        sViewsWithIds.put(R.id.rl_toast, 26);
        sViewsWithIds.put(R.id.tv_toast, 27);
        sViewsWithIds.put(R.id.iv_shutter, 28);
        sViewsWithIds.put(R.id.imageView_test, 29);
        sViewsWithIds.put(R.id.textureview_camera, 30);
        sViewsWithIds.put(R.id.camera2_container, 31);
        sViewsWithIds.put(R.id.rl_camera_handle, 32);
        sViewsWithIds.put(R.id.rl_mode_setting, 33);
        sViewsWithIds.put(R.id.rv_mode, 34);
        sViewsWithIds.put(R.id.rv_mode_item, 35);
        sViewsWithIds.put(R.id.ll_control, 36);
        sViewsWithIds.put(R.id.iv_photo_mode_tip, 37);
        sViewsWithIds.put(R.id.iv_photo_mode, 38);
        sViewsWithIds.put(R.id.rl_camera_mode_s5, 39);
        sViewsWithIds.put(R.id.iv_mode_camera, 40);
        sViewsWithIds.put(R.id.iv_mode_video, 41);
        sViewsWithIds.put(R.id.sw_camera_mode, 42);
        sViewsWithIds.put(R.id.iv_picture_mode, 43);
        sViewsWithIds.put(R.id.iv_camera_mode_tip, 44);
        sViewsWithIds.put(R.id.iv_take_picture, 45);
        sViewsWithIds.put(R.id.iv_camera_switch, 46);
        sViewsWithIds.put(R.id.iv_album_preview, 47);
        sViewsWithIds.put(R.id.rl_track, 48);
        sViewsWithIds.put(R.id.iv_track_bg, 49);
        sViewsWithIds.put(R.id.iv_track_select_banyuan, 50);
        sViewsWithIds.put(R.id.iv_track_select_bg, 51);
        sViewsWithIds.put(R.id.rl_shot, 52);
        sViewsWithIds.put(R.id.tv_reso, 53);
        sViewsWithIds.put(R.id.tv_shot_time, 54);
        sViewsWithIds.put(R.id.tv_mem_available, 55);
        sViewsWithIds.put(R.id.tv_count_down, 56);
        sViewsWithIds.put(R.id.ll_setting, 57);
        sViewsWithIds.put(R.id.iv_return_home, 58);
        sViewsWithIds.put(R.id.iv_camera_setting, 59);
        sViewsWithIds.put(R.id.iv_gimbal_setting, 60);
        sViewsWithIds.put(R.id.iv_setting, 61);
        sViewsWithIds.put(R.id.rl_device_setting, 62);
        sViewsWithIds.put(R.id.rl_setting_title, 63);
        sViewsWithIds.put(R.id.rl_back, 64);
        sViewsWithIds.put(R.id.iv_back, 65);
        sViewsWithIds.put(R.id.tv_setting_title, 66);
        sViewsWithIds.put(R.id.rl_setting, 67);
        sViewsWithIds.put(R.id.rv_camera, 68);
        sViewsWithIds.put(R.id.rv_camera_item, 69);
        sViewsWithIds.put(R.id.rv_gimbal, 70);
        sViewsWithIds.put(R.id.rv_gimbal_item, 71);
        sViewsWithIds.put(R.id.rl_gimbal_status, 72);
        sViewsWithIds.put(R.id.rl_phone_status, 73);
        sViewsWithIds.put(R.id.status_bar, 74);
        sViewsWithIds.put(R.id.battery_status, 75);
        sViewsWithIds.put(R.id.iv_flash2, 76);
        sViewsWithIds.put(R.id.iv_battery2, 77);
        sViewsWithIds.put(R.id.iv_battery_phone, 78);
        sViewsWithIds.put(R.id.iv_flash, 79);
        sViewsWithIds.put(R.id.tv_warning, 80);
        sViewsWithIds.put(R.id.rl_seekbar, 81);
        sViewsWithIds.put(R.id.iv_reduce, 82);
        sViewsWithIds.put(R.id.iv_add, 83);
        sViewsWithIds.put(R.id.sb_zoom, 84);
        sViewsWithIds.put(R.id.rl_record, 85);
        sViewsWithIds.put(R.id.tv_continuous_shoot_count, 86);
        sViewsWithIds.put(R.id.progressBar, 87);
        sViewsWithIds.put(R.id.hv, 88);
        sViewsWithIds.put(R.id.pano_dialog, 89);
        sViewsWithIds.put(R.id.live_tracking_dialog, 90);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    /**
     * Created on first use and then kept across rebinds. Later passes only retarget it through
     * setValue, so the twenty click targets share one listener object.
     */
    private OnClickListenerImpl mCameraActivityOnClickAndroidViewViewOnClickListener;
    /**
     * Bit 0x1 means the activity variable changed and bit 0x2 means a full rebind was requested;
     * the 0x3 mask in executeBindings reacts to either bit. The starting value of -1 marks
     * everything dirty until the constructor's invalidateAll sets it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public ActivityCameraBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and returns an array of 91 views indexed by slot.
        // The private constructor then casts those views into the base class's fields.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 91, sIncludes, sViewsWithIds));
    }
    private ActivityCameraBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the base class that no observable fields are tracked, which matches
        // onFieldChange returning false. Each argument is cast to the widget type the base class
        // expects, so if the layout gives a view a different class, this cast throws
        // ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[75]
            , (android.widget.Button) bindings[17]
            , (android.widget.Button) bindings[18]
            , (android.widget.FrameLayout) bindings[31]
            , (android.widget.FrameLayout) bindings[23]
            , (com.ixnono.magicfilter.widget.MagicCameraView) bindings[24]
            , (com.alnovel.android.smoothcam.view.HintView) bindings[88]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[83]
            , (android.widget.ImageView) bindings[47]
            , (android.widget.ImageView) bindings[65]
            , (android.widget.ImageView) bindings[77]
            , (android.widget.ImageView) bindings[78]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[44]
            , (android.widget.ImageView) bindings[59]
            , (android.widget.ImageView) bindings[46]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[79]
            , (android.widget.ImageView) bindings[76]
            , (android.widget.ImageView) bindings[60]
            , (android.widget.ImageView) bindings[40]
            , (android.widget.ImageView) bindings[41]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[38]
            , (android.widget.ImageView) bindings[37]
            , (android.widget.ImageView) bindings[43]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[82]
            , (android.widget.ImageView) bindings[58]
            , (android.widget.ImageView) bindings[61]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.ImageView) bindings[45]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[49]
            , (android.widget.ImageView) bindings[50]
            , (android.widget.ImageView) bindings[51]
            , (com.alnovel.android.smoothcam.view.LiveTrackingDialog) bindings[90]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[57]
            , (android.widget.RelativeLayout) bindings[25]
            , (com.alnovel.android.smoothcam.view.dialog.PanoDialog) bindings[89]
            , (android.widget.ProgressBar) bindings[87]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[64]
            , (android.widget.RelativeLayout) bindings[32]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[39]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.RelativeLayout) bindings[62]
            , (android.widget.RelativeLayout) bindings[72]
            , (android.widget.RelativeLayout) bindings[33]
            , (android.widget.RelativeLayout) bindings[73]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[85]
            , (android.widget.FrameLayout) bindings[21]
            , (android.widget.RelativeLayout) bindings[81]
            , (android.widget.RelativeLayout) bindings[67]
            , (android.widget.RelativeLayout) bindings[63]
            , (android.widget.RelativeLayout) bindings[52]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[26]
            , (android.widget.RelativeLayout) bindings[48]
            , (androidx.recyclerview.widget.RecyclerView) bindings[68]
            , (androidx.recyclerview.widget.RecyclerView) bindings[69]
            , (androidx.recyclerview.widget.RecyclerView) bindings[70]
            , (androidx.recyclerview.widget.RecyclerView) bindings[71]
            , (androidx.recyclerview.widget.RecyclerView) bindings[34]
            , (androidx.recyclerview.widget.RecyclerView) bindings[35]
            , (com.jaygoo.widget.RangeSeekBar) bindings[84]
            , (android.widget.LinearLayout) bindings[74]
            , (androidx.appcompat.widget.SwitchCompat) bindings[42]
            , (android.view.TextureView) bindings[30]
            , (android.widget.TextView) bindings[86]
            , (android.widget.TextView) bindings[56]
            , (android.widget.TextView) bindings[55]
            , (android.widget.TextView) bindings[53]
            , (android.widget.TextView) bindings[66]
            , (android.widget.TextView) bindings[54]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[80]
            );
        // mapBindings has already placed each of these views in the array, so their tags are
        // cleared here. These are exactly the twenty views that receive the click listener in
        // executeBindings, plus the root at slot 0.
        this.btRecord.setTag(null);
        this.btStart.setTag(null);
        this.ivBleConnect.setTag(null);
        this.ivCatchFear.setTag(null);
        this.ivClose.setTag(null);
        this.ivFace.setTag(null);
        this.ivFaceClose.setTag(null);
        this.ivObject.setTag(null);
        this.ivObjectClose.setTag(null);
        this.ivRecordPause.setTag(null);
        this.ivTrack.setTag(null);
        this.llAllSetting.setTag(null);
        this.llCameraSetting.setTag(null);
        this.llGimbalSetting.setTag(null);
        this.llReturnHome.setTag(null);
        // The root FrameLayout sits in slot 0 and is held only by this class, not by the base
        // binding.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rlAlbumPreview.setTag(null);
        this.rlCameraMode.setTag(null);
        this.rlCameraSwitch.setTag(null);
        this.rlPictureMode.setTag(null);
        this.rlTakePicture.setTag(null);
        // Tags the root with this binding so the binding can be looked up from its root view.
        // invalidateAll then schedules the first executeBindings pass, so the listeners get set
        // even if no activity is ever assigned.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns the value instead of OR-ing it in, so a pending 0x1 bit is dropped. Nothing is
        // lost, because 0x2 alone passes the 0x3 check and the pass rereads the current activity
        // anyway.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means executeBindings has not yet consumed a change. With no
            // included or child bindings, there is nothing else to check.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable id 1 is the cameraActivity variable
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
        // The field is written before the lock is taken; the dirty bit set afterwards is what
        // makes executeBindings reread it.
        this.mCameraActivity = CameraActivity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that variable 1 changed. requestRebind then schedules
        // executeBindings instead of running it on the spot.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * No fields are observed, since the local field count is 0, so a field change can never
     * trigger a rebind and the method always returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock means a setter call made while this pass
        // runs sets a fresh bit and causes another pass, instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.alnovel.android.smoothcam.activity.CameraActivity cameraActivity = mCameraActivity;
        android.view.View.OnClickListener cameraActivityOnClickAndroidViewViewOnClickListener = null;

        // Example: after setCameraActivity(a) the flags are 0x1, and 0x1 & 0x3 is nonzero. The
        // cached listener is then created if needed, retargeted to a and returned. After
        // setCameraActivity(null), the local listener stays null.
        if ((dirtyFlags & 0x3L) != 0) {
                if (cameraActivity != null) {
                    // read cameraActivity::onClick
                    cameraActivityOnClickAndroidViewViewOnClickListener = (((mCameraActivityOnClickAndroidViewViewOnClickListener == null) ? (mCameraActivityOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mCameraActivityOnClickAndroidViewViewOnClickListener).setValue(cameraActivity));
                }
        }
        // With a null listener, each of the twenty views gets setOnClickListener(null), so
        // clearing the activity also removes all click handling on them.
        if ((dirtyFlags & 0x3L) != 0) {

            this.btRecord.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.btStart.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.ivBleConnect.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.ivCatchFear.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.ivClose.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.ivFace.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.ivFaceClose.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.ivObject.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.ivObjectClose.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
            this.ivRecordPause.setOnClickListener(cameraActivityOnClickAndroidViewViewOnClickListener);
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
        private com.alnovel.android.smoothcam.activity.CameraActivity value;
        /**
         * Stores the target and returns this listener, or returns null when the target is null, so
         * the caller installs no listener rather than one with nothing to call.
         */
        public OnClickListenerImpl setValue(com.alnovel.android.smoothcam.activity.CameraActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to whichever CameraActivity was last set, so the
            // activity's onClick tells the twenty views apart by the view it receives.
            this.value.onClick(arg0);
        }
    }
}
