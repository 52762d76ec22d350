package com.alnovel.android.smoothcam.util;

import java.util.Locale;

/**
 * Text helpers of the camera screen.
 */
public class StringUtil {
    /**
     * Seconds as "HH:MM:SS" (recording time, countdowns); a negative time shows as 00:00:00.
     */
    public static String getStringTime(long seconds) {
        long s = Math.max(0, seconds);
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
