/*
 * Page 2 of the vlog screen in portrait: one card (DetailedVlogView) per mode with the texture
 * view the fragment plays the clip in, the clip's first frame beneath it, the clip's length and
 * the mode's name and description. The fast-transition card shows the horizontal / vertical
 * transition choice in place of its name; it has its own view type, so its holder is never
 * reused for another mode.
 */
package com.alnovel.android.smoothcam.vlog.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.vlog.bean.VlogPreviewBean;
import com.alnovel.android.smoothcam.vlog.widget.DetailedVlogView;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;

public class DetailedPreviewAdapter extends RecyclerView.Adapter<DetailedPreviewAdapter.Holder> {
    static final int TYPE_MODE = 0;
    static final int TYPE_TRANSITION = 1;
    private final ArrayList<VlogPreviewBean> list;

    /** The clips are played by the fragment's own player; the factory is not used by the cards. */
    public DetailedPreviewAdapter(ArrayList<VlogPreviewBean> list, DataSource.Factory factory) {
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).videoRawId == R.raw.fasttransition ? TYPE_TRANSITION : TYPE_MODE;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vlog_detailed_preview, parent, false));
        if (viewType == TYPE_TRANSITION) {
            holder.card.showTransitionGroup();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VlogPreviewBean bean = list.get(position);
        DetailedVlogView card = holder.card;
        card.findViewById(R.id.textureView).setVisibility(View.INVISIBLE);
        card.setTitle(bean.titleRes);
        if (bean.hintRes != -1) {
            card.setDescription(bean.hintRes);
        }
        if (getItemViewType(position) == TYPE_TRANSITION) {
            card.initTransition();
        }
        if (bean.videoRawId != -1) {
            card.setThumb(PreviewClips.thumb(card.getContext(), bean.videoRawId));
            card.setTvTime(PreviewClips.time(card.getContext(), bean.videoRawId));
        }
        card.setMaskVisibility(bean.isLive ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final DetailedVlogView card;

        Holder(@NonNull View itemView) {
            super(itemView);
            card = (DetailedVlogView) itemView;
        }
    }
}
