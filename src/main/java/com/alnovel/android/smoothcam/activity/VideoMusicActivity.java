/*
 * Lists music tracks from VideoUtils.getmusic, previews a tapped track on a looping MediaPlayer
 * and returns the chosen path. musicPath is the one selection that row binding, the tap handler
 * and the confirm button all share. The player is rebuilt for each new selection and released in
 * onPause. Confirming returns musicPath under the MusicPath extra.
 */
package com.alnovel.android.smoothcam.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.editor.utils.VideoUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import utils.video.media.VideoInfo;

public class VideoMusicActivity extends BaseActivity {
    /**
     * Holds at most one player; null before any selection and after onPause releases it.
     */
    private MediaPlayer musicPlayer;
    private String musicPath = "";

    /**
     * Releases any earlier player, then prepares musicPath synchronously and starts it looping;
     * any exception from these steps is caught and ignored.
     */
    private void setMusicPath() {
        try {
            if (musicPlayer != null) {
                musicPlayer.pause();
                musicPlayer.stop();
                musicPlayer.release();
                musicPlayer = null;
            }
            musicPlayer = new MediaPlayer();
            musicPlayer.setDataSource(musicPath);
            musicPlayer.prepare();
            musicPlayer.setLooping(true);
            musicPlayer.start();
        } catch (Exception e) {
        }
    }

    private void setRecycler() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        List<VideoInfo> videoInfos = VideoUtils.getmusic(this);
        BaseQuickAdapter adapter = new BaseQuickAdapter<VideoInfo, BaseViewHolder>(R.layout.item_music_choose, videoInfos) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, final VideoInfo videoInfo) {
                baseViewHolder.setText(R.id.tv_name, videoInfo.name);
                baseViewHolder.setText(R.id.tv_duration, VideoUtils.parseTime(videoInfo.duration));
                baseViewHolder.setText(R.id.tv_singer, videoInfo.singer);
                AVLoadingIndicatorView avLoadingIndicatorView = baseViewHolder.getView(R.id.avload);
                avLoadingIndicatorView.show();
                // The loading indicator is visible only on the selected track's row.
                avLoadingIndicatorView.setVisibility(videoInfo.path.equals(musicPath) ? View.VISIBLE : View.GONE);
                baseViewHolder.getView(R.id.iv_picture).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the selected row toggles play and pause; tapping another row
                        // selects it, restarts the player on that track and rebinds the rows so
                        // the indicator moves.
                        if (videoInfo.path.equals(musicPath)) {
                            // The player is released in onPause; recreate it for the selected track
                            if (musicPlayer == null) {
                                setMusicPath();
                            } else if (musicPlayer.isPlaying()) {
                                musicPlayer.pause();
                            } else {
                                musicPlayer.start();
                            }
                        } else {
                            musicPath = videoInfo.path;
                            setMusicPath();
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_music_choose);
        setRecycler();
        ((ImageView) findViewById(R.id.image_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((ImageView) findViewById(R.id.iv_sure)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the current selection, which is the empty string if no track was tapped.
                Intent intent = new Intent();
                intent.putExtra("MusicPath", musicPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player so no audio continues after leaving the screen; the next tap on the
        // selected row recreates it.
        if (musicPlayer != null) {
            musicPlayer.pause();
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }
}
