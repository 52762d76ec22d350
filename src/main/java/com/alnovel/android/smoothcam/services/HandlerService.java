package com.alnovel.android.smoothcam.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.alnovel.android.smoothcam.event.ProgressEvent;
import com.alnovel.android.smoothcam.event.StitchEvent;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stitches the panorama shots of the camera screen. Started by PanoramaActivity after the last
 * shot: it reads the pictures in <media folder>/panoTemp (the album's name rules, in shooting
 * order), finds where each shot overlaps the one before (an offset search on the brightness of
 * the pictures, coarse to fine over an image pyramid), blends them into one picture with feathered
 * seams and saves it as a JPEG in <media folder>/pano under the first shot's name. Progress goes
 * out as ProgressEvent (percent), the result as StitchEvent(true, path), or StitchEvent(false)
 * when there are fewer than two shots, a shot can't be read or no overlap is found. Stopping the
 * service abandons a running stitch without a result.
 */
public class HandlerService extends Service {
    private static final String TAG = "HandlerService";
    /** Shots taller than this are scaled down before stitching. */
    static final int MAX_HEIGHT = 1080;
    /** The full offset search runs on the pyramid level no wider than this. */
    private static final int COARSE_WIDTH = 128;
    /** Two shots must share at least this part of a shot's area. */
    private static final float MIN_OVERLAP = 0.15f;
    /** Consecutive shots are at least this part of a shot apart (the gimbal moved between them). */
    private static final float MIN_SHIFT = 0.05f;
    /** Above this mean brightness difference (0..255) at the best offset, the shots don't match. */
    private static final double MAX_DIFFERENCE = 24;

    private Thread worker;
    private volatile boolean cancelled;
    private int lastProgress = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (worker == null || !worker.isAlive()) {
            cancelled = false;
            worker = new Thread(this::stitchPanorama, "pano-stitch");
            worker.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        if (worker != null) {
            worker.interrupt();
        }
        super.onDestroy();
    }

    private void stitchPanorama() {
        String result = null;
        try {
            List<String> shots = panoTempFiles();
            if (shots.size() >= 2) {
                File panoDir = new File(TextureMovieEncoder.default_path, "pano");
                if (panoDir.exists() || panoDir.mkdirs()) {
                    String out = new File(panoDir, new File(shots.get(0)).getName()).getPath();
                    result = stitch(shots, out) ? out : null;
                }
            } else {
                Log.w(TAG, "not enough shots to stitch: " + shots.size());
            }
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            Log.e(TAG, "stitching failed", e);
            result = null;
        }
        if (cancelled) return;
        if (result != null) {
            Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scan.setData(Uri.fromFile(new File(result)));
            sendBroadcast(scan);
            EventBus.getDefault().post(new StitchEvent(true, result));
        } else {
            EventBus.getDefault().post(new StitchEvent(false));
        }
    }

