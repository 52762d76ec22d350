/*
 * Small GL ES 2 helpers of the camera preview and the transition player: shader program linking, float buffers and the
 * texture coordinates that turn the camera picture upright (and mirror the front camera).
 */
package com.ixnono.magicfilter.utils;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class OpenGlUtils {
    private static final String TAG = "OpenGlUtils";

    private OpenGlUtils() {
    }

    public static FloatBuffer floats(float[] a) {
        FloatBuffer b = ByteBuffer.allocateDirect(a.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(a).position(0);
        return b;
    }

    /**
     * Texture coordinates for the quad (-1,-1) (1,-1) (-1,1) (1,1): the upright picture is the
     * camera picture turned clockwise by degrees, then mirrored left to right for the front camera.
     */
    public static float[] textureCoords(int degrees, boolean mirror) {
        float[][] corners = {{0f, 0f}, {1f, 0f}, {0f, 1f}, {1f, 1f}};
        float[] out = new float[8];
        for (int i = 0; i < 4; i++) {
            float x = mirror ? 1f - corners[i][0] : corners[i][0];
            float y = corners[i][1];
            float u, v;
            switch (((degrees % 360) + 360) % 360) {
                case 90:
                    u = 1f - y;
                    v = x;
                    break;
                case 180:
                    u = 1f - x;
                    v = 1f - y;
                    break;
                case 270:
                    u = y;
                    v = 1f - x;
                    break;
                default:
                    u = x;
                    v = y;
            }
            out[i * 2] = u;
            out[i * 2 + 1] = v;
        }
        return out;
    }

    public static int link(String vertex, String fragment) {
        int vs = compile(GLES20.GL_VERTEX_SHADER, vertex);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, fragment);
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, vs);
        GLES20.glAttachShader(p, fs);
        GLES20.glLinkProgram(p);
        int[] ok = new int[1];
        GLES20.glGetProgramiv(p, GLES20.GL_LINK_STATUS, ok, 0);
        if (ok[0] == 0) Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(p));
        return p;
    }

    private static int compile(int type, String source) {
        int s = GLES20.glCreateShader(type);
        GLES20.glShaderSource(s, source);
        GLES20.glCompileShader(s);
        int[] ok = new int[1];
        GLES20.glGetShaderiv(s, GLES20.GL_COMPILE_STATUS, ok, 0);
        if (ok[0] == 0) Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(s));
        return s;
    }
}
