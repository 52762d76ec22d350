/*
 * Drives the camera settings list: each MyItem row is bound through data binding, and a tap or a
 * switch change is routed by the item's type and selectType. Depending on the row, a tap writes
 * the choice to the default SharedPreferences and applies it to CameraEngine or CameraManager. It
 * may also send gimbal parameters through DeviceControl and post an EventBus event for other
 * screens to react to. Gimbal commands go through setGimbalParam, and the static mode helpers
 * chain several such calls, stopping at the first one without a successful acknowledgement.
 * Selection highlighting is kept in the MyItem objects through setSelect.
 */
package com.alnovel.android.smoothcam.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.CameraActivity;
import com.alnovel.android.smoothcam.bean.MyItem;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.config.CameraManager;
import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.databinding.ItemSettingBinding;
import com.alnovel.android.smoothcam.event.BeautyEvent;
import com.alnovel.android.smoothcam.event.FlashEvent;
import com.alnovel.android.smoothcam.event.SelectEvent;
import com.alnovel.android.smoothcam.event.SettingEvent;
import com.alnovel.android.smoothcam.event.SettingGimbalEvent;
import com.alnovel.android.smoothcam.fragment.camera.Camera2VideoFragment;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.utils.Size;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CameraAdapter extends RecyclerView.Adapter<CameraAdapter.CameraHolder> {

    private static final String TAG = "CameraAdapter";
    /**
     * Click handlers look items up here by the position captured at bind time, reading whatever
     * list is current when the tap happens.
     */
    private List<MyItem> myItems;
    /**
     * Keys into the default SharedPreferences: scene mode holds "auto" or "hdr", and face beauty
     * holds "on" or "off". Gridding status holds the tapped row index.
     */
    private final String KEY_PREF_SCENE_MODE = "scene_mode";
    public final String KEY_PREF_FACE_BEAUTY = "face_beauty";
    private final String KEY_PREF_GRIDDING_STATUS = "gridding_status";
    private final String KEY_PREF_FACE_BEAUTY_LEVEL = "face_beauty_level";
    private SharedPreferences preference;
    private Context mContext;

    public CameraAdapter(Context context, List<MyItem> myItems) {
        mContext = context;
        this.myItems = myItems;
        preference = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getItemCount() {
        return myItems.size();
    }

    @Override
    public void onBindViewHolder(CameraHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public CameraHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CameraHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting, parent, false));
    }

    /**
     * Any camera id other than the back-facing one counts as front, which picks the front_ or
     * back_ preference key prefix.
     */
    private boolean isFront() {
        return CameraEngine.cameraID != Camera.CameraInfo.CAMERA_FACING_BACK;
    }


    /**
     * Stops the preview, applies the size and restarts it, then stores the size as WIDTHxHEIGHT
     * text. For example, a 4000 by 3000 size is stored as "4000x3000" under back_picture_size
     * while the back camera is active.
     */
    private void saveImageSize(Size size) {
        CameraEngine.stopPreview();
        CameraEngine.setPictureSize(size);
        CameraEngine.startPreview();
        SharedPreferences.Editor editor = preference.edit();
        String key = size.getWidth() + "x" + size.getHeight();
        editor.putString(isFront() ? "front_picture_size" : "back_picture_size", key);
        editor.apply();
    }

    /**
     * Only records the video size in preferences, in the same WIDTHxHEIGHT form; the camera engine
     * is not touched here.
     */
    private void saveVideoSize(Size size) {
        SharedPreferences.Editor editor = preference.edit();
        String key = size.getWidth() + "x" + size.getHeight();
        editor.putString(isFront() ? "front_video_size" : "back_video_size", key);
        editor.apply();
    }

    public class CameraHolder extends RecyclerView.ViewHolder {
        /**
         * The generated binding's setItem fills the row's views from the bound MyItem.
         */
        private final ItemSettingBinding binding;
        private final LinearLayout mItemLayout;
        private final SwitchCompat mSwitch;

        public CameraHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);

            mItemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
            mSwitch = (SwitchCompat) itemView.findViewById(R.id.sw_setting);

        }

        /**
         * Runs on every bind, so both listeners are replaced each time and refer to the newly
         * bound position.
         */
        public void bind(final int position) {
            binding.setItem(myItems.get(position));
            mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 rows are on/off switches: tapping the row flips the switch, which
                    // fires the checked-change listener below. The tap then still reaches the
                    // final else branch.
                    if (myItems.get(position).getType() == 0) {
                        mSwitch.setChecked(!mSwitch.isChecked());
                    }
                    // Type 1 opens a setting sub-screen via a SettingEvent carrying the item's
                    // mode; type 2 is a choice within a list, handled by selectType.
                    if (myItems.get(position).getType() == 1) {
                        int modeID = myItems.get(position).getMode();
                        EventBus.getDefault().post(new SettingEvent(position, modeID));
                    } else if (myItems.get(position).getType() == 2) {
                        if (myItems.get(position).getSelectType() == 1) {//美颜
                            EventBus.getDefault().post(new BeautyEvent(2, position));
                        } else if (myItems.get(position).getSelectType() == 2) {//白平衡
                            // White balance is loaded on a worker thread. The index is saved and
                            // the SelectEvent posted only after loading finishes, from that same
                            // thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CameraManager.loadWhiteBalance(myItems.get(position).getValue());
                                    preference.edit().putInt("white balance index", position).apply();
                                    EventBus.getDefault().post(new SelectEvent(2, position));
                                }
                            }).start();
                        } else if (myItems.get(position).getSelectType() == 3) {//网格
                            preference.edit().putInt(KEY_PREF_GRIDDING_STATUS, position).apply();
                            EventBus.getDefault().post(new SelectEvent(3, position));
                        } else if (myItems.get(position).getSelectType() == 4) {//云台模式
                            // The offset maps rows 2, 3 and 4 to walk, sport and mad-dog mode;
                            // rows 0 and 1 match no case and send no gimbal command.
                            switch (position - 1) {
                                case 1: //行走模式
                                    // A failed gimbal command returns early, so the preference,
                                    // the SelectEvent and the selection are all left unchanged.
                                    if (!setWalkMode()) {
                                        Log.d(TAG, "onClick: return");
                                        return;
                                    }
                                    break;
                                case 2: //运动模式
                                    if (!setSportMode()) {
                                        Log.d(TAG, "onClick: return");
                                        return;
                                    }
                                    break;
                                case 3: //疯狗模式
                                    // In this camera state mad-dog mode is refused: SelectEvent(1,
                                    // 2) is posted instead and nothing is sent to the gimbal.
                                    if (CameraActivity.mode == 1 && CameraActivity.cameraMode == 1) {
                                        EventBus.getDefault().post(new SelectEvent(1, 2));
                                        return;
                                    }
                                    if (!madDogMode()) {
                                        Log.d(TAG, "onClick: return");
                                        return;
                                    }
                                    // After mad-dog mode is set, SelectEvent(5, 0) is posted in
                                    // addition to the gimbal-mode event below.
                                    EventBus.getDefault().post(new SelectEvent(5, 0));
                                    break;

                            }
                            // Row 0 is never saved; commit writes synchronously, unlike the apply
                            // calls elsewhere.
                            if (position > 0) {
                                preference.edit().putInt("gimbal scene mode index", position).commit();
                            }
                            EventBus.getDefault().post(new SelectEvent(4, position));
                        } else if (myItems.get(position).getSelectType() == 5) {//相机控制模式
                            // While mad-dog mode is active, only row 0 is allowed; any other row
                            // posts SelectEvent(1, 0) and stops.
                            if (DeviceControl.isMadDog && position > 0) {
                                EventBus.getDefault().post(new SelectEvent(1, 0));
                                return;
                            }
                            // Rows send command 1 with different values: row 0 sends 2, row 1
                            // sends 1, and row 2 and any unlisted row send 0. Row 3 instead sends
                            // 1 with command 14. The default label placed before case 3 does not
                            // capture 3, because Java matches exact case labels first.
                            switch (position) {
                                case 0:
                                    if (!setGimbalParam(2, 1)) {
                                        return;
                                    }
                                    break;
                                case 1:
                                    if (!setGimbalParam(1, 1)) {
                                        return;
                                    }
                                    break;
                                case 2://跟头模式
                                default:
                                    if (!setGimbalParam(0, 1)) {
                                        return;
                                    }
                                    break;
                                case 3://全景模式
                                    // When isPanoMode reports true, the tap does nothing more.
                                    if (CameraActivity.isPanoMode())
                                        return;
                                    if (!setGimbalParam(1, 14)) {
                                        return;
                                    }
                                    break;
                            }
                            EventBus.getDefault().post(new SelectEvent(5, position));
                        } else if (myItems.get(position).getSelectType() == 6) {//分辨率
                            // Resolution type 1 is a video size and anything else a photo size.
                            // The row position indexes the matching CameraConstants list, so rows
                            // and list entries must line up in order and length.
                            if (myItems.get(position).getResolutionType() == 1) {
                                preference.edit().putInt("resolution video index", position).apply();
                                saveVideoSize(CameraConstants.supportVideoSizes.get(position));
                            } else {
                                preference.edit().putInt("resolution photo index", position).apply();
                                saveImageSize(CameraConstants.supportPhotoSizes.get(position));
                            }
                        } else if (myItems.get(position).getSelectType() == 7) {
                            // Flash is first set to 0 and then to the chosen index, which is also
                            // saved and broadcast in a FlashEvent.
                            CameraEngine.setFlash(0);
                            preference.edit().putInt("flash index", position).apply();
                            CameraEngine.setFlash(position);
                            EventBus.getDefault().post(new FlashEvent(position));
                        }
                        // Gimbal-mode rows skip this step, so their highlight is not moved here.
                        if (myItems.get(position).getSelectType() != 4) {
                            setSelect(position);
                        }
                    } else {
                        // Rows of any other type, including switch rows, post a SettingEvent with
                        // code 5 for type 5 or code 3 for selectType 8.
                        if (myItems.get(position).getType() == 5) {
                            EventBus.getDefault().post(new SettingEvent(position, 5));
                        } else if (myItems.get(position).getSelectType() == 8) {
                            EventBus.getDefault().post(new SettingEvent(position, 3));
                        }
                    }
                }
            });

            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // The item's selectPosition picks the switch's meaning: 1 is HDR, 2 is
                        // face beauty, and 3 only logs.
                        int selectPosition = myItems.get(position).getSelectPosition();
                        switch (selectPosition) {
                            case 1:
                                // In slow motion, the scene-mode preference and the video
                                // fragment's HDR are changed only when the stored value differs.
                                // Otherwise the value is written every time, and
                                // CameraManager.loadHDR is called only when switching off.
                                if (CameraActivity.isSlowMotion) {
                                    if (isChecked) {
                                        if (!"hdr".equals(preference.getString(KEY_PREF_SCENE_MODE, "auto"))) {
                                            preference.edit().putString(KEY_PREF_SCENE_MODE, "hdr").apply();
                                            Camera2VideoFragment.newInstance().setHdr(true);
                                        }
                                    } else {
                                        if (!"auto".equals(preference.getString(KEY_PREF_SCENE_MODE, "auto"))) {
                                            preference.edit().putString(KEY_PREF_SCENE_MODE, "auto").apply();
                                            Camera2VideoFragment.newInstance().setHdr(false);
                                        }
                                    }
                                } else {
                                    if (isChecked) {
                                        preference.edit().putString(KEY_PREF_SCENE_MODE, "hdr").apply();
                                    } else {
                                        preference.edit().putString(KEY_PREF_SCENE_MODE, "auto").apply();
                                        CameraManager.loadHDR("auto");
                                    }
                                }
                                break;
                            case 2:
                                if (isChecked) {
                                    // Writes the preference and posts BeautyEvent(1, 1) or
                                    // BeautyEvent(1, 0) only on a real change, with "off" as the
                                    // default. Repeating the same state posts nothing.
                                    if (!"on".equals(preference.getString(KEY_PREF_FACE_BEAUTY, "off"))) {
                                        preference.edit().putString(KEY_PREF_FACE_BEAUTY, "on").apply();
                                        EventBus.getDefault().post(new BeautyEvent(1, 1));
                                    }
                                } else {
                                    if (!"off".equals(preference.getString(KEY_PREF_FACE_BEAUTY, "off"))) {
                                        preference.edit().putString(KEY_PREF_FACE_BEAUTY, "off").apply();
                                        EventBus.getDefault().post(new BeautyEvent(1, 0));
                                    }
                                }
                                break;
                            case 3:
                                Log.i("", "onCheckedChanged: " + isChecked);
                                break;
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setMyItems(List<MyItem> myItems) {
        this.myItems = myItems;
        notifyDataSetChanged();
    }

    /**
     * Sends command 1 with value 2, then command 13 with value 1; the second is skipped if the
     * first fails.
     */
    public static boolean madDogMode() {
        return setGimbalParam(2, 1)
                && setGimbalParam(1, 13);
    }

    /**
     * Sends -1 to commands 2, 3, 6 and 7, then 0 to command 13, in that order. The && chain stops
     * at the first failure, and commands already sent are not undone.
     */
    public static boolean setSportMode() {
        Log.d(TAG, "setSportMode: ");
        return setGimbalParam(-1, 2)
                && setGimbalParam(-1, 3)
                && setGimbalParam(-1, 6)
                && setGimbalParam(-1, 7)
                && setGimbalParam(0, 13);
    }

    /**
     * Same sequence as setSportMode, but sends 0x4d to commands 2, 3, 6 and 7.
     */
    public static boolean setWalkMode() {
        Log.d(TAG, "setWalkMode: ");
        return setGimbalParam(0x4d, 2)
                && setGimbalParam(0x4d, 3)
                && setGimbalParam(0x4d, 6)
                && setGimbalParam(0x4d, 7)
                && setGimbalParam(0, 13);
    }

    /**
     * Succeeds only when the device is connected and returns an acknowledgement with status 0 for
     * the value packed by CommProtocolCmd.int_to_bytes. When disconnected, it posts
     * SettingGimbalEvent(6) and fails; a missing or non-zero acknowledgement fails with no event.
     */
    public static boolean setGimbalParam(int param, int cmd) {
        Log.d(TAG, "setGimbalParam: ");
        if (DeviceManageService.isConnected()) {
            CommProtocolCmd.userParamAck ack = DeviceControl.setUserParam(1, cmd, CommProtocolCmd.int_to_bytes(param));
            if (ack != null && ack.status == 0) {
                return true;
            }
        } else {
            EventBus.getDefault().post(new SettingGimbalEvent(6));
        }
        return false;
    }

    /**
     * Clears every selected flag, then marks only the given row; a negative index leaves none
     * selected. It changes the items only and calls no notify method.
     */
    public void setSelect(int select) {
        for (MyItem myItem : myItems) {
            if (myItem.isSelected()) {
                myItem.setSelected(false);
            }
        }
        if (select >= 0) {
            myItems.get(select).setSelected(true);
        }
    }
}
