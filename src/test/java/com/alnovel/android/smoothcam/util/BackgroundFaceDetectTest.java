/*
 * Draws a skin-coloured oval with two dark eyes on a plain bitmap and checks that findFace maps
 * the face to screen coordinates scaled to -1000..1000. A face-free bitmap must give null. Native
 * graphics mode is needed so the drawing calls really change the pixels.
 */
package com.alnovel.android.smoothcam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The face found on a screen picture becomes the gimbal's target, -1000..1000 from the middle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundFaceDetectTest {
    @Test
    public void faceOnTheScreenIsTheTargetAndNoFaceIsNone() {
        Bitmap screen = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        screen.eraseColor(0xff30a040);
        assertNull(BackgroundFaceDetect.RecordService.findFace(screen));

        // A face with its eyes 40 px apart, midway between them at (270, 160).
        Canvas c = new Canvas(screen);
        Paint p = new Paint();
        p.setColor(0xffe8b890);
        c.drawOval(new RectF(230, 120, 310, 216), p);
        p.setColor(0xff202020);
        c.drawCircle(250, 160, 5, p);
        c.drawCircle(290, 160, 5, p);
        float[] target = BackgroundFaceDetect.RecordService.findFace(screen);
        // 270 * 2000 / 360 - 1000 = 500 and 160 * 2000 / 640 - 1000 = -500, each with a tolerance
        // of 10.
        assertEquals(270 * 2000f / 360 - 1000, target[0], 10);
        assertEquals(160 * 2000f / 640 - 1000, target[1], 10);
    }
}
