/*
 * Stand-in for the phone's media decoders as MediaMetadataRetriever shows them, a shadow on top of
 * Robolectric's ShadowMediaMetadataRetriever (which knows only what a test registers): for a real
 * file it reads the metadata with Debian's ffprobe (length, size, rotation, bit rate, frame count,
 * which streams) and decodes frames with ffmpeg, upright as a phone gives them. What a test
 * registers for a path still wins.
 */
package com.alnovel.android.smoothcam.standin;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

@Implements(MediaMetadataRetriever.class)
public class StandInMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    private static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final String FFPROBE = "/usr/bin/ffprobe";

    private String file;
    private Map<Integer, String> probed;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        open(path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        // Only a file scheme or a bare path is probed. A content URI gets only what a test
        // registered, whereas Android's retriever opens content URIs through the content resolver.
        if (uri != null && (uri.getScheme() == null || "file".equals(uri.getScheme()))) {
            open(uri.getPath());
        }
        super.setDataSource(context, uri);
    }

    @Implementation
    @Override
    protected String extractMetadata(int key) {
        String registered = super.extractMetadata(key);
        return registered != null || probed == null ? registered : probed.get(key);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap registered = super.getFrameAtTime(timeUs, option);
        // The option is ignored: ffmpeg seeks to timeUs whichever of the sync or closest options
        // is asked, while Android chooses a sync frame or the exact frame by that option.
        return registered != null || probed == null ? registered : frame(file, timeUs);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime() {
        // Time 0 is asked for here, so the first frame comes back, while Android's no-argument
        // call lets the retriever pick any representative frame.
        return getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    private void open(String path) {
        file = path;
        probed = path != null && new File(path).isFile() ? probe(path) : null;
    }

    /** The file's metadata under MediaMetadataRetriever's keys; null when ffprobe can't read it. */
    static Map<Integer, String> probe(String path) {
        String out = run(FFPROBE, "-v", "error", "-show_entries",
                "stream=codec_type,width,height,nb_frames:stream_side_data=rotation:format=duration,bit_rate",
                "-of", "default=nw=1", path);
        if (out == null) return null;
        Map<Integer, String> m = new TreeMap<>();
        String type = "";
        for (String line : out.split("\n")) {
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String k = line.substring(0, eq), v = line.substring(eq + 1).trim();
            if (v.equals("N/A")) continue;
            if (k.equals("codec_type")) {
                type = v;
                m.put(type.equals("video") ? MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO
                        : MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            } else if (type.equals("video") && k.equals("width")) {
                m.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, v);
            } else if (type.equals("video") && k.equals("height")) {
                m.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, v);
            } else if (type.equals("video") && k.equals("nb_frames")) {
                m.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, v);
            } else if (k.equals("rotation")) {
                // ffprobe gives the display matrix's turn counter-clockwise; a phone's is clockwise
                int deg = Math.round(Float.parseFloat(v));
                m.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(((-deg % 360) + 360) % 360));
            } else if (k.equals("duration")) {
                m.put(MediaMetadataRetriever.METADATA_KEY_DURATION,
                        String.valueOf(Math.round(Double.parseDouble(v) * 1000)));
            } else if (k.equals("bit_rate")) {
                m.put(MediaMetadataRetriever.METADATA_KEY_BITRATE, v);
            }
        }
        if (m.containsKey(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)) {
            m.putIfAbsent(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        }
        return m.containsKey(MediaMetadataRetriever.METADATA_KEY_DURATION) ? m : null;
    }

    /** The picture shown at timeUs (upright), or null past the end or without a picture. */
    static Bitmap frame(String path, long timeUs) {
        Map<Integer, String> m = probe(path);
        if (m == null || !m.containsKey(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) return null;
        int w = Integer.parseInt(m.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int h = Integer.parseInt(m.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        if (Integer.parseInt(m.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)) % 180 != 0) {
            int t = w;
            w = h;
            h = t;
        }
        byte[] rgba = bytes(FFMPEG, "-v", "error", "-ss", String.format(Locale.US, "%.3f", timeUs / 1e6), "-i", path,
                "-frames:v", "1", "-vf", "scale=" + w + ":" + h, "-f", "rawvideo", "-pix_fmt", "rgba", "-");
        if (rgba == null || rgba.length < w * h * 4) return null;
        int[] colors = new int[w * h];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = (rgba[i * 4 + 3] & 0xff) << 24 | (rgba[i * 4] & 0xff) << 16
                    | (rgba[i * 4 + 1] & 0xff) << 8 | (rgba[i * 4 + 2] & 0xff);
        }
        return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
    }

    private static String run(String... cmd) {
        byte[] out = bytes(cmd);
        return out == null ? null : new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                in.transferTo(out);
            }
            return p.waitFor() == 0 ? out.toByteArray() : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
