/*
 * Stand-in for the object-tracking library (com.alnovel.objecttracking, a native tracker that is
 * not served). It does the library's work in plain Java on the preview frames it is given:
 * - frames are NV21 (or any format whose first width*height bytes are the luma plane), already in
 *   display orientation; only the luma plane is used, averaged down to a working frame of at most
 *   320 pixels a side (getWidth() x getHeight()), and every rectangle it reports is in that frame;
 * - object tracking: setTrackingRect picks a box on the preview view; on the next frame the box's
 *   pixels become the template, and each later frame is searched around the last position by
 *   normalised cross-correlation (coarse, then fine). A weak match for LOST_FRAMES frames in a row
 *   reports null (target lost) and stops;
 * - face tracking: android.media.FaceDetector on the working frame (turned upright for the phone
 *   orientation given by setOrientation), on a worker thread; the largest face is reported, an
 *   all-zero rectangle when there is none.
 * Results go to the TrackingDataAvilable callback with id 1 (face) or 2 (object).
 */
package com.alnovel.objecttracking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ObjectTrackingManager {
    private static final String TAG = "ObjectTrackingManager";
    public static final int ID_FACE = 1;
    public static final int ID_OBJECT = 2;
    private static final int MAX_WORK_SIDE = 320;
    private static final int MIN_TEMPLATE_SIDE = 8;
    private static final float MIN_SCORE = 0.5f;
    private static final float UPDATE_SCORE = 0.85f;
    private static final int LOST_FRAMES = 5;

    public interface TrackingDataAvilable {
        void available(ObjectTracking.TrackingRect rect, int id);
    }

    /** True while the app is in the background: frames are then not given to the tracker. */
    public static boolean isBackGround = false;
    public boolean enableFaceTracking = false;
    private boolean enableObjectTracking = false;

    private static ObjectTrackingManager manager;
    private volatile TrackingDataAvilable callback;
    private volatile int orientation;
    private boolean frontCamera;

    private int workW, workH;
    private byte[] work;

    private float[] pendingRect;
    private boolean tracking;
    private float[] template;
    private int tplW, tplH;
    private int posX, posY;
    private int lostCount;

    private ObjectTracking.TrackingRect lastRect;
    private boolean bitmapDirty;

    private final ExecutorService faceWorker = Executors.newSingleThreadExecutor();
    private volatile boolean faceBusy;

    public static synchronized ObjectTrackingManager getManager() {
        if (manager == null) {
            manager = new ObjectTrackingManager();
        }
        return manager;
    }

    /** Starts the tracker afresh: no target, no pending box. */
    public synchronized void init(Context context) {
        Log.i(TAG, "init: " + context.getPackageName());
        disable();
        work = null;
        workW = workH = 0;
    }

    public void setDataAvilableInterface(TrackingDataAvilable callback) {
        this.callback = callback;
    }

    public void setEnableFaceTracking(boolean enable) {
        enableFaceTracking = enable;
    }

    public synchronized void setEnableObjectTracking(boolean enable) {
        enableObjectTracking = enable;
        if (!enable) disable();
    }

    /** Drops the tracked target (and a box not yet started); nothing is reported until a new box. */
    public synchronized void disable() {
        pendingRect = null;
        tracking = false;
        template = null;
        lostCount = 0;
        lastRect = null;
    }

    /** Phone angle in degrees (0 portrait, 90 landscape); faces are searched upright for it. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** rect is in the pixels of a view viewWidth x viewHeight that shows the whole frame. */
    public synchronized void setTrackingRect(ObjectTracking.TrackingRect rect, int viewWidth, int viewHeight) {
        if (rect == null || viewWidth <= 0 || viewHeight <= 0) return;
        pendingRect = new float[]{(float) rect.x / viewWidth, (float) rect.y / viewHeight,
                (float) rect.width / viewWidth, (float) rect.hight / viewHeight};
        tracking = false;
    }

    public int getWidth() {
        return workW;
    }

    public int getHeight() {
        return workH;
    }

    public int reMapXScreen(int value, int viewWidth) {
        return workW == 0 ? value : value * viewWidth / workW;
    }

    public int reMapYScreen(int value, int viewHeight) {
        return workH == 0 ? value : value * viewHeight / workH;
    }

    /** The last working frame with the tracked box drawn, once per new frame; null otherwise. */
    public synchronized Bitmap getBitmap() {
        if (!bitmapDirty || work == null) return null;
        bitmapDirty = false;
        int[] argb = new int[workW * workH];
        for (int i = 0; i < argb.length; i++) {
            int v = work[i] & 0xff;
            argb[i] = 0xff000000 | (v << 16) | (v << 8) | v;
        }
        ObjectTracking.TrackingRect r = lastRect;
        if (r != null && r.width > 0 && r.hight > 0) {
            for (int x = Math.max(0, r.x); x < Math.min(workW, r.x + r.width); x++) {
                if (r.y >= 0 && r.y < workH) argb[r.y * workW + x] = 0xff00d641;
                int b = r.y + r.hight - 1;
                if (b >= 0 && b < workH) argb[b * workW + x] = 0xff00d641;
            }
            for (int y = Math.max(0, r.y); y < Math.min(workH, r.y + r.hight); y++) {
                if (r.x >= 0 && r.x < workW) argb[y * workW + r.x] = 0xff00d641;
                int rr = r.x + r.width - 1;
                if (rr >= 0 && rr < workW) argb[y * workW + rr] = 0xff00d641;
            }
        }
        return Bitmap.createBitmap(argb, workW, workH, Bitmap.Config.ARGB_8888);
    }

    /** A frame for object tracking. */
    public void frameUpdate(ByteBuffer frame, int width, int height) {
        ObjectTracking.TrackingRect result;
        boolean report;
        synchronized (this) {
            if (!enableObjectTracking || frame == null || width <= 0 || height <= 0) return;
            work = downscale(frame, width, height);
            bitmapDirty = true;
            if (pendingRect != null) {
                startTarget();
                result = lastRect;
                report = true;
            } else if (tracking) {
                result = track();
                report = true;
            } else {
                return;
            }
        }
        TrackingDataAvilable cb = callback;
        if (report && cb != null) cb.available(result, ID_OBJECT);
    }

    /** A frame for face tracking; front tells whether it comes from the front camera. */
    public void frameUpdate(ByteBuffer frame, int width, int height, boolean front) {
        if (!enableFaceTracking || frame == null || width <= 0 || height <= 0 || faceBusy) return;
        final byte[] grey;
        final int w, h;
        synchronized (this) {
            frontCamera = front;
            work = downscale(frame, width, height);
            bitmapDirty = true;
            grey = work;
            w = workW;
            h = workH;
        }
        faceBusy = true;
        final int angle = orientation;
        faceWorker.execute(() -> {
            try {
                ObjectTracking.TrackingRect face = findFace(grey, w, h, angle);
                synchronized (ObjectTrackingManager.this) {
                    lastRect = face;
                }
                TrackingDataAvilable cb = callback;
                if (enableFaceTracking && cb != null) cb.available(face, ID_FACE);
            } catch (RuntimeException e) {
                Log.e(TAG, "face detection failed", e);
            } finally {
                faceBusy = false;
            }
        });
    }

    private byte[] downscale(ByteBuffer frame, int width, int height) {
        int f = (Math.max(width, height) + MAX_WORK_SIDE - 1) / MAX_WORK_SIDE;
        if (f < 1) f = 1;
        workW = width / f;
        workH = height / f;
        byte[] src;
        int off;
        if (frame.hasArray()) {
            src = frame.array();
            off = frame.arrayOffset() + frame.position();
        } else {
            src = new byte[width * height];
            ByteBuffer d = frame.duplicate();
            d.get(src);
            off = 0;
        }
        byte[] out = new byte[workW * workH];
        int area = f * f;
        for (int y = 0; y < workH; y++) {
            for (int x = 0; x < workW; x++) {
                int sum = 0;
                for (int dy = 0; dy < f; dy++) {
                    int row = off + (y * f + dy) * width + x * f;
                    for (int dx = 0; dx < f; dx++) sum += src[row + dx] & 0xff;
                }
                out[y * workW + x] = (byte) (sum / area);
            }
        }
        return out;
    }

    private void startTarget() {
        float[] p = pendingRect;
        pendingRect = null;
        tplW = Math.max(MIN_TEMPLATE_SIDE, Math.min(workW, Math.round(p[2] * workW)));
        tplH = Math.max(MIN_TEMPLATE_SIDE, Math.min(workH, Math.round(p[3] * workH)));
        posX = clamp(Math.round(p[0] * workW), 0, workW - tplW);
        posY = clamp(Math.round(p[1] * workH), 0, workH - tplH);
        template = patch(posX, posY);
        tracking = true;
        lostCount = 0;
        lastRect = new ObjectTracking.TrackingRect(posX, posY, tplW, tplH);
    }

    private ObjectTracking.TrackingRect track() {
        if (tplW > workW || tplH > workH) {
            tracking = false;
            lastRect = null;
            return null;
        }
        int radius = Math.max(16, Math.max(tplW, tplH));
        int bestX = posX, bestY = posY;
        float best = -2f;
        for (int y = Math.max(0, posY - radius); y <= Math.min(workH - tplH, posY + radius); y += 2) {
            for (int x = Math.max(0, posX - radius); x <= Math.min(workW - tplW, posX + radius); x += 2) {
                float s = ncc(x, y, 2);
                if (s > best) {
                    best = s;
                    bestX = x;
                    bestY = y;
                }
            }
        }
        int cx = bestX, cy = bestY;
        best = -2f;
        for (int y = Math.max(0, cy - 2); y <= Math.min(workH - tplH, cy + 2); y++) {
            for (int x = Math.max(0, cx - 2); x <= Math.min(workW - tplW, cx + 2); x++) {
                float s = ncc(x, y, 1);
                if (s > best) {
                    best = s;
                    bestX = x;
                    bestY = y;
                }
            }
        }
        if (best >= MIN_SCORE) {
            posX = bestX;
            posY = bestY;
            lostCount = 0;
            if (best >= UPDATE_SCORE) {
                float[] now = patch(posX, posY);
                for (int i = 0; i < template.length; i++) template[i] = template[i] * 0.9f + now[i] * 0.1f;
            }
            lastRect = new ObjectTracking.TrackingRect(posX, posY, tplW, tplH);
            return lastRect;
        }
        if (++lostCount >= LOST_FRAMES) {
            Log.i(TAG, "target lost");
            tracking = false;
            lastRect = null;
            return null;
        }
        return new ObjectTracking.TrackingRect(posX, posY, tplW, tplH);
    }

    private float[] patch(int px, int py) {
        float[] t = new float[tplW * tplH];
        for (int y = 0; y < tplH; y++) {
            for (int x = 0; x < tplW; x++) t[y * tplW + x] = work[(py + y) * workW + px + x] & 0xff;
        }
        return t;
    }

    /** Normalised cross-correlation of the template with the frame at (px, py), sampling every step pixels. */
    private float ncc(int px, int py, int step) {
        double st = 0, st2 = 0, si = 0, si2 = 0, sit = 0;
        int n = 0;
        for (int y = 0; y < tplH; y += step) {
            int row = (py + y) * workW + px;
            for (int x = 0; x < tplW; x += step) {
                float t = template[y * tplW + x];
                int i = work[row + x] & 0xff;
                st += t;
                st2 += t * t;
                si += i;
                si2 += i * i;
                sit += i * t;
                n++;
            }
        }
        double vt = st2 - st * st / n;
        double vi = si2 - si * si / n;
        double cov = sit - si * st / n;
        if (vt < 1e-6 || vi < 1e-6) return 0f;
        return (float) (cov / Math.sqrt(vt * vi));
    }

    private ObjectTracking.TrackingRect findFace(byte[] grey, int w, int h, int angle) {
        boolean turn = angle == 90 || angle == 270;
        int bw = turn ? h : w;
        int bh = turn ? w : h;
        bw &= ~1; // FaceDetector needs an even width
        if (bw <= 0 || bh <= 0) return new ObjectTracking.TrackingRect(0, 0, 0, 0);
        int[] px = new int[bw * bh];
        for (int y = 0; y < bh; y++) {
            for (int x = 0; x < bw; x++) {
                int[] s = toFrame(x, y, w, h, angle);
                int v = grey[s[1] * w + s[0]] & 0xff;
                px[y * bw + x] = 0xff000000 | (v << 16) | (v << 8) | v;
            }
        }
        Bitmap upright = Bitmap.createBitmap(px, bw, bh, Bitmap.Config.RGB_565);
        FaceDetector.Face[] faces = new FaceDetector.Face[4];
        int found = new FaceDetector(bw, bh, faces.length).findFaces(upright, faces);
        FaceDetector.Face biggest = null;
        for (int i = 0; i < found; i++) {
            if (faces[i] != null && (biggest == null || faces[i].eyesDistance() > biggest.eyesDistance())) biggest = faces[i];
        }
        if (biggest == null) return new ObjectTracking.TrackingRect(0, 0, 0, 0);
        PointF mid = new PointF();
        biggest.getMidPoint(mid);
        float e = biggest.eyesDistance();
        // A face is about two eye distances wide and 2.4 high, the eyes a little above its centre.
        int[] a = toFrame(Math.round(mid.x - e), Math.round(mid.y - e), w, h, angle);
        int[] b = toFrame(Math.round(mid.x + e), Math.round(mid.y + 1.4f * e), w, h, angle);
        int left = clamp(Math.min(a[0], b[0]), 0, w - 1);
        int top = clamp(Math.min(a[1], b[1]), 0, h - 1);
        int right = clamp(Math.max(a[0], b[0]), 0, w - 1);
        int bottom = clamp(Math.max(a[1], b[1]), 0, h - 1);
        Log.d(TAG, "face " + (frontCamera ? "front" : "back") + " at " + left + "," + top);
        return new ObjectTracking.TrackingRect(left, top, right - left, bottom - top);
    }

    /**
     * Maps a point of the upright picture back into the frame. At 90 degrees the phone lies with its
     * top to the left, so the upright picture is the frame turned a quarter counter-clockwise.
     */
    private static int[] toFrame(int x, int y, int w, int h, int angle) {
        int fx, fy;
        if (angle == 90) {
            fx = w - 1 - y;
            fy = x;
        } else if (angle == 270) {
            fx = y;
            fy = h - 1 - x;
        } else {
            fx = x;
            fy = y;
        }
        return new int[]{clamp(fx, 0, w - 1), clamp(fy, 0, h - 1)};
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : Math.min(v, hi);
    }
}
