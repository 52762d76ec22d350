/*
 * Serves three fixed rows from parallel name, icon and screen arrays, and the same index in each
 * is the same row. Each bind sets the ItemMyTypeBinding variables and a click listener that opens
 * the row's screen. Only the upgrade row first checks DeviceManageService and shows a toast
 * instead when no gimbal is connected.
 */
package com.alnovel.android.smoothcam.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.SettingCameraActivity;
import com.alnovel.android.smoothcam.activity.SettingGimbalActivity;
import com.alnovel.android.smoothcam.activity.UpgradeActivity;
import com.alnovel.android.smoothcam.databinding.ItemMyTypeBinding;
import com.alnovel.android.smoothcam.services.DeviceManageService;

import utils.sys.ToastUtil;

/**
 * The "me" tab's list: gimbal settings, camera settings and firmware upgrade, each row opening the
 * screen it names. Firmware upgrade needs a connected gimbal, as the camera screen's settings do.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    private static final int[] NAMES = {R.string.my_gimbal_setting, R.string.my_camera_setting, R.string.my_upgrade};
    private static final int[] ICONS = {R.drawable.icon_my_gimbal, R.drawable.icon_my_camera, R.drawable.icon_my_upgrade};
    /**
     * The screen opened by each row, matching NAMES and ICONS by index.
     */
    private static final Class<?>[] SCREENS = {SettingGimbalActivity.class, SettingCameraActivity.class, UpgradeActivity.class};

    private final Activity activity;

    public MyAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ItemMyTypeBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.binding.setName(activity.getString(NAMES[position]));
        holder.binding.setDrawable(ContextCompat.getDrawable(activity, ICONS[position]));
        holder.binding.executePendingBindings();
        // A new listener is set on each bind; it reads the position when clicked, not when bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed or laid out again, so the click is
                // ignored.
                if (index == RecyclerView.NO_POSITION) {
                    return;
                } else if (SCREENS[index] == UpgradeActivity.class && !DeviceManageService.isConnected()) {
                    ToastUtil.show(activity, R.string.connect_to_bluetooth_first);
                } else {
                    activity.startActivity(new Intent(activity, SCREENS[index]));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The three arrays have the same length, so NAMES sets the row count for all of them.
        return NAMES.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ItemMyTypeBinding binding;

        ViewHolder(ItemMyTypeBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
