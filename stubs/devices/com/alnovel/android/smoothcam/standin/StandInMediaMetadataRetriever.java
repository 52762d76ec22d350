/*
 * Stands in for the phone's media decoder behind android.media.MediaMetadataRetriever (Robolectric's
 * shadow knows only what a test registers with addMetadata/addFrame). What a test registered still wins;
 * otherwise a video or audio file's length, frame size and rotation, and its frames, are read from the file
 * with Debian's ffprobe/ffmpeg. Pictures get no answers (the phone's retriever reads no still JPEG).
 */
package com.alnovel.android.smoothcam.standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@Implements(MediaMetadataRetriever.class)
public class StandInMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    private static final Map<String, Map<Integer, String>> probed = new HashMap<>();
    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        this.path = path;
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        String value = super.extractMetadata(keyCode);
        return value != null || path == null ? value : probe(path).get(keyCode);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        if (frame != null || path == null || probe(path).isEmpty()) return frame;
        byte[] png = run("/usr/bin/ffmpeg", "-v", "error", "-ss", String.valueOf(timeUs / 1e6), "-i", path,
                "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-");
        return png == null || png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        return getFrameAtTime(timeUs, option);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    /** The file's answers by METADATA_KEY_*, kept per path, length and time; empty when it is no media file. */
    private static synchronized Map<Integer, String> probe(String path) {
        File file = new File(path);
        String key = path + "|" + file.length() + "|" + file.lastModified();
        Map<Integer, String> answers = probed.get(key);
        if (answers != null) return answers;
        answers = new HashMap<>();
        probed.put(key, answers);
        byte[] out = file.isFile() ? run("/usr/bin/ffprobe", "-v", "error", "-show_entries",
                "format=format_name,duration:stream=codec_type,width,height:stream_side_data=rotation",
                "-of", "compact", path) : null;
        if (out == null) return answers;
        boolean video = false, audio = false;
        String format = "";
        for (String line : new String(out, StandardCharsets.UTF_8).split("\n")) {
            Map<String, String> f = new HashMap<>();
            for (String field : line.trim().split("\\|")) {
                int eq = field.indexOf('=');
                if (eq > 0) f.put(field.substring(0, eq), field.substring(eq + 1));
            }
            if (line.startsWith("stream|") && "video".equals(f.get("codec_type")) && !video) {
                video = true;
                answers.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, f.get("width"));
                answers.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, f.get("height"));
                String rotation = f.get("rotation");
                int degrees = rotation == null ? 0 : ((-(int) Double.parseDouble(rotation)) % 360 + 360) % 360;
                answers.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(degrees));
            } else if (line.startsWith("stream|") && "audio".equals(f.get("codec_type"))) {
                audio = true;
            } else if (line.startsWith("format|")) {
                format = f.getOrDefault("format_name", "");
                try {
                    answers.put(MediaMetadataRetriever.METADATA_KEY_DURATION,
                            String.valueOf(Math.round(Double.parseDouble(f.get("duration")) * 1000)));
                } catch (RuntimeException ignored) {
                    // no length (N/A)
                }
            }
        }
        // A still picture (image2, png_pipe, ...) is no media for the phone's retriever.
        if (format.contains("image") || format.contains("pipe") || !answers.containsKey(MediaMetadataRetriever.METADATA_KEY_DURATION)) {
            answers.clear();
            return answers;
        }
        answers.put(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, video ? "yes" : null);
        answers.put(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, audio ? "yes" : null);
        answers.put(MediaMetadataRetriever.METADATA_KEY_MIMETYPE, format.contains("mp4")
                ? (video ? "video/mp4" : "audio/mp4") : video ? "video/" + format.split(",")[0] : "audio/" + format.split(",")[0]);
        return answers;
    }

    private static byte[] run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            return process.waitFor() == 0 ? out.toByteArray() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
