/*
 * Shows camera mode entries through data binding. Either a non-photo set is loaded with setMyItems
 * or a photo set with setPhotoItems, and isPhotography records which one is loaded. Clicking an
 * entry with a non-empty name marks it as the only selected item, repaints the list and posts a
 * CameraModeEvent. The event carries the position and that flag.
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
import com.alnovel.android.smoothcam.databinding.CameraModeBinding;
import com.alnovel.android.smoothcam.event.CameraModeEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.ModeHolder> {
    private static final String TAG = "ModeAdapter";
    private List<MyItem> myItems;
    private Context mContext;
    /**
     * False until setPhotoItems runs. Items given to the constructor are therefore reported as
     * non-photo.
     */
    private boolean isPhotography;


    public ModeAdapter(Context context, List<MyItem> items) {
        mContext = context;
        myItems = items;
    }


    public class ModeHolder extends RecyclerView.ViewHolder {
        private CameraModeBinding binding;
        private View itemView;

        public ModeHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            this.itemView = itemView;
        }

        public void bind(final int position) {
            binding.setItem(myItems.get(position));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entries whose name is empty are not selectable: clicking them neither
                    // changes the selection nor posts an event.
                    if (myItems.get(position).getName().equals("")) return;
                    // The selection is updated before the event is posted, so subscribers called
                    // synchronously already see the new selected flag.
                    setSelect(position);
                    EventBus.getDefault().post(new CameraModeEvent(position, isPhotography));

                }
            });
        }
    }


    @Override
    public ModeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.camera_mode, parent, false);
        return new ModeHolder(view);
    }

    @Override
    public void onBindViewHolder(ModeHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return myItems.size();
    }

    public void setMyItems(List<MyItem> items) {
        myItems = items;
        isPhotography =false;
        notifyDataSetChanged();
    }

    public void setPhotoItems(List<MyItem> items) {
        myItems = items;
        isPhotography =true;
        notifyDataSetChanged();
    }

    public void setSelect(int position) {
        // Every flag is cleared first, so exactly one item stays selected. A position outside the
        // list throws only after the flags are cleared.
        for (MyItem item : myItems) {
            item.setSelected(false);
        }
        myItems.get(position).setSelected(true);
        notifyDataSetChanged();
    }
}
