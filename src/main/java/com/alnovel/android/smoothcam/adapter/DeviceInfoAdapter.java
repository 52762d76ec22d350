/*
 * Builds a two-row upgrade list. Row 0 shows the first DeviceInfo's factory value under a
 * heading-code title. Row 1 is titled with the app version and embeds a nested ExtendListView
 * driven by a DeviceDetailsAdapter. That nested adapter starts from VersionManager's device list,
 * and setList feeds new data to it rather than to this adapter's own list.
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
import com.alnovel.android.smoothcam.config.VersionManager;
import com.alnovel.android.smoothcam.view.ExtendListView;

import java.math.BigInteger;
import java.util.List;

public class DeviceInfoAdapter extends BaseAdapter {

    List<DeviceInfo> deviceInfos;
    Context context;
    DeviceDetailsAdapter detailsAdapter;

    /**
     * The context must be an UpgradeActivity, or the cast throws; the passed list is used only for
     * the two top rows.
     */
    public DeviceInfoAdapter(Context context, List<DeviceInfo> deviceInfos) {
        this.deviceInfos = deviceInfos;
        this.context = context;
        UpgradeActivity activity = (UpgradeActivity) context;
        detailsAdapter = new DeviceDetailsAdapter(context, VersionManager.getInstance().getDevices());
    }

    private class ViewHolder {
        TextView imuVerValue;
        TextView imuTitle;
		TextView imuVer;
        ExtendListView versionList;
    }

	@Override
    public int getCount() {
        // Fixed at two rows, so deviceInfos needs at least two entries, since getView reads the
        // entry at each position.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a DeviceInfo.
        return position;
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
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.device_info_item, null);
            holder.imuVerValue = (TextView) view
                    .findViewById(R.id.textView_imu_ver_value);
			holder.imuTitle = (TextView) view
					.findViewById(R.id.textView_imu_title);
			holder.imuVer = (TextView) view
					.findViewById(R.id.textView_imu_ver);
            holder.versionList = (ExtendListView) view
                    .findViewById(R.id.lv_version);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Both branches set visibility because a recycled view may previously have been either
        // row.
        if (position == 0) {
            String title = deviceInfos.get(position).getDeviceFactory();
            holder.imuVerValue.setText(title);
            holder.imuVerValue.setVisibility(View.VISIBLE);
            holder.imuVer.setVisibility(View.VISIBLE);
            holder.imuTitle.setText(R.string.device_heading_code);
        } else {
            holder.imuTitle.setText(R.string.app_vision);
            holder.imuVerValue.setVisibility(View.GONE);
            holder.imuVer.setVisibility(View.GONE);
            // The same nested adapter instance is attached again each time row 1 is bound.
            holder.versionList.setAdapter(detailsAdapter);
        }
        boolean needupgrade = false;

        if (deviceInfos.get(position).getUpdate()) {
            needupgrade = VersionManager.getInstance().canUpdate ? true : false;
        }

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
        // Only the nested version list is updated and redrawn; deviceInfos and the two top rows
        // stay as they were.
        detailsAdapter.setList(list);
    }
}
