/*
 * ExoPlayer helpers of the vlog screens: play a file cropped into a TextureVideoView, a raw clip
 * into a TextureView, or a raw track as sound only. Each call replaces what the player played
 * before. A player has one video-size listener at a time (setVideoListener), as the 2.11 API's
 * SimpleExoPlayer.setVideoListener had; ExoPlayer 2.14 only adds and removes listeners.
 */
package com.alnovel.android.smoothcam.vlog.exoplayer;

import android.net.Uri;
import android.view.TextureView;

import com.alnovel.android.smoothcam.vlog.widget.TextureVideoView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public class PlayUtil {
    private static final Map<SimpleExoPlayer, VideoListener> VIDEO_LISTENERS = new WeakHashMap<>();

    /**
     * Plays a video file into view; when the video's size is known the view crops it to fill
     * (setWH), which also tells the view's size listener.
     */
    public static void playVideoCrop(SimpleExoPlayer player, final TextureVideoView view, DataSource.Factory factory,
                                     int repeatMode, String path, boolean play) {
        player.setVideoTextureView(view);
        setVideoListener(player, new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                view.setWH(width, height);
            }
        });
        prepare(player, factory, Uri.fromFile(new File(path)), repeatMode, play);
    }

    /** Plays a raw clip into view; a TextureVideoView gets the clip's size (setWH). */
    public static void playVideo(SimpleExoPlayer player, final TextureView view, DataSource.Factory factory,
                                 int repeatMode, int rawId, boolean play) {
        player.setVideoTextureView(view);
        setVideoListener(player, new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                if (view instanceof TextureVideoView) {
                    ((TextureVideoView) view).setWH(width, height);
                }
            }
        });
        prepare(player, factory, RawResourceDataSource.buildRawResourceUri(rawId), repeatMode, play);
    }

    /** Plays a raw track with no picture (background music). */
    public static void playAudio(SimpleExoPlayer player, DataSource.Factory factory, int repeatMode, int rawId,
                                 boolean play) {
        player.clearVideoSurface();
        setVideoListener(player, null);
        prepare(player, factory, RawResourceDataSource.buildRawResourceUri(rawId), repeatMode, play);
    }

    /** Replaces the video listener set by an earlier call for this player; null just removes it. */
    public static void setVideoListener(SimpleExoPlayer player, VideoListener listener) {
        VideoListener old;
        synchronized (VIDEO_LISTENERS) {
            old = listener == null ? VIDEO_LISTENERS.remove(player) : VIDEO_LISTENERS.put(player, listener);
        }
        if (old != null) {
            player.removeVideoListener(old);
        }
        if (listener != null) {
            player.addVideoListener(listener);
        }
    }

    private static void prepare(SimpleExoPlayer player, DataSource.Factory factory, Uri uri, int repeatMode,
                                boolean play) {
        MediaSource source = new ProgressiveMediaSource.Factory(factory).createMediaSource(uri);
        player.setRepeatMode(repeatMode);
        player.prepare(source);
        player.setPlayWhenReady(play);
    }
}
