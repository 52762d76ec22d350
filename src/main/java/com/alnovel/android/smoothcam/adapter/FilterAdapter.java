/*
 * Shows filter choices, each an image with a label, in a RecyclerView and keeps a single
 * selection. Clicking an item clears isSelected on every bean, sets it on the clicked one and
 * stores the index in the static selectPosition. It then posts a BeautyEvent with 2 and the
 * position, and redraws the whole list. Binding paints the selected item with a framed background
 * and blue text. The orientation passed to the constructor sets the item width when holders are
 * created.
 */
package com.alnovel.android.smoothcam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.bean.FilterBean;
import com.alnovel.android.smoothcam.event.BeautyEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import utils.sys.DensityUtil;

public class FilterAdapter extends RecyclerView.Adapter {
    private static final String TAG = "FilterAdapter";
    private int orientation = LinearLayoutManager.HORIZONTAL;
    private ArrayList<FilterBean> filterBeans;
   /**
    * Static, so every instance shares the last clicked index and it can be read without the
    * adapter. Only the click handler writes it.
    */
   public static int selectPosition;

    public FilterAdapter(ArrayList<FilterBean> filterBeans, int orientation) {
        this.filterBeans = filterBeans;
        this.orientation = orientation;
    }

    @Override
    public int getItemCount() {
        return filterBeans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final FilterHolder filterHolder = (FilterHolder)holder;
        // The listener captures the bound position. Each click calls notifyDataSetChanged, which
        // rebinds every row, so the captured positions stay current.
        filterHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < filterBeans.size(); i++) {
                    if (position == i) {
                        filterBeans.get(i).isSelected = true;
                    } else {
                        filterBeans.get(i).isSelected = false;
                    }
                }
                selectPosition = position;
                EventBus.getDefault().post(new BeautyEvent(2,position));
                // A full refresh is needed because the previously selected row can be anywhere in
                // the list and must lose its highlight.
                notifyDataSetChanged();
            }
        });
        if (filterBeans.get(position).isSelected) {

            final Context context = filterHolder.itemView.getContext();
            filterHolder.ivImage.setBackground(context.getDrawable(R.drawable.bg_rect_0_5));
            filterHolder.tvText.setTextColor(context.getResources().getColor(R.color.blue_01B2F5));
        } else {
            // Both branches set the background and the text color because holders are recycled.
            // Without the else branch, a reused view would keep an earlier row's highlight.
            filterHolder.ivImage.setBackground(null);
            filterHolder.tvText.setTextColor(Color.WHITE);
        }

        filterHolder.ivImage.setImageResource(filterBeans.get(position).imageId);
        filterHolder.tvText.setText(filterBeans.get(position).textId);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //添加布局
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.camera_setting_filter_item, parent, false);
        //根据显示方向，修改布局参数
        switch (orientation) {
            case LinearLayoutManager.HORIZONTAL:
                Log.d(TAG, "onCreateViewHolder: HORIZONTAL");
                int w = DensityUtil.dp2px(parent.getContext(), 105);//控制滤镜的宽度
                // Replaces the inflated layout params, so in horizontal mode the item width is
                // fixed at 105 dp in pixels, whatever the item layout says.
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(lp);
                break;
            case LinearLayoutManager.VERTICAL:
                Log.d(TAG, "onCreateViewHolder: VERTICAL");
                // Vertical items span the parent's width. Any other orientation value leaves the
                // inflated params unchanged.
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
        }
        return new FilterHolder(v);
    }


    class FilterHolder extends RecyclerView.ViewHolder {
        public ImageView ivImage;
        public TextView tvText;

        public FilterHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = (ImageView)itemView.findViewById(R.id.iv_filter);
            tvText = (TextView)itemView.findViewById(R.id.tv_filter);
        }
    }
}
