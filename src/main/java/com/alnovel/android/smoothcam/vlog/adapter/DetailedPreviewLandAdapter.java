/*
 * Page 2 of the vlog screen in landscape: the cards of DetailedPreviewAdapter as
 * DetailedLandVlogView, each with its own start button, which tells the listener to start the
 * mode in the middle of the carousel.
 */
package com.alnovel.android.smoothcam.vlog.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.vlog.bean.VlogPreviewBean;
import com.alnovel.android.smoothcam.vlog.widget.DetailedLandVlogView;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;

/**
 * The landscape version of the page-2 card list: the same binding as the portrait adapter, with
 * the view-type constants of DetailedPreviewAdapter and a start listener on every card.
 */
public class DetailedPreviewLandAdapter extends RecyclerView.Adapter<DetailedPreviewLandAdapter.Holder> {
    private final ArrayList<VlogPreviewBean> list;
    private final DetailedLandVlogView.StartClickListener startClickListener;

    /** The clips are played by the fragment's own player; the factory is not used by the cards. */
    public DetailedPreviewLandAdapter(ArrayList<VlogPreviewBean> list, DataSource.Factory factory,
                                      DetailedLandVlogView.StartClickListener startClickListener) {
        // The data source factory is not kept.
        this.list = list;
        this.startClickListener = startClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The fast-transition clip is recognised by its raw id and gets its own view type.
        return list.get(position).videoRawId == R.raw.fasttransition
                ? DetailedPreviewAdapter.TYPE_TRANSITION : DetailedPreviewAdapter.TYPE_MODE;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vlog_detailed_land, parent, false));
        // The transition group is shown once at creation, since holders of this type are only
        // reused for this type.
        if (viewType == DetailedPreviewAdapter.TYPE_TRANSITION) {
            holder.card.showTransitionGroup();
        }
        // Every card gets the same listener when created, not on each bind.
        holder.card.setStartClickListener(startClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VlogPreviewBean bean = list.get(position);
        DetailedLandVlogView card = holder.card;
        // Hidden on every bind, so a recycled card starts with its texture view off and the still
        // beneath shows.
        card.findViewById(R.id.textureView).setVisibility(View.INVISIBLE);
        card.setTitle(bean.titleRes);
        // A hintRes of -1 means no description, so setDescription is skipped.
        if (bean.hintRes != -1) {
            card.setDescription(bean.hintRes);
        }
        if (getItemViewType(position) == DetailedPreviewAdapter.TYPE_TRANSITION) {
            card.initTransition();
        }
        // A videoRawId of -1 skips the still and the length; PreviewClips reads each clip once and
        // keeps the result.
        if (bean.videoRawId != -1) {
            card.setThumb(PreviewClips.thumb(card.getContext(), bean.videoRawId));
            card.setTvTime(PreviewClips.time(card.getContext(), bean.videoRawId));
        }
        // A live card has its mask off, and a card that is not live keeps it.
        card.setMaskVisibility(bean.isLive ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The item's root view is itself the card, so the holder casts it directly.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final DetailedLandVlogView card;

        Holder(@NonNull View itemView) {
            super(itemView);
            card = (DetailedLandVlogView) itemView;
        }
    }
}
