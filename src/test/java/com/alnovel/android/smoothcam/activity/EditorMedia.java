package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

/** For the editor tests: clips made with ffmpeg, facts read with ffprobe, a finger, waiting for a screen. */
class EditorMedia {
    static String make(File dir, String name, String source, int seconds, boolean sound) throws Exception {
        String out = new File(dir, name).getPath();
        if (sound) {
            run("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source, "-f", "lavfi", "-i", "sine",
                    "-t", "" + seconds, out);
        } else {
            run("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source, "-t", "" + seconds, out);
        }
        return out;
    }

    /** ffprobe's value of one entry (e.g. "format=duration", "stream=codec_type") of file, lines joined with ','. */
    static String probe(String file, String entry) throws Exception {
        return run("/usr/bin/ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=nw=1:nk=1", file)
                .trim().replace('\n', ',');
    }

    /** Red, green and blue (0..255) of the brightest pixel of the frame's middle (half wide, a quarter high) at t s. */
    static int[] brightest(String file, double t) throws Exception {
        byte[] rgb = bytes("/usr/bin/ffmpeg", "-v", "error", "-ss", "" + t, "-i", file, "-frames:v", "1", "-vf",
                "crop=iw/2:ih/4", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        int best = 0;
        for (int i = 0; i < rgb.length; i += 3) {
            int sum = (rgb[i] & 0xff) + (rgb[i + 1] & 0xff) + (rgb[i + 2] & 0xff);
            if (sum > (rgb[best] & 0xff) + (rgb[best + 1] & 0xff) + (rgb[best + 2] & 0xff)) best = i;
        }
        return new int[]{rgb[best] & 0xff, rgb[best + 1] & 0xff, rgb[best + 2] & 0xff};
    }

    /** A finger down at fraction x0 of the view's width, moved to x1, lifted. */
    static void slide(View v, float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * v.getWidth(), y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (x0 + (x1 - x0) * i / 5) * v.getWidth(), y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1 * v.getWidth(), y, 0));
    }

    /** Runs the main looper while ffmpeg works on its threads, until the screen finishes. */
    static void awaitFinish(Activity activity) throws Exception {
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(activity.isFinishing());
    }

    private static String run(String tool, String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = tool;
        System.arraycopy(args, 0, cmd, 1, args.length);
        return new String(bytes(cmd));
    }

    private static byte[] bytes(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        assertEquals(Arrays.toString(cmd), 0, p.waitFor());
        return out.toByteArray();
    }
}
