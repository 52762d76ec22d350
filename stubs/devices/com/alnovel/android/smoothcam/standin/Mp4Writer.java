/*
 * Part of the recording device's stand-in: makes a real MP4 (H.264) of raw frames with Debian's
 * ffmpeg (/usr/bin/ffmpeg), which takes the frames through a pipe as they come. The orientation
 * hint goes in as the video's rotation, as a phone's recorder writes it.
 */
package com.alnovel.android.smoothcam.standin;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

final class Mp4Writer {
    private static final String TAG = "Mp4Writer";
    private static final String FFMPEG = "/usr/bin/ffmpeg";

    private final File out;
    private final File encoded;
    private final File log;
    private final int rotation;
    private final Process process;
    private final OutputStream frames;
    private int count;

    /** pixFmt is ffmpeg's name of the frames' layout (nv21, nv12, yuv420p); fps the file's rate. */
    Mp4Writer(String path, String pixFmt, int width, int height, int fps, int rotation) throws IOException {
        out = new File(path);
        this.rotation = ((rotation % 360) + 360) % 360;
        encoded = this.rotation == 0 ? out : new File(path + ".standin.mp4");
        log = File.createTempFile("standin-ffmpeg", ".log");
        process = new ProcessBuilder(FFMPEG, "-hide_banner", "-loglevel", "error", "-y",
                "-f", "rawvideo", "-pix_fmt", pixFmt, "-s", width + "x" + height, "-r", String.valueOf(fps), "-i", "-",
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-f", "mp4", encoded.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        frames = new BufferedOutputStream(process.getOutputStream(), 1 << 20);
    }

    void frame(byte[] data) throws IOException {
        frames.write(data);
        count++;
    }

    int count() {
        return count;
    }

    /** Ends the file; false when ffmpeg failed (its messages are logged). */
    boolean finish() {
        boolean ok;
        try {
            frames.close();
            ok = process.waitFor(2, TimeUnit.MINUTES) && process.exitValue() == 0;
            if (ok && rotation != 0) {
                // A re-encoded stream loses the rotation tag in ffmpeg 5: copy the stream to set it.
                // ffmpeg 5.1 writes its "rotate" tag counter-clockwise; the hint is clockwise.
                Process copy = new ProcessBuilder(FFMPEG, "-hide_banner", "-loglevel", "error", "-y",
                        "-i", encoded.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=" + (360 - rotation),
                        "-f", "mp4", out.getPath()).redirectErrorStream(true).redirectOutput(log).start();
                ok = copy.waitFor(1, TimeUnit.MINUTES) && copy.exitValue() == 0;
            }
            if (!ok) Log.e(TAG, "ffmpeg failed for " + out + ": " + new String(Files.readAllBytes(log.toPath())));
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "ffmpeg failed for " + out, e);
            ok = false;
        }
        if (encoded != out) encoded.delete();
        log.delete();
        return ok;
    }

    /** Drops the file (recorder released without stop). */
    void abort() {
        process.destroy();
        try {
            frames.close();
        } catch (IOException ignored) {
        }
        if (encoded != out) encoded.delete();
        log.delete();
    }
}
