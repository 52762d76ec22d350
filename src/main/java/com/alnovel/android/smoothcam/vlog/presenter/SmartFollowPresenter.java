/*
 * Smart follow (vlog mode): five photos, each taken once the gimbal holds a face in the middle of
 * the picture, then played as a short video with push transitions (TransitionVideoRender) and,
 * on save, encoded to an MP4 in the album.
 *
 * For each photo the presenter takes the face results of the tracker (ObjectTrackingManager face
 * tracking) and hands every face to the view, which passes it on to be drawn and followed by the
 * gimbal. When the face's centre has stayed in the middle third of the picture for STEADY_MS, it
 * stops listening and asks the view to shoot (countdown, flash, photo). A lost face is reported
 * to the view once per loss. The photo's path comes back through previewAfterShoot.
 */
package com.alnovel.android.smoothcam.vlog.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.alnovel.android.smoothcam.vlog.presenter.iview.ISmartFollowView;
import com.alnovel.objecttracking.ObjectTracking;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;
import com.ixnono.magicfilter.transition.TransitionVideoRender;
import com.ixnono.magicfilter.widget.MagicCameraView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartFollowPresenter implements ObjectTrackingManager.TrackingDataAvilable {
    private static final String TAG = "SmartFollowPresenter";
    /** Photos of one take: the five slots of the fragment's progress bar. */
    public static final int PICTURE_COUNT = 5;
    /** How long a face must stay in the middle before the shot. */
    static final long STEADY_MS = 1500;
    /** Torch blink of each countdown second. */
    static final long FLASH_MS = 150;
    private static final int FRAME_RATE = 25;
    private static final int BIT_RATE = 4_000_000;

    private final Context context;
    private final ISmartFollowView view;
    private int rotation;
    private final String[] paths = new String[PICTURE_COUNT];
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService encoder = Executors.newSingleThreadExecutor();

    private volatile boolean tracking;
    /** When the face came into the middle; -1 while it isn't there. */
    private long steadySince = -1;
    private boolean faceLost;
    private TransitionVideoRender render;

    public SmartFollowPresenter(Context context, ISmartFollowView view, int rotation) {
        this.context = context;
        this.view = view;
        this.rotation = rotation;
    }

    /** Starts looking for a face for the current photo. */
    public void startTrackFaceShoot() {
        steadySince = -1;
        faceLost = false;
        tracking = true;
        ObjectTrackingManager manager = ObjectTrackingManager.getManager();
        manager.setDataAvilableInterface(this);
        manager.setEnableFaceTracking(true);
        MagicCameraView.enableFaceDetect = true;
        view.startTrackFace();
    }

    @Override
    public void available(ObjectTracking.TrackingRect rect, int id) {
        if (!tracking || id != ObjectTrackingManager.ID_FACE) {
            return;
        }
        if (rect == null || rect.width <= 0 || rect.hight <= 0) {
            steadySince = -1;
            if (!faceLost) {
                faceLost = true;
                view.noFoundFace();
            }
            return;
        }
        faceLost = false;
        view.availableFaceTrack(rect);
        if (!isInMiddle(rect, ObjectTrackingManager.getManager().getWidth(), ObjectTrackingManager.getManager().getHeight())) {
            steadySince = -1;
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (steadySince < 0) {
            steadySince = now;
        } else if (now - steadySince >= STEADY_MS) {
            tracking = false;
            view.startShoot();
        }
    }

    /** The face's centre lies in the middle third of a frame frameWidth x frameHeight. */
    static boolean isInMiddle(ObjectTracking.TrackingRect rect, int frameWidth, int frameHeight) {
        int cx = rect.x + rect.width / 2;
        int cy = rect.y + rect.hight / 2;
        return cx * 3 >= frameWidth && cx * 3 <= frameWidth * 2 && cy * 3 >= frameHeight && cy * 3 <= frameHeight * 2;
    }

    /** A photo was taken for slot idx: keep it and show it. */
    public void previewAfterShoot(int idx, String path) {
        if (idx < 0 || idx >= PICTURE_COUNT) {
            return;
        }
        paths[idx] = path;
        view.previewAfterShoot(path, idx);
    }

    /** Takes slot idx again (the fragment has already dropped its file). */
    public void reShoot(int idx) {
        if (idx >= 0 && idx < PICTURE_COUNT) {
            paths[idx] = null;
        }
        startTrackFaceShoot();
    }

    /** On to the next slot. */
    public void shootNext() {
        view.shootNext();
        startTrackFaceShoot();
    }

    /** All photos are taken: play them as a video. */
    public void shootAfterPreview() {
        List<String> pictures = takenPictures();
        if (pictures.isEmpty()) {
            view.compositionFailed();
            return;
        }
        if (render != null) {
            render.pause();
        }
        render = new TransitionVideoRender(pictures, videoWidth(), videoHeight());
        render.setOnPlayListener(new TransitionVideoRender.OnPlayListener() {
            @Override
            public void onPlayCompleted() {
                view.renderPlayCompleted();
            }
        });
        render.play();
        view.startPreviewAfterShoot(render);
    }

    public boolean isPlayingVideo() {
        return render != null && render.isPlaying();
    }

    public void changePlayState() {
        if (render == null) {
            return;
        }
        if (render.isPlaying()) {
            render.pause();
        } else {
            render.play();
        }
    }

    /** Encodes the played video into the album; the photos were only its material and go. */
    public void saveVideo() {
        final TransitionVideoRender toSave = render;
        if (toSave == null) {
            view.compositionFailed();
            return;
        }
        toSave.pause();
        view.startEncoderVideo();
        final List<String> pictures = takenPictures();
        encoder.execute(new Runnable() {
            @Override
            public void run() {
                final File out = newVideoFile();
                boolean ok = false;
                try {
                    ok = out != null && encode(toSave, out);
                } catch (Exception e) {
                    Log.e(TAG, "encoding failed", e);
                }
                if (!ok) {
                    if (out != null) {
                        out.delete();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.compositionFailed();
                        }
                    });
                    return;
                }
                Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scan.setData(Uri.fromFile(out));
                context.getApplicationContext().sendBroadcast(scan);
                deleteFiles(pictures);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        clearTake();
                        view.makeVideoCompleted();
                    }
                });
            }
        });
    }

    /** Leaving without saving: the take's photos go. */
    public void unSaveCurVideo() {
        deleteFiles(takenPictures());
        clearTake();
    }

    /** Smart follow ends: no more face results are taken, the take is forgotten. */
    public void resetSmartFollowMode() {
        tracking = false;
        steadySince = -1;
        ObjectTrackingManager.getManager().setEnableFaceTracking(false);
        MagicCameraView.enableFaceDetect = false;
        clearTake();
    }

    /** Blinks the torch once (countdown second); the flash setting is put back after it. */
    public void startFlashLight() {
        final int flash = CameraEngine.getmFlash();
        CameraEngine.setFlash(3);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CameraEngine.setFlash(flash);
            }
        }, FLASH_MS);
    }

    public void orientationChanged(int rotation) {
        this.rotation = rotation;
    }

    public void onDestroy() {
        resetSmartFollowMode();
        handler.removeCallbacksAndMessages(null);
        encoder.shutdown();
    }

    private void clearTake() {
        for (int i = 0; i < PICTURE_COUNT; i++) {
            paths[i] = null;
        }
        if (render != null) {
            render.pause();
        }
    }

    private List<String> takenPictures() {
        List<String> list = new ArrayList<>();
        for (String p : paths) {
            if (p != null) {
                list.add(p);
            }
        }
        return list;
    }

    private static void deleteFiles(List<String> files) {
        for (String f : files) {
            new File(f).delete();
        }
    }

    /** 720p, upright for the phone's rotation (landscape at 90). */
    private int videoWidth() {
        return rotation == 90 ? 1280 : 720;
    }

    private int videoHeight() {
        return rotation == 90 ? 720 : 1280;
    }

    private static File newVideoFile() {
        String dir = TextureMovieEncoder.default_path;
        if (dir == null) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        String name = "SMART_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".mp4";
        return new File(folder, name);
    }

    /** H.264 in MP4, FRAME_RATE frames a second, of render's timeline. */
    private static boolean encode(TransitionVideoRender render, File out) throws IOException {
        Bitmap first = render.getFrameAt(0);
        int w = first.getWidth(), h = first.getHeight();
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaMuxer muxer = null;
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int frames = (int) Math.max(1, render.getDuration() * FRAME_RATE / 1000);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int[] track = {-1};
            int frame = 0;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10_000);
                    if (in >= 0) {
                        long ptsUs = frame * 1_000_000L / FRAME_RATE;
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        byte[] nv12 = toNv12(render.getFrameAt(frame * 1000L / FRAME_RATE), w, h);
                        buffer.clear();
                        buffer.put(nv12);
                        frame++;
                        inputDone = frame >= frames;
                        codec.queueInputBuffer(in, 0, nv12.length, ptsUs,
                                inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                }
                if (drain(codec, muxer, info, track)) {
                    break;
                }
            }
            return track[0] >= 0;
        } finally {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "codec not started");
            }
            codec.release();
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "muxer not started");
                }
                muxer.release();
            }
        }
    }

    /** Moves the encoder's output into the muxer; true at the end of the stream. */
    private static boolean drain(MediaCodec codec, MediaMuxer muxer, MediaCodec.BufferInfo info, int[] track) {
        while (true) {
            int out = codec.dequeueOutputBuffer(info, 10_000);
            if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            } else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track[0] = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (out >= 0) {
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track[0] >= 0) {
                    ByteBuffer data = codec.getOutputBuffer(out);
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(track[0], data, info);
                }
                codec.releaseOutputBuffer(out, false);
                if (end) {
                    return true;
                }
            }
        }
    }

    /** ARGB picture to NV12 (Y plane, then interleaved U and V at half size). */
    static byte[] toNv12(Bitmap bitmap, int w, int h) {
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 3 / 2];
        int uv = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                out[y * w + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int i = uv + (y / 2) * w + x;
                    out[i] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    out[i + 1] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }
}
