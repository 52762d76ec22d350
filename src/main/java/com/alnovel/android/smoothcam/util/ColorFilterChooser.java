package com.alnovel.android.smoothcam.util;

import com.ixnono.magicfilter.filter.helper.MagicFilterType;

/**
 * Chooses the colour filter for a position of the camera screen's filter list (CameraConstants
 * .getFilters: original, amaro, fairytale, black and white, antique, white cat, romance, sakura,
 * calm, early bird), mapped to the closest filter the engine has, and keeps the chosen position
 * (currentFilterPosition) for recording and the resolution settings.
 */
public class ColorFilterChooser {
    public static int currentFilterPosition = 0;

    private static final MagicFilterType[] FILTERS = {
            MagicFilterType.NONE,       // original
            MagicFilterType.AMARO,      // amaro
            MagicFilterType.NASHVILLE,  // fairytale: soft pastel
            MagicFilterType.INKWELL,    // black and white
            MagicFilterType.N1977,      // antique
            MagicFilterType.RISE,       // white cat: light and bright
            MagicFilterType.VALENCIA,   // romance: warm
            MagicFilterType.BROOKLYN,   // sakura: pink tint
            MagicFilterType.SIERRA,     // calm: faded
            MagicFilterType.EARLYBIRD,  // early bird
    };

    /**
     * The filter at position, which becomes the current one; a position outside the list is the
     * original picture.
     */
    public static MagicFilterType getFilterType(int position) {
        if (position < 0 || position >= FILTERS.length) {
            currentFilterPosition = 0;
            return MagicFilterType.NONE;
        }
        currentFilterPosition = position;
        return FILTERS[position];
    }
}
