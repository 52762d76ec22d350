/*
 * Checks YUVutils pixel packing. An ARGB 4x2 image becomes NV21: eight Y bytes, then one V,U pair
 * per 2x2 block, 12 bytes in total. The test also covers byte triples to opaque colours, taking
 * the first byte of each 4-byte pixel as Y, and uppercase hex output.
 */
package com.alnovel.android.smoothcam.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class YUVutilsTest {
    @Test
    public void argbToNv21HasYPlaneThenOneVuPairPerBlock() {
        int red = 0xFFFF0000, white = 0xFFFFFFFF;
        int[] argb = {red, white, white, white, white, white, white, white}; // 4x2
        byte[] nv21 = new byte[4 * 2 * 3 / 2];
        YUVutils.encode_YUV420SP(nv21, argb, 4, 2);
        // These values use limited range, where white's Y is 235 and zero chroma is 128.
        assertEquals(82, nv21[0] & 0xFF);   // Y of red
        assertEquals(235, nv21[1] & 0xFF);  // Y of white
        assertEquals(240, nv21[8] & 0xFF);  // V of the red block
        assertEquals(90, nv21[9] & 0xFF);   // then U
        assertEquals(128, nv21[10] & 0xFF); // white block: V, U neutral
        assertEquals(128, nv21[11] & 0xFF);
    }

    @Test
    public void packsAndUnpacksPixelBytes() {
        assertArrayEquals(new int[]{0xFF0102FF, 0xFF000000},
                YUVutils.convertByteToColor(new byte[]{1, 2, (byte) 0xFF, 4}));
        byte[] y = new byte[2];
        // The first byte of each 4-byte group is taken, giving 9 and 7 for a 2x1 image.
        YUVutils.encodeYUV420SP(y, ByteBuffer.wrap(new byte[]{9, 1, 1, 1, 7, 1, 1, 1}), 2, 1);
        assertArrayEquals(new byte[]{9, 7}, y);
        assertEquals("0AFF", YUVutils.parseByte2HexStr(new byte[]{0x0A, (byte) 0xFF}));
    }
}
