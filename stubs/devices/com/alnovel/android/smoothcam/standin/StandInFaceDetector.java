/*
 * Stand-in for the phone's face detector (android.media.FaceDetector, whose native finder
 * Robolectric lacks: it finds no face). Like the phone's, it finds faces by their eyes: in the
 * picture's brightness it looks for small dark spots with light skin around them, pairs two spots
 * side by side at the same height as a face's eyes, and reports each pair's midpoint and eye
 * distance. The person of CameraStandIn (CameraStandIn.person) is such a face.
 */
package com.alnovel.android.smoothcam.standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@Implements(FaceDetector.class)
public class StandInFaceDetector {
    private static final int DARK = 70, SKIN = 150;

    @RealObject
    private FaceDetector real;

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] luma = new int[w * h];
        bitmap.getPixels(luma, 0, w, 0, 0, w, h);
        for (int i = 0; i < luma.length; i++) {
            int c = luma[i];
            luma[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        }
        List<float[]> eyes = eyes(luma, w, h);
        int n = 0;
        boolean[] used = new boolean[eyes.size()];
        for (int i = 0; i < eyes.size() && n < faces.length; i++) {
            if (used[i]) continue;
            float[] a = eyes.get(i);
            int partner = -1;
            for (int j = i + 1; j < eyes.size(); j++) {
                float[] b = eyes.get(j);
                float dx = Math.abs(b[0] - a[0]);
                if (!used[j] && dx >= 3 * a[2] && dx <= w / 2f && Math.abs(b[1] - a[1]) <= Math.max(2, dx / 4)
                        && (partner < 0 || dx < Math.abs(eyes.get(partner)[0] - a[0]))) {
                    partner = j;
                }
            }
            if (partner < 0) continue;
            used[i] = used[partner] = true;
            float[] b = eyes.get(partner);
            FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                    ReflectionHelpers.ClassParameter.from(FaceDetector.class, real));
            ReflectionHelpers.setField(face, "mConfidence", 0.6f);
            ReflectionHelpers.setField(face, "mMidPointX", (a[0] + b[0]) / 2);
            ReflectionHelpers.setField(face, "mMidPointY", (a[1] + b[1]) / 2);
            ReflectionHelpers.setField(face, "mEyesDist", Math.abs(b[0] - a[0]));
            faces[n++] = face;
        }
        return n;
    }

    /** Dark spots (centre x, y and radius) of eye size with skin all round them. */
    private static List<float[]> eyes(int[] luma, int w, int h) {
        List<float[]> eyes = new ArrayList<>();
        boolean[] seen = new boolean[w * h];
        int[] stack = new int[w * h];
        for (int start = 0; start < luma.length; start++) {
            if (seen[start] || luma[start] >= DARK) continue;
            int top = 0, area = 0;
            long sx = 0, sy = 0;
            int minX = w, maxX = 0, minY = h, maxY = 0;
            stack[top++] = start;
            seen[start] = true;
            while (top > 0) {
                int p = stack[--top], x = p % w, y = p / w;
                area++;
                sx += x;
                sy += y;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                int[] next = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
                for (int q : next) {
                    if (q >= 0 && !seen[q] && luma[q] < DARK) {
                        seen[q] = true;
                        stack[top++] = q;
                    }
                }
            }
            int bw = maxX - minX + 1, bh = maxY - minY + 1;
            if (area < 3 || bw > w / 8 || bh > h / 8 || bw > 2 * bh || bh > 2 * bw) continue;
            float cx = (float) sx / area, cy = (float) sy / area, r = Math.max(bw, bh) / 2f;
            if (skinAround(luma, w, h, cx, cy, 2 * r + 1)) eyes.add(new float[]{cx, cy, r});
        }
        return eyes;
    }

    private static boolean skinAround(int[] luma, int w, int h, float cx, float cy, float d) {
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            int x = Math.round(cx + (float) (d * Math.cos(a))), y = Math.round(cy + (float) (d * Math.sin(a)));
            if (x < 0 || y < 0 || x >= w || y >= h || luma[y * w + x] < SKIN) return false;
        }
        return true;
    }
}
