/*
 * Records the camera preview into an MP4 file: H.264 through MediaCodec (byte-buffer input) and
 * MediaMuxer, on its own thread. Frames arrive as NV21 preview frames; each one is cropped to the
 * centre by the given scale (the preview's dolly zoom), resized to the recording size, run through
 * the colour filter of MagicFilterFactory.filterType (applied in YUV) and queued to the encoder.
 * Pausing leaves a gap-free timeline. default_path is the folder media is saved to, path the file
 * of the last recording.
 */
package com.ixnono.magicfilter.encoder.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.ixnono.magicfilter.filter.helper.MagicFilterFactory;
import com.ixnono.magicfilter.filter.helper.MagicFilterType;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * startRecording builds the codec and muxer, starts a HandlerThread and only then sets recording,
 * so frameAvailable, which checks that flag under lock, always has a handler to post to. Each
 * accepted frame is cloned under lock and encoded on the handler thread, where encodeFrame
 * resamples it into an input buffer and drains whatever output is ready into the muxer. The muxer
 * gets its track and starts only when the codec reports its output format. stopRecording queues
 * end of stream on that same thread, behind any frame already posted, drains to the end, releases
 * codec and muxer and quits the thread, which the caller waits on for up to three seconds.
 */
public class TextureMovieEncoder {
    private static final String TAG = "TextureMovieEncoder";
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Only declared to the encoder in the format; the times in the file come from the preview
     * frame timestamps.
     */
    private static final int FRAME_RATE = 30;

    /** Folder photos and videos are saved in. */
    public static String default_path;
    /** File of the last recording started. */
    public static String path;

    public interface ErrorListener {
        /** The encoder could not be set up for this size (or failed while recording). */
        void onEncoderError(Exception e);
    }

    public static class EncoderConfig {
        final String outputPath;
        final int width;
        final int height;
        final int bitRate;
        final int orientationHint;

        /**
         * Width and height are rounded down to even, e.g. 1081x721 becomes 1080x720; the other
         * values are kept as given.
         */
        public EncoderConfig(String outputPath, int width, int height, int bitRate, int orientationHint) {
            this.outputPath = outputPath;
            // The encoder works on whole 2x2 chroma blocks.
            this.width = width & ~1;
            this.height = height & ~1;
            this.bitRate = bitRate;
            this.orientationHint = orientationHint;
        }
    }

    /**
     * Guards the state shared between the caller's threads and the encoder thread: the recording
     * and pause transitions, framePending, firstNs, the pause totals and releaseCodec.
     */
    private final Object lock = new Object();
    private HandlerThread thread;
    private Handler handler;
    private MediaCodec codec;
    private MediaMuxer muxer;
    private MediaCodec.BufferInfo info;
    /**
     * Stays -1 until drain sees INFO_OUTPUT_FORMAT_CHANGED and adds the track.
     */
    private int track = -1;
    private boolean muxerStarted;
    private EncoderConfig config;
    /**
     * Null means no filter, and resample copies samples unchanged.
     */
    private float[] yuvFilter;
    private volatile boolean recording;
    private volatile boolean paused;
    /**
     * True from a frame's acceptance until its encode task ends, so at most one frame is in
     * flight; frames arriving meanwhile are dropped, not queued.
     */
    private boolean framePending;
    /**
     * -1 until the first accepted frame, whose timestamp becomes time zero of the file.
     */
    private long firstNs = -1;
    private long pauseStartNs;
    private long pausedNs;
    private ErrorListener errorListener;

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Returns false if already recording or if the codec or muxer cannot be made; then whatever
     * was created is released and the listener is told.
     */
    public boolean startRecording(EncoderConfig config) {
        synchronized (lock) {
            if (recording) return false;
            this.config = config;
            // The filter is read once here, so changing filterType during a recording does not
            // affect this file.
            MagicFilterType type = MagicFilterFactory.filterType;
            yuvFilter = type == null || type == MagicFilterType.NONE ? null
                    : toYuv(MagicFilterFactory.getColorMatrix(type));
            try {
                MediaFormat format = MediaFormat.createVideoFormat(MIME, this.config.width, this.config.height);
                // NV12 layout, as resample writes it: the full Y plane, then interleaved U,V.
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
                // One key frame per second.
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                codec = MediaCodec.createEncoderByType(MIME);
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
                muxer = new MediaMuxer(config.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                muxer.setOrientationHint(config.orientationHint);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "startRecording: " + config.width + "x" + config.height, e);
                releaseCodec();
                if (errorListener != null) errorListener.onEncoderError(e);
                return false;
            }
            // Per-recording state is reset only after setup succeeded, so a failed start leaves
            // path naming the previous file.
            path = config.outputPath;
            info = new MediaCodec.BufferInfo();
            track = -1;
            muxerStarted = false;
            firstNs = -1;
            pausedNs = 0;
            paused = false;
            framePending = false;
            thread = new HandlerThread(TAG);
            thread.start();
            handler = new Handler(thread.getLooper());
            // Set last, under lock, so no frame is accepted before the handler exists.
            recording = true;
            Log.i(TAG, "recording to " + path);
            return true;
        }
    }

