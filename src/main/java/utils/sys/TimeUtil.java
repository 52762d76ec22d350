package utils.sys;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time stamps used in media file names. */
public class TimeUtil {

    /**
     * The time as "yyyyMMdd_HHmmss", e.g. "20240131_235959". Media names are built as
     * suffix + "_" + hash + extension, and the album scans keep only names that start with "20"
     * and split into three parts on '_', so this text holds exactly one '_'.
     */
    public static String getMediaTime(long millis) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(millis));
    }
}
