/*
 * Shows a data-bound list of camera mode items and keeps one of them selected. Clicking a row
 * posts a CameraItemEvent with its position, marks that item as the only selected one and rebinds
 * all rows. setMyItems swaps in a new list and redraws.
 */
package com.alnovel.android.smoothcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.bean.MyItem;
import com.alnovel.android.smoothcam.databinding.ItemModeBinding;
import com.alnovel.android.smoothcam.event.CameraItemEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ModeItemAdapter extends RecyclerView.Adapter<ModeItemAdapter.ModeItemHolder> {
    private List<MyItem> myItems;
    private Context mContext;
    public ModeItemAdapter(Context context,List<MyItem> items){
        mContext=context;
        myItems=items;
    }


    public class ModeItemHolder extends RecyclerView.ViewHolder{
        private ItemModeBinding binding;
        private  View itemView;
        public ModeItemHolder(View itemView) {
            super(itemView);
            binding= DataBindingUtil.bind(itemView);
            this.itemView=itemView;
        }
        /**
         * Binds the item at the adapter position and captures that position for the click handler.
         * Every notifyDataSetChanged rebinds the rows, which keeps the captured value current.
         */
        public void bind(final int position){
            binding.setItem(myItems.get(position));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The event is posted before setSelect runs, so subscribers called
                    // synchronously still see the previous selection.
                    EventBus.getDefault().post(new CameraItemEvent(position));
                    setSelect(position);
                }
            });
        }
    }

    @Override
    public ModeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_mode,parent,false);
        return new ModeItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ModeItemHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return myItems.size();
    }

    public void setMyItems(List<MyItem> items){
        myItems=items;
        notifyDataSetChanged();
    }
    public void setSelect(int position){
        // All flags are cleared before one is set, so after every click the list holds a single
        // selected item.
        for (MyItem item:myItems){
            item.setSelected(false);
        }
        myItems.get(position).setSelected(true);
        notifyDataSetChanged();
    }
}