    public void pauseRecording() {
        synchronized (lock) {
            if (recording && !paused) {
                paused = true;
                pauseStartNs = System.nanoTime();
            }
        }
    }

    public void resumeRecording() {
        synchronized (lock) {
            if (recording && paused) {
                // Pauses add up: a pause from 10 s to 12 s adds 2 s, so a frame stamped 15 s after
                // the first gets a time of 13 s.
                pausedNs += System.nanoTime() - pauseStartNs;
                paused = false;
            }
        }
    }

    /**
     * Hands over one NV21 preview frame. scale is the part of the frame kept around its centre
     * (1 keeps it all). A frame that comes while the previous one is still being encoded is dropped.
     */
    public void frameAvailable(byte[] nv21, int width, int height, float scale, long timestampNanos) {
        final byte[] copy;
        synchronized (lock) {
            // Frames are dropped while paused, and pausedNs later closes the gap they leave.
            if (!recording || paused || framePending) return;
            // NV21 needs width*height luma bytes plus half that for chroma, e.g. 640x480 needs
            // 460800 bytes.
            if (nv21 == null || nv21.length < width * height * 3 / 2) return;
            framePending = true;
            // Copied so the encoder thread works on its own bytes whatever the caller does with
            // nv21 after this returns.
            copy = nv21.clone();
            if (firstNs < 0) firstNs = timestampNanos;
        }
        // Microseconds since the first frame minus paused time, e.g. first frame at 1000000000 ns,
        // no pause, a frame at 1033333333 ns gets 33333 us.
        final long ptsUs = (timestampNanos - firstNs - pausedNs) / 1000;
        handler.post(() -> {
            try {
                encodeFrame(copy, width, height, scale, ptsUs);
            } catch (RuntimeException e) {
                Log.e(TAG, "encodeFrame", e);
                if (errorListener != null) errorListener.onEncoderError(e);
            } finally {
                // Cleared even when encoding threw, otherwise every later frame would be dropped.
                synchronized (lock) {
                    framePending = false;
                }
            }
        });
    }

