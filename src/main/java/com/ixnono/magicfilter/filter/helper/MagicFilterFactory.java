/*
 * Holds the filter a recording is made with and turns each filter type into its colour matrix:
 * a 4x5 RGBA matrix in android.graphics.ColorMatrix layout (values 0..255), built from a
 * saturation, a contrast, per-channel gains and offsets. The preview shader, the photo and the
 * recorded frames all use the same matrix, so they look alike.
 */
package com.ixnono.magicfilter.filter.helper;

public class MagicFilterFactory {
    /** Filter of the recording being started (set by the camera screen before it records). */
    public static MagicFilterType filterType = MagicFilterType.NONE;

    public static float[] getColorMatrix(MagicFilterType type) {
        if (type == null) type = MagicFilterType.NONE;
        switch (type) {
            case AMARO:     return build(1.10f, 0.90f, 1.05f, 1.02f, 0.98f, 22, 18, 14);
            case BRANNAN:   return build(0.70f, 1.25f, 1.05f, 1.02f, 0.85f, 8, 6, 0);
            case BROOKLYN:  return build(0.85f, 0.85f, 0.95f, 1.05f, 0.98f, 20, 26, 18);
            case EARLYBIRD: return build(0.75f, 0.90f, 1.10f, 1.00f, 0.80f, 24, 12, 4);
            case FREUD:     return build(0.55f, 1.05f, 0.95f, 1.00f, 1.08f, 0, 4, 10);
            case HEFE:      return build(1.30f, 1.20f, 1.08f, 1.00f, 0.88f, 0, 0, 0);
            case HUDSON:    return build(1.05f, 1.05f, 0.90f, 1.00f, 1.15f, 6, 10, 22);
            case INKWELL:   return build(0.00f, 1.15f, 1.00f, 1.00f, 1.00f, 0, 0, 0);
            case KEVIN:     return build(1.05f, 1.05f, 1.12f, 1.00f, 0.82f, 10, 4, 0);
            case N1977:     return build(0.85f, 0.90f, 1.08f, 0.95f, 1.00f, 26, 12, 20);
            case NASHVILLE: return build(1.05f, 0.85f, 1.10f, 0.98f, 0.90f, 30, 16, 24);
            case PIXAR:     return build(1.35f, 1.10f, 1.02f, 1.02f, 1.02f, 10, 10, 10);
            case RISE:      return build(0.95f, 0.85f, 1.08f, 1.04f, 0.92f, 28, 22, 12);
            case SIERRA:    return build(0.80f, 0.80f, 1.02f, 1.00f, 0.96f, 30, 26, 22);
            case SUTRO:     return build(0.60f, 1.10f, 0.92f, 0.85f, 0.95f, -6, -10, 0);
            case TOASTER2:  return build(1.15f, 1.20f, 1.18f, 0.98f, 0.75f, 14, 0, -4);
            case VALENCIA:  return build(0.90f, 0.92f, 1.08f, 1.00f, 0.90f, 16, 10, 4);
            case WALDEN:    return build(0.95f, 0.95f, 1.06f, 1.06f, 0.84f, 18, 18, 8);
            case XPROII:    return build(1.25f, 1.30f, 1.08f, 1.06f, 0.86f, 0, 0, 6);
            case NONE:
            default:        return build(1f, 1f, 1f, 1f, 1f, 0, 0, 0);
        }
    }

    /**
     * Saturation around the Rec.601 luma, then contrast around mid grey (128), then a gain per
     * channel, then an offset per channel.
     */
    private static float[] build(float sat, float contrast, float rg, float gg, float bg,
                                 float ro, float go, float bo) {
        final float lr = 0.299f, lg = 0.587f, lb = 0.114f;
        float[][] s = {
                {lr * (1 - sat) + sat, lg * (1 - sat), lb * (1 - sat)},
                {lr * (1 - sat), lg * (1 - sat) + sat, lb * (1 - sat)},
                {lr * (1 - sat), lg * (1 - sat), lb * (1 - sat) + sat}};
        float[] gains = {rg, gg, bg};
        float[] offsets = {ro, go, bo};
        float[] m = new float[20];
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                m[r * 5 + c] = s[r][c] * contrast * gains[r];
            }
            m[r * 5 + 4] = (128f * (1 - contrast)) * gains[r] + offsets[r];
        }
        m[18] = 1f;
        return m;
    }

    /** Applies a 4x5 colour matrix to ARGB pixels in place (alpha is kept). */
    public static void apply(float[] m, int[] argb) {
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[14]);
            argb[i] = (p & 0xff000000) | (nr << 16) | (ng << 8) | nb;
        }
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
    }
}
