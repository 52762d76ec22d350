/*
 * Shows Bluetooth devices as RecyclerView rows, one per BluetoothListBean, each with a device
 * icon, a name and a signal-strength icon. The caller supplies the list in the constructor or
 * through setBeans. It may also register an AdapterView-style click listener, which
 * onBindViewHolder attaches to each row as the row is bound.
 */
package com.alnovel.android.smoothcam.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.bean.BluetoothListBean;

import java.util.ArrayList;

public class BluetoothListAdapter extends RecyclerView.Adapter<BluetoothListAdapter.ViewHolder> {
    private static final String TAG = "BluetoothListAdapter";
    /**
     * Held by reference, not copied; it may be null, which getItemCount reports as zero rows.
     */
    private ArrayList<BluetoothListBean> beans;
    /**
     * Read at bind time, so it must be set before rows are bound for those rows to become
     * clickable.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public BluetoothListAdapter(ArrayList<BluetoothListBean> beans) {
        this.beans = beans;
    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        BluetoothListBean bean = beans.get(position);
        // The latest device gets the connected icon and a visible separator line. It shows its
        // stored name when one is set and falls back to the device's own name otherwise.
        if (bean.isLatest) {
            holder.ivGimbal.setImageResource(R.mipmap.icon_device_connected);
            holder.line.setVisibility(View.VISIBLE);
            holder.tvName.setText(bean.name == null ? bean.device.getName() : bean.name);
        } else {
            holder.ivGimbal.setImageResource(R.mipmap.icon_device);
            holder.line.setVisibility(View.GONE);
            holder.tvName.setText(bean.device.getName());
        }

        // Zero maps to the empty-signal icon; otherwise each 10 dBm band above -90 adds a bar. For
        // example, -65 fails > -60 but passes > -70 and shows signal3, while -95 falls through to
        // signal0.
        if (bean.rssi == 0) {
            holder.ivRssi.setImageResource(R.mipmap.icon_device_signal0);
        } else if (bean.rssi > -50) {
            holder.ivRssi.setImageResource(R.mipmap.icon_device_signal5);
        } else if (bean.rssi > -60) {
            holder.ivRssi.setImageResource(R.mipmap.icon_device_signal4);
        } else if (bean.rssi > -70) {
            holder.ivRssi.setImageResource(R.mipmap.icon_device_signal3);
        } else if (bean.rssi > -80) {
            holder.ivRssi.setImageResource(R.mipmap.icon_device_signal2);
        } else if (bean.rssi > -90) {
            holder.ivRssi.setImageResource(R.mipmap.icon_device_signal1);
        } else {
            holder.ivRssi.setImageResource(R.mipmap.icon_device_signal0);
        }

        if (itemClickListener != null) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes null as the parent view and the bound position as both the position
                    // and the id.
                    itemClickListener.onItemClick(null, holder.itemView, position, position);
                }
            });

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bluetooth_list, parent, false));
    }

    public void setBeans(ArrayList<BluetoothListBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivGimbal;
        public TextView tvName;
        public ImageView ivRssi;
        public View line;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivGimbal = (ImageView) itemView.findViewById(R.id.iv_gimbal);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            // The signal icon lives in the view whose id is iv_connect_status.
            ivRssi = (ImageView) itemView.findViewById(R.id.iv_connect_status);
            line = itemView.findViewById(R.id.line);
        }
    }
}
