/*
 * Stand-in for the phone's JPEG encoder of camera frames (android.graphics.YuvImage's native
 * part), which Robolectric lacks (compressToJpeg gives false and no bytes): an NV21 frame, or the
 * part of it YuvImage asks for, becomes a real JPEG through Bitmap.compress.
 */
package com.alnovel.android.smoothcam.standin;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class StandInYuvImage {
    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
                                                  int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
        if (format != ImageFormat.NV21) return false;
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int yy = yuv[offsets[0] + y * strides[0] + x] & 0xff;
                int c = offsets[1] + (y / 2) * strides[1] + (x / 2) * 2;
                int v = (yuv[c] & 0xff) - 128, u = (yuv[c + 1] & 0xff) - 128;
                int r = clamp(yy + 1.402f * v), g = clamp(yy - 0.344f * u - 0.714f * v), b = clamp(yy + 1.772f * u);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        bitmap.recycle();
        return ok;
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