    /** Ends the file: the end of stream goes through the encoder, then the muxer is closed. */
    public void stopRecording() {
        final HandlerThread t;
        synchronized (lock) {
            if (!recording) return;
            recording = false;
            t = thread;
            handler.post(() -> {
                try {
                    // If no input buffer frees within 10 ms, end of stream is not queued and
                    // drain(false) only collects output that is ready.
                    int index = codec.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                    drain(index >= 0);
                } catch (RuntimeException e) {
                    Log.e(TAG, "stopRecording", e);
                }
                synchronized (lock) {
                    // releaseCodec stops the muxer only if it was started, which finishes the MP4.
                    releaseCodec();
                }
                t.quitSafely();
            });
        }
        try {
            // Waits at most 3 s for the encoder thread to finish before returning.
            t.join(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Log.i(TAG, "stopped " + path);
    }

    private void encodeFrame(byte[] nv21, int width, int height, float scale, long ptsUs) {
        int w = config.width, h = config.height;
        // Waits up to 10 ms for an input buffer; without one the frame is lost.
        int index = codec.dequeueInputBuffer(10000);
        if (index < 0) return;
        ByteBuffer in = codec.getInputBuffer(index);
        int size = w * h * 3 / 2;
        // A buffer smaller than one NV12 frame is handed back empty with the frame's time.
        if (in == null || in.capacity() < size) {
            Log.e(TAG, "input buffer too small for " + w + "x" + h);
            codec.queueInputBuffer(index, 0, 0, ptsUs, 0);
            return;
        }
        byte[] nv12 = new byte[size];
        resample(nv21, width, height, scale, nv12, w, h, yuvFilter);
        in.clear();
        in.put(nv12);
        codec.queueInputBuffer(index, 0, size, ptsUs, 0);
        drain(false);
    }

    private void drain(boolean endOfStream) {
        while (true) {
            // Without end of stream it polls without waiting and returns once nothing is ready; at
            // end of stream it keeps waiting in 10 ms steps until the end flag comes out.
            int index = codec.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) return;
                continue;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (!muxerStarted) {
                    // The track can be added only once the codec reports its actual output format,
                    // which is why the muxer starts here and not in startRecording.
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                    muxerStarted = true;
                }
            } else if (index >= 0) {
                ByteBuffer out = codec.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Codec-config buffers are skipped because the muxer gets that data from the
                // output format; samples before the muxer started are dropped.
                if (out != null && info.size > 0 && muxerStarted && !config) {
                    out.position(info.offset);
                    out.limit(info.offset + info.size);
                    muxer.writeSampleData(track, out, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    private void releaseCodec() {
        if (codec != null) {
            try {
                // A stop failure is ignored so release and the muxer cleanup still run.
                codec.stop();
            } catch (RuntimeException ignored) {
            }
            codec.release();
            codec = null;
        }
        if (muxer != null) {
            try {
                if (muxerStarted) muxer.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "muxer stop", e);
            }
            muxer.release();
            muxer = null;
        }
        muxerStarted = false;
    }

    /**
     * NV21 source (w x h) to NV12 destination (dw x dh): nearest sample from the centred window of
     * the given scale, then the optional YUV filter (3 rows of 4: Y, U-128, V-128, 1).
     */
    static void resample(byte[] src, int w, int h, float scale, byte[] dst, int dw, int dh, float[] f) {
        // An out-of-range scale falls back to the whole frame.
        if (scale <= 0 || scale > 1) scale = 1;
        float cw = w * scale, ch = h * scale;
        // The window is centred, e.g. 1920x1080 at scale 0.5 keeps 960x540 starting at (480, 270).
        float x0 = (w - cw) / 2, y0 = (h - ch) / 2;
        int frame = w * h;
        int dframe = dw * dh;
        // Walks the destination in 2x2 blocks, each sharing one chroma pair as in NV12.
        for (int by = 0; by < dh; by += 2) {
            for (int bx = 0; bx < dw; bx += 2) {
                // Chroma source coordinates are even and at most w-2 and h-2, so the pair at c and
                // c+1 lies inside the chroma plane.
                int sx = Math.min(w - 2, (int) (x0 + bx * cw / dw)) & ~1;
                int sy = Math.min(h - 2, (int) (y0 + by * ch / dh)) & ~1;
                int c = frame + (sy / 2) * w + sx;
                // NV21 stores V before U in each pair; the NV12 output below writes U first.
                int v = (src[c] & 0xff) - 128;
                int u = (src[c + 1] & 0xff) - 128;
                for (int k = 0; k < 4; k++) {
                    int dx = bx + (k & 1), dy = by + (k >> 1);
                    int px = Math.min(w - 1, (int) (x0 + dx * cw / dw));
                    int py = Math.min(h - 1, (int) (y0 + dy * ch / dh));
                    int y = src[py * w + px] & 0xff;
                    // Each of the four luma samples uses the block's chroma with the first filter
                    // row.
                    if (f != null) y = clamp(f[0] * y + f[1] * u + f[2] * v + f[3]);
                    dst[dy * dw + dx] = (byte) y;
                }
                // The chroma rows use the luma at the block's own chroma sample position.
                int y = src[sy * w + sx] & 0xff;
                int nu = u + 128, nv = v + 128;
                if (f != null) {
                    nu = clamp(f[4] * y + f[5] * u + f[6] * v + f[7] + 128);
                    nv = clamp(f[8] * y + f[9] * u + f[10] * v + f[11] + 128);
                }
                // NV12 chroma starts after dw*dh luma bytes, one interleaved U,V row for every two
                // picture rows.
                int d = dframe + (by / 2) * dw + bx;
                dst[d] = (byte) nu;
                dst[d + 1] = (byte) nv;
            }
        }
    }

    /** The RGB colour matrix (4x5, 0..255) as the same affine map on Y, U-128, V-128. */
    static float[] toYuv(float[] m) {
        // BT.601 conversions; composing rgb2yuv, the matrix and yuv2rgb gives the same map acting
        // on Y, U-128, V-128.
        float[][] yuv2rgb = {{1, 0, 1.402f}, {1, -0.344f, -0.714f}, {1, 1.772f, 0}};
        float[][] rgb2yuv = {{0.299f, 0.587f, 0.114f}, {-0.169f, -0.331f, 0.5f}, {0.5f, -0.419f, -0.081f}};
        float[] out = new float[12];
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float s = 0;
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) s += rgb2yuv[r][i] * m[i * 5 + j] * yuv2rgb[j][c];
                }
                out[r * 4 + c] = s;
            }
            float o = 0;
            // The RGB offset column only passes through rgb2yuv, because yuv2rgb has no constant
            // term once chroma is centred.
            for (int i = 0; i < 3; i++) o += rgb2yuv[r][i] * m[i * 5 + 4];
            out[r * 4 + 3] = o;
        }
        return out;
    }

    private static int clamp(float v) {
        // Truncates rather than rounds, unlike the clamp in MagicFilterFactory.
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
