/*
 * Handles a tap on a music row according to the row's adapter position at the time of the tap.
 * Position 0 opens VideoMusicActivity for a result, position 1 removes the music, and any other
 * position selects that built-in track.
 */
package com.alnovel.android.smoothcam.editor.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.alnovel.android.smoothcam.activity.VideoMusicActivity;

import utils.video.media.VideoInfo;

class MusicClickListener implements View.OnClickListener {
    final MusicAdapter adapter;
    final VideoInfo item;
    final BaseViewHolder baseViewHolder;

    MusicClickListener(MusicAdapter adapter, VideoInfo item, BaseViewHolder baseViewHolder) {
        this.adapter = adapter;
        this.item = item;
        this.baseViewHolder = baseViewHolder;
    }

    @Override
    public void onClick(View v) {
        Log.d(MusicAdapter.tag(), "onClick: " + item.path);
        if (baseViewHolder.getAdapterPosition() == 0) {
            Intent intent = new Intent(this.adapter.fragment.getActivity(), VideoMusicActivity.class);
            // Request code 0 matches REQUEST_CODE_PICK_AUDIO_MIX_FILE, so the result lands in
            // EditorMusicFragment.onActivityResult.
            this.adapter.fragment.startActivityForResult(intent, 0);
        } else if (baseViewHolder.getAdapterPosition() == 1) {
            this.adapter.fragment.activity.removeMusic();
        } else {
            // Storing the item's picture id in path and then rebinding moves the highlight to this
            // row.
            this.adapter.fragment.path = this.item.picture;

            this.adapter.fragment.activity.setRawMusic(this.item.picture, this.item.path);
            this.adapter.fragment.tvSeekbar.setText(String.valueOf(this.adapter.fragment.Volume));
            this.adapter.notifyDataSetChanged();
        }
    }
}
