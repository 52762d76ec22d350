package utils.io;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/** Space on the external storage, where photos and videos are saved. */
public class SDCardUtil {

    /**
     * The free space on the external storage in GB with one decimal, e.g. "12.3"; callers add the
     * unit. "0.0" when the storage isn't mounted.
     */
    public static String getSDCardAllSize() {
        double gb = 0;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            gb = stat.getAvailableBytes() / (1024.0 * 1024.0 * 1024.0);
        }
        return String.format(Locale.US, "%.1f", gb);
    }
}
