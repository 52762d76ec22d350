/*
 * Converts pixel data between packed forms. RGB byte triples become ARGB ints, ARGB ints become a
 * Y plane followed by interleaved V,U bytes, a four-byte-per-pixel buffer is reduced to its first
 * byte per pixel, and bytes are printed as hex. The methods don't depend on each other. Only
 * encodeYUV420SP keeps state: a static scratch array sized by the last width and height.
 */
package com.alnovel.android.smoothcam.util;

import java.nio.ByteBuffer;

public class YUVutils {

    private static final String TAG = "YUVutils";
    private static int mwidth;
    private static int mheight;
    /**
     * Scratch copy of one 4-byte-per-pixel frame, reused while width and height match the previous
     * call.
     */
    private static byte[] tmpbytes;
    /**
     * Packs RGB byte triples into opaque ARGB colors; an incomplete trailing triple becomes black.
     */
    public static  int[]  convertByteToColor(byte[] wiredbytes){
        // Empty input returns null rather than an empty array.
        int size = wiredbytes.length;
        if(size ==0)    return null;

        boolean postIncomplete = false;
        if(size%3 != 0){
            postIncomplete = true;
        }
        int r,g,b;
        int colors[];
        if(postIncomplete){
            // For example, 7 bytes give 3 colours: two full pixels and a black one for the
            // leftover byte, whose value is ignored.
            colors = new int[size/3 + 1];
        }else{
            colors = new int[size/3];
        }

        int count = postIncomplete ? colors.length - 1 : colors.length;
        for(int i=0; i<count; i++){
            int color = 0x00000000;
            // Masking after the shift strips the sign extension of Java's signed byte, so a byte
            // of 0xFF contributes 255 rather than -1.
            b = wiredbytes[i*3+2] & 0x000000FF;
            g = (wiredbytes[i*3+1]<<8) & 0x0000FF00;
            r = (wiredbytes[i*3]<<16) & 0x00FF0000;
            color |= b ;
            color |= g ;
            color |= r ;
            color |= 0xFF000000;
            colors[i] = color;
        }
        if(postIncomplete){
            colors[colors.length-1] = 0xFF000000;
        }

        return colors;
    }

    /**
     * Reads width*height*4 bytes from the buffer's current position, advancing it. The first byte
     * of each 4-byte group goes into the first width*height entries of yuv420sp, and the rest of
     * yuv420sp is not written. ByteBuffer.get throws BufferUnderflowException if fewer bytes
     * remain.
     */
    public static void encodeYUV420SP(byte[] yuv420sp, ByteBuffer buffer, int width,
                                         int height) {

        int frameSize = width * height;
        // Reallocated only when the size changes; every call shares this one array.
        if(tmpbytes==null || mwidth!=width || mheight!=height){
            tmpbytes = new byte[frameSize*4];
            mwidth = width;
            mheight = height;
        }

        buffer.get(tmpbytes);
        for (int j = 0; j < frameSize; j++) {
            yuv420sp[j] = tmpbytes[j*4];
        }
    }

    /**
     * Writes a full Y plane, then, starting at offset width*height, a V,U pair for every pixel
     * whose row and running index are both even. White (255,255,255) gives Y 235, U 128 and V 128;
     * black gives Y 16 with U and V at 128. With even width and height that is one pair per 2x2
     * block, so yuv420sp needs width*height*3/2 bytes.
     */
    public static void encode_YUV420SP(byte[] yuv420sp, int[] argb, int width,
                                           int height) {
        int frameSize = width * height;

        int yIndex = 0;
        int uvIndex = frameSize;

        int a, R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                a = (argb[index] & 0xff000000) >> 24; // a is not used
                // obtain the R, G, B components from the RGB value
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff) >> 0;

                // well known RGB to YUV algorithm
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // NV21 has a plane of Y and interleaved planes of VU each
                // sampled by a factor of 2
                // meaning for every 4 Y pixels there are 1 V and 1 U. Note the
                // sampling is every other
                // pixel AND every other scanline.
                // ---Y---
                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255
                        : Y));
                // The test uses index, the pixel count across the whole image, not i; with an even
                // width the two have the same parity.
                if (j % 2 == 0 && index % 2 == 0) {
                    // ---V--- then ---U---
                    yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255
                            : V));
                    yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255
                            : U));
                }

                index ++;
            }
        }
    }
    /**
     * 字节数组转16进制字符串
     * @param b 字节数组
     * @return 16进制字符串
     */
    public static String parseByte2HexStr(byte b[]) {
        // Each byte is masked to 0..255 and padded to two digits, then the whole string is
        // upper-cased. For example, {0x0A, (byte)0xFF} gives 0AFF, and an empty array gives an
        // empty string.
        StringBuffer sb = new StringBuffer();
        String tmp;
        for (int n = 0; n < b.length; n++) {
            tmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
            sb.append((tmp.length() == 1) ? "0" + tmp : tmp);
        }
        return sb.toString().toUpperCase();
    }
    /**
     * Same arithmetic and output layout as encode_YUV420SP. The Y plane comes first, then V,U
     * pairs for even rows and even running indexes, starting at offset width*height of yuvbytes.
     */
    public static void  rgb2YCbCr420(byte[] yuvbytes,int[] pixels,int width, int height)
    {
        int frameSize = width * height;

        int yIndex = 0;
        int uvIndex = frameSize;

        int a, R, G, B, Y, U, V;
        int index = 0;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                a = (pixels[index] & 0xff000000) >> 24; // a is not used
                // obtain the R, G, B components from the RGB value
                R = (pixels[index] & 0xff0000) >> 16;
                G = (pixels[index] & 0xff00) >> 8;
                B = (pixels[index] & 0xff) >> 0;

                // well known RGB to YUV algorithm
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // NV21 has a plane of Y and interleaved planes of VU each
                // sampled by a factor of 2
                // meaning for every 4 Y pixels there are 1 V and 1 U. Note the
                // sampling is every other
                // pixel AND every other scanline.
                // ---Y---
                yuvbytes[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255
                        : Y));
                if (j % 2 == 0 && index % 2 == 0) {
                    // ---V--- then ---U---
                    yuvbytes[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255
                            : V));
                    yuvbytes[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255
                            : U));
                }

                index ++;
            }
        }
    }




}