    /**
     * The shots in panoTemp, by the album's rules (a name of three '_' parts starting with "20",
     * a picture suffix), in shooting order: by the time each was written (names give it only to the
     * second; shots of the same second keep their names' order).
     */
    private static List<String> panoTempFiles() {
        List<String> list = new ArrayList<>();
        File[] files = new File(TextureMovieEncoder.default_path, "panoTemp").listFiles();
        if (files == null) return list;
        for (File f : files) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            if (!f.isFile() || dot <= 0 || name.split("_").length != 3 || !name.startsWith("20")) continue;
            String suffix = name.substring(dot).toLowerCase();
            if (suffix.equals(".jpg") || suffix.equals(".jpeg") || suffix.equals(".bmp") || suffix.equals(".png")) {
                list.add(f.getPath());
            }
        }
        Collections.sort(list);
        list.sort(Comparator.comparingLong(path -> new File(path).lastModified()));
        return list;
    }

    private void progress(int percent) {
        if (percent != lastProgress && !cancelled) {
            lastProgress = percent;
            EventBus.getDefault().post(new ProgressEvent(percent));
        }
    }

    /** One shot at the stitching height: its pixels and its brightness pyramid. */
    private static class Shot {
        int width, height;
        int[] argb;
        /** levels.get(0) is full size; each next level halves both sides. */
        final List<int[]> lumaLevels = new ArrayList<>();
        final List<int[]> levelSizes = new ArrayList<>();
        /** Top-left corner on the canvas. */
        int x, y;
    }

    private boolean stitch(List<String> paths, String out) throws IOException {
        int n = paths.size();
        List<Bitmap> bitmaps = new ArrayList<>();
        int height = MAX_HEIGHT;
        for (int i = 0; i < n; i++) {
            Bitmap b = decode(paths.get(i));
            if (b == null) {
                Log.w(TAG, "can't read " + paths.get(i));
                return false;
            }
            bitmaps.add(b);
            height = Math.min(height, b.getHeight());
            progress(20 * (i + 1) / n);
        }
        List<Shot> shots = new ArrayList<>();
        for (Bitmap b : bitmaps) {
            if (b.getHeight() != height) {
                Bitmap scaled = Bitmap.createScaledBitmap(b, Math.max(1, b.getWidth() * height / b.getHeight()), height, true);
                b.recycle();
                b = scaled;
            }
            Shot s = new Shot();
            s.width = b.getWidth();
            s.height = b.getHeight();
            s.argb = new int[s.width * s.height];
            b.getPixels(s.argb, 0, s.width, 0, 0, s.width, s.height);
            b.recycle();
            buildPyramid(s);
            shots.add(s);
            if (cancelled) return false;
        }
        progress(30);
        for (int i = 1; i < n; i++) {
            int[] offset = findOffset(shots.get(i - 1), shots.get(i));
            if (offset == null) {
                Log.w(TAG, "no overlap between shots " + (i - 1) + " and " + i);
                return false;
            }
            shots.get(i).x = shots.get(i - 1).x + offset[0];
            shots.get(i).y = shots.get(i - 1).y + offset[1];
            progress(30 + 40 * i / (n - 1));
            if (cancelled) return false;
        }
        Bitmap pano = blend(shots);
        if (pano == null) return false;
        progress(95);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            if (!pano.compress(Bitmap.CompressFormat.JPEG, 92, fos)) return false;
        } finally {
            pano.recycle();
        }
        progress(100);
        return true;
    }

    private static Bitmap decode(String path) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outHeight / (options.inSampleSize * 2) >= MAX_HEIGHT) {
            options.inSampleSize *= 2;
        }
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Streams rather than decodeFile: the same result, and Robolectric's decodeFile can't
        // close its descriptor on Java 17.
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static void buildPyramid(Shot s) {
        int w = s.width, h = s.height;
        int[] luma = new int[w * h];
        for (int i = 0; i < luma.length; i++) {
            int c = s.argb[i];
            luma[i] = (((c >> 16) & 0xFF) * 77 + ((c >> 8) & 0xFF) * 150 + (c & 0xFF) * 29) >> 8;
        }
        s.lumaLevels.add(luma);
        s.levelSizes.add(new int[]{w, h});
        while (w > COARSE_WIDTH && h >= 16) {
            int nw = w / 2, nh = h / 2;
            int[] next = new int[nw * nh];
            for (int y = 0; y < nh; y++) {
                for (int x = 0; x < nw; x++) {
                    int i = 2 * y * w + 2 * x;
                    next[y * nw + x] = (luma[i] + luma[i + 1] + luma[i + w] + luma[i + w + 1] + 2) >> 2;
                }
            }
            luma = next;
            w = nw;
            h = nh;
            s.lumaLevels.add(luma);
            s.levelSizes.add(new int[]{w, h});
        }
    }

    /**
     * Where cur lies relative to prev: {dx, dy} such that cur's pixel (x, y) shows what prev shows
     * at (x + dx, y + dy). A full search on the coarsest common level, then a +-2 pixel refinement
     * on each finer level. Null when no offset gives an overlap of MIN_OVERLAP
     * whose pictures agree within MAX_DIFFERENCE.
     */
    static int[] findOffset(Shot prev, Shot cur) {
        int top = Math.min(prev.lumaLevels.size(), cur.lumaLevels.size()) - 1;
        int[] pa = prev.levelSizes.get(top), ca = cur.levelSizes.get(top);
        int minArea = (int) (MIN_OVERLAP * Math.min(pa[0] * pa[1], ca[0] * ca[1]));
        int minDx = Math.max(1, (int) (MIN_SHIFT * ca[0])), minDy = Math.max(1, (int) (MIN_SHIFT * ca[1]));
        double best = Double.MAX_VALUE;
        int bx = 0, by = 0;
        for (int dy = -(ca[1] - 1); dy < pa[1]; dy++) {
            for (int dx = -(ca[0] - 1); dx < pa[0]; dx++) {
                if (Math.abs(dx) < minDx && Math.abs(dy) < minDy) continue;
                double d = difference(prev, cur, top, dx, dy, minArea);
                if (d < best) {
                    best = d;
                    bx = dx;
                    by = dy;
                }
            }
        }
        if (best > MAX_DIFFERENCE) return null;
        for (int level = top - 1; level >= 0; level--) {
            int[] pl = prev.levelSizes.get(level), cl = cur.levelSizes.get(level);
            int area = (int) (MIN_OVERLAP * Math.min(pl[0] * pl[1], cl[0] * cl[1]));
            int cx = bx * 2, cy = by * 2;
            best = Double.MAX_VALUE;
            for (int dy = cy - 2; dy <= cy + 2; dy++) {
                for (int dx = cx - 2; dx <= cx + 2; dx++) {
                    double d = difference(prev, cur, level, dx, dy, area);
                    if (d < best) {
                        best = d;
                        bx = dx;
                        by = dy;
                    }
                }
            }
            if (best == Double.MAX_VALUE) return null;
        }
        return new int[]{bx, by};
    }

    /** Mean absolute brightness difference over the overlap, or MAX_VALUE below minArea. */
    private static double difference(Shot prev, Shot cur, int level, int dx, int dy, int minArea) {
        int[] p = prev.lumaLevels.get(level), c = cur.lumaLevels.get(level);
        int pw = prev.levelSizes.get(level)[0], ph = prev.levelSizes.get(level)[1];
        int cw = cur.levelSizes.get(level)[0], ch = cur.levelSizes.get(level)[1];
        int x0 = Math.max(0, -dx), x1 = Math.min(cw, pw - dx);
        int y0 = Math.max(0, -dy), y1 = Math.min(ch, ph - dy);
        if (x1 <= x0 || y1 <= y0 || (long) (x1 - x0) * (y1 - y0) < minArea) return Double.MAX_VALUE;
        // Big overlaps are sampled sparsely; the sum stays comparable as a mean.
        int step = (x1 - x0) * (y1 - y0) > 40000 ? 2 : 1;
        long sum = 0;
        int count = 0;
        for (int y = y0; y < y1; y += step) {
            int ci = y * cw, pi = (y + dy) * pw + dx;
            for (int x = x0; x < x1; x += step) {
                sum += Math.abs(c[ci + x] - p[pi + x]);
                count++;
            }
        }
        return (double) sum / count;
    }

    /**
     * Lays the shots on one canvas, each pixel the average of the shots covering it weighted by
     * the distance to each shot's edge (feathered seams). When all shots share at least half
     * their height (a row), the canvas is cropped to the rows they all cover.
     */
    private Bitmap blend(List<Shot> shots) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        int commonTop = Integer.MIN_VALUE, commonBottom = Integer.MAX_VALUE;
        for (Shot s : shots) {
            minX = Math.min(minX, s.x);
            minY = Math.min(minY, s.y);
            maxX = Math.max(maxX, s.x + s.width);
            maxY = Math.max(maxY, s.y + s.height);
            commonTop = Math.max(commonTop, s.y);
            commonBottom = Math.min(commonBottom, s.y + s.height);
        }
        if (commonBottom - commonTop >= shots.get(0).height / 2) {
            minY = commonTop;
            maxY = commonBottom;
        }
        int width = maxX - minX, height = maxY - minY;
        int[] out = new int[width * height];
        long[] r = new long[width], g = new long[width], b = new long[width], w = new long[width];
        for (int row = 0; row < height; row++) {
            java.util.Arrays.fill(r, 0);
            java.util.Arrays.fill(g, 0);
            java.util.Arrays.fill(b, 0);
            java.util.Arrays.fill(w, 0);
            int cy = row + minY;
            for (Shot s : shots) {
                int y = cy - s.y;
                if (y < 0 || y >= s.height) continue;
                int wy = Math.min(y + 1, s.height - y);
                int base = y * s.width;
                for (int x = 0; x < s.width; x++) {
                    int weight = Math.min(wy, Math.min(x + 1, s.width - x));
                    int c = s.argb[base + x];
                    int cx = s.x + x - minX;
                    r[cx] += (long) ((c >> 16) & 0xFF) * weight;
                    g[cx] += (long) ((c >> 8) & 0xFF) * weight;
                    b[cx] += (long) (c & 0xFF) * weight;
                    w[cx] += weight;
                }
            }
            int o = row * width;
            for (int x = 0; x < width; x++) {
                out[o + x] = w[x] == 0 ? 0xFF000000
                        : 0xFF000000 | (int) (r[x] / w[x]) << 16 | (int) (g[x] / w[x]) << 8 | (int) (b[x] / w[x]);
            }
            if (cancelled) return null;
            if (row % 64 == 0) progress(70 + 25 * row / height);
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }
}
