/*
 * Stand-in for the phone's face detector (android.media.FaceDetector's native library, FFTEm),
 * which Robolectric lacks (findFaces finds nothing). It looks for faces as pairs of eyes: dark
 * round blobs of about the same size, side by side, with light skin between and below them. Each
 * face reports the point between its eyes and their distance, as the real detector does. It finds
 * the faces of CameraStandIn's scene (and any picture drawn that way), computed from the pixels.
 */
package com.alnovel.android.smoothcam.standin;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@Implements(FaceDetector.class)
public class StandInFaceDetector {
    /** Luma below which a pixel can be part of an eye, and how much lighter the skin round it is. */
    private static final int DARK = 70, SKIN_CONTRAST = 80;

    /** Faces of the last picture searched: {mid x, mid y, eyes distance, confidence}. */
    private final List<float[]> found = new ArrayList<>();

    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(FaceDetector.class, "sInitialized", true);
    }

    @Implementation
    protected int fft_initialize(int width, int height, int maxFaces) {
        return 0;
    }

    @Implementation
    protected int fft_detect(Bitmap bitmap) {
        found.clear();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] luma = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            luma[i] = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
        }
        List<int[]> eyes = blobs(luma, w, h);   // {sum x, sum y, area, min x, min y, max x, max y}
        boolean[] used = new boolean[eyes.size()];
        for (int i = 0; i < eyes.size(); i++) {
            for (int j = 0; j < eyes.size() && !used[i]; j++) {
                int[] a = eyes.get(i), b = eyes.get(j);
                if (used[j] || i == j) continue;
                float ax = (float) a[0] / a[2], ay = (float) a[1] / a[2], bx = (float) b[0] / b[2], by = (float) b[1] / b[2];
                float dx = bx - ax, dy = by - ay;
                if (dx <= 0 || Math.abs(dy) > 0.25f * dx) continue;                 // side by side, left to right
                if (a[2] > 2 * b[2] || b[2] > 2 * a[2]) continue;                  // about the same size
                float side = Math.max(a[5] - a[3], a[6] - a[4]) + 1;
                if (side < 0.1f * dx || side > 0.5f * dx) continue;               // eyes, not a pair of dark areas
                float mx = (ax + bx) / 2, my = (ay + by) / 2;
                int skin = Math.min(at(luma, w, h, mx, my), at(luma, w, h, mx, my + 0.5f * dx));
                int cheeks = Math.min(at(luma, w, h, ax, ay + 0.5f * dx), at(luma, w, h, bx, by + 0.5f * dx));
                if (Math.min(skin, cheeks) < DARK + SKIN_CONTRAST) continue;
                used[i] = used[j] = true;
                found.add(new float[]{mx, my, dx, Math.min(1f, 0.5f + (Math.min(skin, cheeks) - DARK) / 255f)});
            }
        }
        return found.size();
    }

    @Implementation
    protected void fft_get_face(FaceDetector.Face face, int i) {
        float[] f = found.get(i);
        ReflectionHelpers.setField(face, "mMidPointX", f[0]);
        ReflectionHelpers.setField(face, "mMidPointY", f[1]);
        ReflectionHelpers.setField(face, "mEyesDist", f[2]);
        ReflectionHelpers.setField(face, "mConfidence", f[3]);
    }

    @Implementation
    protected void fft_destroy() {
    }

    private static int at(int[] luma, int w, int h, float x, float y) {
        int ix = Math.round(x), iy = Math.round(y);
        return ix < 0 || iy < 0 || ix >= w || iy >= h ? 0 : luma[iy * w + ix];
    }

    /** The dark, roundish blobs (4-connected) that are small enough to be eyes. */
    private static List<int[]> blobs(int[] luma, int w, int h) {
        List<int[]> out = new ArrayList<>();
        boolean[] seen = new boolean[luma.length];
        int[] stack = new int[luma.length];
        for (int start = 0; start < luma.length; start++) {
            if (seen[start] || luma[start] >= DARK) continue;
            int[] b = {0, 0, 0, w, h, 0, 0};
            int top = 0;
            stack[top++] = start;
            seen[start] = true;
            while (top > 0) {
                int p = stack[--top], x = p % w, y = p / w;
                b[0] += x;
                b[1] += y;
                b[2]++;
                b[3] = Math.min(b[3], x);
                b[4] = Math.min(b[4], y);
                b[5] = Math.max(b[5], x);
                b[6] = Math.max(b[6], y);
                int[] next = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
                for (int q : next) {
                    if (q >= 0 && !seen[q] && luma[q] < DARK) {
                        seen[q] = true;
                        stack[top++] = q;
                    }
                }
            }
            int bw = b[5] - b[3] + 1, bh = b[6] - b[4] + 1;
            if (b[2] >= 3 && bw <= 2 * bh && bh <= 2 * bw && b[2] * 400 < luma.length) out.add(b);
        }
        return out;
    }
}
