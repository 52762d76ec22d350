/*
 * Plays a list of clips through a MediaPlayerWrapper onto this TextureView's surface and keeps the
 * picture at its own shape inside the view. The surface is created in onSurfaceTextureAvailable
 * and handed to the player, and it is released when the texture is destroyed or in onDestroy,
 * whichever comes first. changeVideo takes the frame size and rotation from the first clip. fit()
 * recomputes a scale transform whenever that size, the rotation or the view size changes. Filters
 * tint the whole view through a hardware layer whose paint carries VideoClipper's colour matrix.
 * Player events go to one optional outside callback.
 */
package utils.video.widget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import utils.video.gpufilter.helper.MagicFilterType;
import utils.video.media.MediaPlayerWrapper;
import utils.video.media.VideoInfo;
import utils.video.mediacodec.VideoClipper;

/**
 * The video editor's preview: plays its clips one after another (MediaPlayerWrapper) on this
 * view, the picture fitted inside the view as shown after the drawer rotation, and tinted with
 * the chosen filter's colour matrix (the one the export applies). Times are milliseconds of the
 * whole list of clips.
 */
public class VideoPreviewView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "VideoPreviewView";
    /**
     * Created once with the view; the constructor attaches its relay callback, which stays for the
     * view's whole life.
     */
    private final MediaPlayerWrapper player = new MediaPlayerWrapper();
    /**
     * Wraps the current SurfaceTexture; null before the texture is available and after it is
     * destroyed or onDestroy runs.
     */
    private Surface surface;
    /**
     * Frame size and rotation that drive fit(); they stay zero, so fit() does nothing, until
     * changeVideo receives a non-empty list.
     */
    private int videoWidth;
    private int videoHeight;
    private int rotation;
    /**
     * Outside listener; it may be null or be replaced at any time, because each relayed event
     * reads it only when the event arrives.
     */
    private MediaPlayerWrapper.IMediaCallback callback;

    public VideoPreviewView(Context context) {
        this(context, null);
    }

    public VideoPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        // A fixed relay means setIMediaCallback works whether it is called before or after clips
        // are set, and an event with no listener set is simply dropped.
        player.setCallback(new MediaPlayerWrapper.IMediaCallback() {
            @Override
            public void onVideoPrepare() {
                if (callback != null) callback.onVideoPrepare();
            }

            @Override
            public void onVideoStart() {
                if (callback != null) callback.onVideoStart();
            }

            @Override
            public void onVideoSizeChange(int width, int height) {
                if (callback != null) callback.onVideoSizeChange(width, height);
            }

            @Override
            public void onVideoPause() {
                if (callback != null) callback.onVideoPause();
            }

            @Override
            public void onVideoChanged(VideoInfo info) {
                if (callback != null) callback.onVideoChanged(info);
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) callback.onCompletion(mp);
            }
        });
    }

    public void setVideoPath(VideoInfo info) {
        changeVideo(Collections.singletonList(info));
    }

    /** Plays these clips from now on, from the start; the frame follows the first clip. */
    public void changeVideo(List<VideoInfo> clips) {
        // The player gets its own copy, so later changes the caller makes to clips do not change
        // what is queued.
        List<VideoInfo> list = new ArrayList<>(clips);
        try {
            player.setDataSource(list);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "changeVideo", e);
        }
        // An empty list keeps the previous size and rotation.
        if (!list.isEmpty()) {
            videoWidth = list.get(0).width;
            videoHeight = list.get(0).height;
            rotation = list.get(0).rotation;
        }
        fit();
    }

    public void setIMediaCallback(MediaPlayerWrapper.IMediaCallback callback) {
        this.callback = callback;
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(int ms) {
        player.seekTo(ms);
    }

    /** Length of all clips together. */
    public int getVideoDuration() {
        return player.getDuration();
    }

    /** Play position in the whole list. */
    public int getCurrentDuration() {
        return player.getCurrentPosition();
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    /** Shows the picture through the filter (NONE: as shot). */
    public void setFilter(MagicFilterType type) {
        // NONE removes the layer instead of applying an identity matrix, so the unfiltered view
        // draws without an offscreen layer.
        if (type == null || type == MagicFilterType.NONE) {
            setLayerType(LAYER_TYPE_NONE, null);
            return;
        }
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(VideoClipper.colorMatrix(type)));
        // The paint's colour filter is applied when the hardware layer is composited, so every
        // video frame drawn in the view is tinted, with the same matrix the export uses.
        setLayerType(LAYER_TYPE_HARDWARE, paint);
    }

    /** The clip's rotation (degrees): at 90 or 270 its width and height swap on screen. */
    public void setDrawerRotation(int rotation) {
        // This rotation stays only until the next changeVideo, which takes the first clip's
        // rotation again.
        this.rotation = rotation;
        fit();
    }

    public void onDestroy() {
        // The player is released before the surface, so it no longer holds that surface when the
        // surface goes; surface is set to null so onSurfaceTextureDestroyed does not release it a
        // second time.
        player.release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Scales the picture (which the view would stretch over itself) back to its own shape. */
    private void fit() {
        int w = getWidth();
        int h = getHeight();
        // Skips the fit until the view is laid out and a clip size is known, which also avoids
        // dividing by zero below.
        if (w == 0 || h == 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // True for 90 and 270, and also for -90, since the remainder is then -90 and not 0.
        boolean turned = rotation % 180 != 0;
        float aspect = turned ? (float) videoHeight / videoWidth : (float) videoWidth / videoHeight;
        float sx = 1f;
        float sy = 1f;
        // Example: a view of 1080x1920 (ratio 0.5625) and an unturned 1920x1080 clip (aspect
        // 1.778) take the else branch, so sy = 1080 / 1.778 / 1920 ≈ 0.316 and the picture is
        // about 607 px high. With rotation 90 the aspect is 0.5625, which is not greater, so sy =
        // 1.0 and the picture fills the view.
        if ((float) w / h > aspect) {
            sx = h * aspect / w;
        } else {
            sy = w / aspect / h;
        }
        Matrix matrix = new Matrix();
        // Scaling about the centre splits the empty space evenly on both sides. The matrix only
        // scales; the rotation only decides which aspect is fitted.
        matrix.setScale(sx, sy, w / 2f, h / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
        // A new Surface is made for each texture, and the player draws its frames into it.
        surface = new Surface(texture);
        player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
        // The texture size follows the view, so the fit is redone here as well as in
        // onSizeChanged.
        fit();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
        // The player is detached first, so it is not left drawing into the surface released next.
        player.setSurface(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
    }
}
