/*
 * Picks parallel icon and name arrays by type and serves them to a ListView, inflating
 * item_mode_new rows and reusing recycled ones. Only TYPE_REMOTE has entries; every other type
 * gives an empty list.
 */
package com.alnovel.android.smoothcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnovel.android.smoothcam.R;

/**
 * The list of capture modes, icon and name per row. Type TYPE_REMOTE lists the modes of the Wi-Fi
 * remote screen, position + 1 being the mode number: photo, video, time-lapse, moving time-lapse.
 */
public class ModeNewAdapter extends BaseAdapter {
    public static final int TYPE_REMOTE = 2;

    /**
     * Parallel to REMOTE_NAMES: the same index is the same mode.
     */
    private static final int[] REMOTE_ICONS = {R.drawable.icon_xiangji, R.drawable.icon_shexiang,
            R.drawable.icon_yanshipaizhao, R.drawable.icon_mandongzuo};
    private static final int[] REMOTE_NAMES = {R.string.remote_mode_photo, R.string.remote_mode_video,
            R.string.remote_mode_time_lapse, R.string.remote_mode_moving_time_lapse};

    private final Context context;
    private final int[] icons;
    private final int[] names;

    public ModeNewAdapter(Context context, int type) {
        this.context = context;
        if (type == TYPE_REMOTE) {
            icons = REMOTE_ICONS;
            names = REMOTE_NAMES;
        } else {
            // Any other type gets empty arrays, so getCount is 0 and no row is drawn.
            icons = new int[0];
            names = new int[0];
        }
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the mode's translated name, not its resource id.
        return context.getString(names[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when there is one; both views are reset for every position, so no
        // old content stays.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_mode_new, parent, false);
        ((ImageView) view.findViewById(R.id.iv_mode_icon)).setImageResource(icons[position]);
        ((TextView) view.findViewById(R.id.tv_mode_name)).setText(names[position]);
        return view;
    }
}
