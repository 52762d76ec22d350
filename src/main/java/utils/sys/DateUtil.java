package utils.sys;

import java.util.Locale;

/** Durations in seconds as clock text. */
public class DateUtil {

    /** "mm:ss", e.g. 75 gives "01:15"; minutes go past 59 rather than rolling into hours. */
    public static String secondsToMin(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** "HH:mm:ss", e.g. 3725 gives "01:02:05". */
    public static String secondsToHour(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
