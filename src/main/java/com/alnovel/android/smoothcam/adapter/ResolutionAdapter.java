/*
 * Wraps the camera engine's supported video sizes for a ListView and marks the one row whose index
 * equals checkedIndex. Positions are indexes into that same engine list, so a caller can use a
 * clicked position directly.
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
import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * The video sizes the open camera supports (CameraEngine's list, the one ResolutionActivity
 * indexes), one row each as "WxH 30fps", the checked row marked.
 */
public class ResolutionAdapter extends BaseAdapter {
    private final Context context;
    private final List<Size> sizes;
    /**
     * Starts at 0, so the first row is marked until setCheckedIndex is called.
     */
    private int checkedIndex;

    public ResolutionAdapter(Context context) {
        this.context = context;
        List<Size> supported = CameraEngine.getSupportedVidSizes();
        // With no list from the engine the adapter is empty and shows no rows.
        this.sizes = supported != null ? supported : new ArrayList<>();
    }

    /**
     * Only stores the index; the list shows the new mark once the caller refreshes it.
     */
    public void setCheckedIndex(int checkedIndex) {
        this.checkedIndex = checkedIndex;
    }

    @Override
    public int getCount() {
        return sizes.size();
    }

    @Override
    public Object getItem(int position) {
        return sizes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_resolution, parent, false);
        Size size = sizes.get(position);
        ((TextView) view.findViewById(R.id.tv_reso)).setText(size.getWidth() + "x" + size.getHeight() + " 30fps");
        ((ImageView) view.findViewById(R.id.iv_checked)).setVisibility(position == checkedIndex ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
