package com.alnovel.android.smoothcam.editor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders overlay text into a picture for the video editor's export: each line of the text in
 * the given colour ("#RRGGBB") on a transparent ground, with a small margin. getWidth/getHeight
 * give the size of the last picture made.
 */
public class TextToPng {
    private static final String TAG = "TextToPng";
    /** Pixels of the video frame: readable on a 720p or 1080p clip. */
    static final float TEXT_SIZE = 64f;
    static final int PADDING = 8;

    private int width;
    private int height;

    public Bitmap createTextImage(String text, String color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor(color));
        paint.setTextSize(TEXT_SIZE);
        String[] lines = (text == null ? "" : text).split("\n", -1);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, paint.measureText(line));
        }
        width = Math.max(1, (int) Math.ceil(textWidth) + 2 * PADDING);
        height = Math.max(1, (int) Math.ceil(lineHeight * lines.length) + 2 * PADDING);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], PADDING, PADDING - metrics.ascent + i * lineHeight, paint);
        }
        return bitmap;
    }

    /** Writes the picture as a PNG file at path. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap " + path, e);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
