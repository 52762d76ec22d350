/*
 * Binds each music row for EditorMusicFragment. It reads the fragment's path field to mark the
 * selected track and attaches a MusicClickListener that carries the row's item and holder.
 */
package com.alnovel.android.smoothcam.editor.fragment;

import android.view.View;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.editor.view.CircleImageView;

import java.util.List;

import utils.video.media.VideoInfo;

class MusicAdapter extends BaseQuickAdapter<VideoInfo, BaseViewHolder> {
    final EditorMusicFragment fragment;

    MusicAdapter(EditorMusicFragment fragment, int item_music, List<VideoInfo> datas) {
        super(item_music, datas);
        this.fragment = fragment;
    }

    // Exposes the adapter's protected log tag to the click listener.
    static String tag() {
        return TAG;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoInfo item) {
        int color = -1;
        // On the selected row the image goes into icon_music2, only that view is shown and the
        // name turns blue. Other rows use icon_music and white text (-1 is opaque white).
        if (fragment.path == item.picture) {
            Glide.with(fragment.getActivity()).load(item.pictureName).into((CircleImageView) helper.getView(R.id.icon_music2));
            helper.getView(R.id.icon_music).setVisibility(View.GONE);
            helper.getView(R.id.icon_music2).setVisibility(View.VISIBLE);
            color = android.graphics.Color.parseColor("#02B9FF");
        } else {
            Glide.with(fragment.getActivity()).load(item.pictureName).into((CircleImageView) helper.getView(R.id.icon_music));
            helper.getView(R.id.icon_music).setVisibility(View.VISIBLE);
            helper.getView(R.id.icon_music2).setVisibility(View.GONE);
        }
        helper.setTextColor(R.id.name, color);
        helper.setText(R.id.name, item.name);
        // Only icon_music gets the listener, and it is hidden on the selected row, so taps on that
        // row reach no listener set here.
        helper.getView(R.id.icon_music).setOnClickListener(new MusicClickListener(this, item, helper));
    }
}
