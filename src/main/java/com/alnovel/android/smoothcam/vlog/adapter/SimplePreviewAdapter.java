/*
 * Page 1 of the vlog screen: the grid of modes. Each card (SimpleVlogView, id svv) holds the
 * texture view the fragment plays the mode's clip in, the mode's name and the clip's length. A
 * live card has its mask off; the placeholder after the last mode keeps its mask on, so the
 * fragment's play sequence goes back to the first card there. A tap on a card tells the listener
 * its position.
 */
package com.alnovel.android.smoothcam.vlog.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.vlog.bean.VlogPreviewBean;
import com.alnovel.android.smoothcam.vlog.widget.SimpleVlogView;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;

public class SimplePreviewAdapter extends RecyclerView.Adapter<SimplePreviewAdapter.Holder> {
    private final ArrayList<VlogPreviewBean> list;
    private SimpleItemClickListener itemClickListener;

    /**
     * The clips are played by the fragment's own player, so the data source factory is not used
     * by the cards themselves.
     */
    public SimplePreviewAdapter(ArrayList<VlogPreviewBean> list, DataSource.Factory factory) {
        this.list = list;
    }

    public void setItemClickListener(SimpleItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vlog_simple_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        VlogPreviewBean bean = list.get(position);
        SimpleVlogView svv = holder.svv;
        svv.findViewById(R.id.textureView).setVisibility(View.INVISIBLE);
        if (bean.isPlaceholder()) {
            svv.setTitle(R.string.vlogpart_empty);
            svv.setTvTime("");
            svv.setClickVisibility(View.GONE);
            svv.setMaskVisibility(View.VISIBLE);
        } else {
            svv.setTitle(bean.titleRes);
            svv.setTvTime(bean.videoRawId == -1 ? "" : PreviewClips.time(svv.getContext(), bean.videoRawId));
            svv.setClickVisibility(bean.isLive ? View.VISIBLE : View.GONE);
            svv.setMaskVisibility(bean.isLive ? View.GONE : View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onSimpleItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final SimpleVlogView svv;

        Holder(@NonNull View itemView) {
            super(itemView);
            svv = itemView.findViewById(R.id.svv);
        }
    }

    public interface SimpleItemClickListener {
        void onSimpleItemClick(int position);
    }
}
