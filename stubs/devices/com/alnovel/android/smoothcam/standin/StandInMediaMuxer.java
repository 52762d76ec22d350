/*
 * Stand-in for the phone's MediaMuxer, a shadow on top of Robolectric's ShadowMediaMuxer (which
 * writes the raw samples one after another). A video track from CameraStandIn's encoder carries
 * raw frames (its format says so); the file of such a track becomes a real MP4: each frame is
 * held until the next one's presentation time, so the file runs at the track's frame rate for as
 * long as the recording did, and the orientation hint becomes the video's rotation. Other tracks
 * are left to Robolectric's muxer.
 */
package com.alnovel.android.smoothcam.standin;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaMuxer.class)
public class StandInMediaMuxer extends ShadowMediaMuxer {
    private static final String TAG = "StandInMediaMuxer";
    private static final Map<Long, Clip> clips = new ConcurrentHashMap<>();

    @RealObject
    private MediaMuxer real;

    /** One muxer's file and its raw-frame track. */
    private static final class Clip {
        final String path;
        int rotation;
        int track = -1;
        int width, height, fps;
        String pixFmt;
        Mp4Writer writer;
        byte[] held;
        int written;

        Clip(String path) {
            this.path = path;
        }

        void sample(byte[] frame, long ptsUs) throws IOException {
            if (writer == null) writer = new Mp4Writer(path, pixFmt, width, height, fps, rotation);
            long slot = Math.round(ptsUs * fps / 1e6);
            if (held != null) {
                // Unlike Android's muxer, which writes each sample once with its own timestamp, a
                // held frame is written again until the next frame's slot. At 30 fps, a frame at 0
                // s followed by one at 0.1 s (slot 3) fills slots 0, 1 and 2 with the first frame.
                while (written < slot || written == 0) {
                    writer.frame(held);
                    written++;
                }
            }
            held = frame;
        }

        void finish() throws IOException {
            if (writer == null) return;
            writer.frame(held);
            // A file that could not be made is only logged here, whereas Android's stop throws
            // IllegalStateException when muxing fails.
            if (!writer.finish()) Log.e(TAG, "no video made for " + path);
        }
    }

    @Implementation
    @Override
    protected void __constructor__(String path, int format) throws IOException {
        super.__constructor__(path, format);
        long handle = ReflectionHelpers.getField(real, "mNativeObject");
        clips.put(handle, new Clip(path));
    }

    @Implementation
    protected static void nativeSetOrientationHint(long handle, int degrees) {
        Clip clip = clips.get(handle);
        if (clip != null) clip.rotation = degrees;
    }

    @Implementation
    protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
        int track = ShadowMediaMuxer.nativeAddTrack(handle, keys, values);
        Clip clip = clips.get(handle);
        if (clip == null || clip.track >= 0) return track;
        MediaFormat format = new MediaFormat();
        for (int i = 0; i < keys.length; i++) {
            if (values[i] instanceof Integer) format.setInteger(keys[i], (Integer) values[i]);
        }
        if (format.containsKey(CameraStandIn.RAW_FRAMES)) {
            clip.track = track;
            clip.width = format.getInteger(MediaFormat.KEY_WIDTH);
            clip.height = format.getInteger(MediaFormat.KEY_HEIGHT);
            clip.fps = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : CameraStandIn.FRAME_RATE;
            clip.pixFmt = format.containsKey(MediaFormat.KEY_COLOR_FORMAT) && format.getInteger(MediaFormat.KEY_COLOR_FORMAT)
                    == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ? "yuv420p" : "nv12";
        }
        return track;
    }

    @Implementation
    protected static void nativeWriteSampleData(long handle, int track, ByteBuffer buffer, int offset, int size, long ptsUs, int flags) {
        Clip clip = clips.get(handle);
        if (clip == null || track != clip.track) {
            ShadowMediaMuxer.nativeWriteSampleData(handle, track, buffer, offset, size, ptsUs, flags);
            return;
        }
        // The sample flags, such as the key-frame flag, play no part for the raw-frame track.
        byte[] frame = new byte[size];
        ByteBuffer view = buffer.duplicate();
        view.position(offset);
        view.get(frame);
        try {
            clip.sample(frame, ptsUs);
        } catch (IOException e) {
            Log.e(TAG, "writing " + clip.path, e);
        }
    }

    @Implementation
    protected static void nativeStop(long handle) {
        ShadowMediaMuxer.nativeStop(handle);
        Clip clip = clips.remove(handle);
        if (clip == null) return;
        try {
            clip.finish();
        } catch (IOException e) {
            Log.e(TAG, "writing " + clip.path, e);
        }
    }

    @Implementation
    protected static void nativeRelease(long handle) {
        Clip clip = clips.remove(handle);
        if (clip != null && clip.writer != null) clip.writer.abort();
    }
}
