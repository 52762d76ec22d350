/*
 * Writes error lines to the Android log, under a fixed tag or one the caller names.
 */
package utils.log;

import android.util.Log;

/** Error log lines. */
public class LogUtil {

    private static final String TAG = "SmoothCam";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
