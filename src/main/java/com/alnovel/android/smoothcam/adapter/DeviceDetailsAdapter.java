/*
 * Backs a ListView of per-device firmware rows: each DeviceInfo shows its name, its current
 * version, an optional newer version and an upgrade button. Versions are packed ints rendered by
 * formatVer. The button hands the row's device id and the button itself to
 * UpgradeActivity.doUpgrade. The list is swapped through setList, which redraws all rows.
 */
package com.alnovel.android.smoothcam.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.UpgradeActivity;
import com.alnovel.android.smoothcam.bean.DeviceInfo;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.config.VersionManager;

import java.math.BigInteger;
import java.util.List;

public class DeviceDetailsAdapter extends BaseAdapter {

    List<DeviceInfo> deviceInfos;
    Context context;

    /**
     * The context must be an UpgradeActivity, because both this cast and the one in the upgrade
     * click throw otherwise.
     */
    public DeviceDetailsAdapter(Context context, List<DeviceInfo> deviceInfos) {
        this.deviceInfos = deviceInfos;
        this.context = context;
        UpgradeActivity activity = (UpgradeActivity) context;
    }

    private class ViewHolder {
        TextView imuVerValue;
        TextView imuTitle;
        TextView newValue;
        TextView newPrefix;
    }

	@Override
    public int getCount() {
        return deviceInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@SuppressLint("WrongConstant")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // Inflated rows keep their ViewHolder in the view tag, so a recycled convertView skips the
        // findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.device_detail_item, null);
            holder.imuVerValue = (TextView) view
                    .findViewById(R.id.textView_imu_ver_value);
			holder.imuTitle = (TextView) view
					.findViewById(R.id.textView_imu_title);
            holder.newValue = (TextView) view
                    .findViewById(R.id.textView_new_value);
            holder.newPrefix = (TextView) view
                    .findViewById(R.id.tv_new_prefix);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        int version = deviceInfos.get(position).getDeviceSoftVersion();
        // A version of 0 is shown as the literal "0" instead of being formatted as 0.0.0.0.
        if (version != 0) {
            String verString = formatVer(version);
            holder.imuVerValue.setText(verString);
        } else {
            holder.imuVerValue.setText("0");
        }

        int newVersion = deviceInfos.get(position).getDeviceNewVersion();
        if (newVersion != 0) {
            String verString = formatVer(newVersion);
            holder.newValue.setText(verString);
            holder.newValue.setVisibility(View.VISIBLE);
            holder.newPrefix.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space reserved in the row whether or not a new
            // version is known.
            holder.newValue.setVisibility(View.INVISIBLE);
            holder.newPrefix.setVisibility(View.INVISIBLE);
        }
		holder.imuTitle.setText(deviceInfos.get(position).getDeviceName());
        // A device the server has newer firmware for gets its own upgrade button (one device at a time).
        TextView upgrade = (TextView) view.findViewById(R.id.textView_upgrade);
        // Shown only when the device is flagged for update and the version manager allows
        // updating.
        upgrade.setVisibility(deviceInfos.get(position).getUpdate() && VersionManager.getInstance().canUpdate ? View.VISIBLE : View.GONE);
        upgrade.setText(R.string.upgrade_one);
        upgrade.setOnClickListener(v -> {
            // The button disables itself before the upgrade starts, so a second tap is ignored.
            // CameraConstants.getIdByIndex turns the row position into a device id, so the list
            // order must match that index.
            v.setClickable(false);
            ((UpgradeActivity) context).doUpgrade(CameraConstants.getIdByIndex(position), (TextView) v);
        });
        return view;
    }

    @SuppressLint("DefaultLocale")
    private String formatVer(int ver) {
        String verString = String.format("%08x", ver);
        verString = String.format("%s.%s.%s.%s",
                String.valueOf(new BigInteger(verString.substring(0, 2), 16)),
                String.valueOf(new BigInteger(verString.substring(2, 4), 16)),
                String.valueOf(new BigInteger(verString.substring(4, 6), 16)),
                String.valueOf(new BigInteger(verString.substring(6), 16)));
        return verString;
    }

    public void setList(List<DeviceInfo> list) {
        // Keeps the given list by reference and redraws all rows.
        this.deviceInfos = list;
        notifyDataSetChanged();
    }
}
