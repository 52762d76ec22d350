/*
 * Lists the album's videos in a three-column grid of thumbnails and file names. A tap returns the
 * path at that position, taken from the same list the adapter shows, so the index always matches
 * the tapped cell.
 */
package com.alnovel.android.smoothcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a video of the app's album to add to the editor: a grid of the album's videos, newest
 * first; a tap returns RESULT_OK with the file's path in the extra "VideoPath". Back returns
 * RESULT_CANCELED.
 */
public class VideoChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_choose);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A copy, so the list the grid shows and the one the click reads are the same object.
        final List<String> videos = new ArrayList<>(CameraConstants.getVideos());
        // With no videos only the empty-state text is shown; the grid has no rows.
        findViewById(R.id.tv_empty).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = findViewById(R.id.rv_videos);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_video_choose, videos) {
            @Override
            protected void convert(BaseViewHolder holder, String path) {
                // Glide reads a frame from the video file to draw the thumbnail.
                Glide.with(VideoChooseActivity.this).load(new File(path)).into((ImageView) holder.getView(R.id.iv_thumb));
                holder.setText(R.id.tv_name, new File(path).getName());
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A result is set only here; leaving any other way sends the caller
                // RESULT_CANCELED.
                Intent data = new Intent();
                data.putExtra("VideoPath", videos.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
