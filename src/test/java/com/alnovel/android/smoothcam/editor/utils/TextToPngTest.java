/*
 * Checks that text rendered to a bitmap is sized to fit its text and keeps that size and its
 * colour through a PNG round trip. The converter's getWidth and getHeight report the most recent
 * createTextImage call, so each size is read right after the image it belongs to.
 */
package com.alnovel.android.smoothcam.editor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToPngTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void theImageFitsTheTextLinesAndIsSavedAsPng() throws Exception {
        TextToPng toPng = new TextToPng();
        Bitmap one = toPng.createTextImage("Hi", "#FF0000");
        // Read now, before the later calls overwrite the converter's last size.
        int shortWidth = toPng.getWidth();
        int oneLine = toPng.getHeight();
        assertEquals(one.getWidth(), shortWidth);
        toPng.createTextImage("Hello there", "#FF0000");
        assertTrue(toPng.getWidth() > shortWidth);
        Bitmap two = toPng.createTextImage("Hi\nHi", "#00FF00");
        // A second line must add more than half the text size to the height, not just a few
        // pixels.
        assertTrue(toPng.getHeight() > oneLine + TextToPng.TEXT_SIZE / 2);
        // The top-left corner stays transparent, so the background is not filled.
        assertEquals(Color.TRANSPARENT, two.getPixel(0, 0));

        String path = new File(dir.getRoot(), "t.png").getPath();
        TextToPng.saveBitmap(one, path);
        byte[] png = Files.readAllBytes(new File(path).toPath());
        Bitmap read = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(shortWidth, read.getWidth());
        assertEquals(oneLine, read.getHeight());
        boolean red = false;
        // The loops stop at the first opaque, strongly red pixel; text drawn in #FF0000 must leave
        // at least one such pixel after PNG encoding and decoding.
        for (int x = 0; x < read.getWidth() && !red; x++) {
            for (int y = 0; y < read.getHeight() && !red; y++) {
                int c = read.getPixel(x, y);
                red = Color.alpha(c) > 200 && Color.red(c) > 200 && Color.green(c) < 50;
            }
        }
        assertTrue(red);
    }

    @Test
    public void emptyTextStillGivesAnImage() {
        TextToPng toPng = new TextToPng();
        Bitmap empty = toPng.createTextImage("", "#FFFFFF");
        // With no text the width is just the padding on both sides, while the height still exceeds
        // it, so an empty line keeps its height.
        assertEquals(2 * TextToPng.PADDING, empty.getWidth());
        assertTrue(toPng.getHeight() > 2 * TextToPng.PADDING);
    }
}
