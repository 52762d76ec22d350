/*
 * The app's debug log: writes a message to logcat under the app's tag, or under the given tag.
 */
package com.alnovel.android.smoothcam.tool;

import android.util.Log;

public class CTAG {
    private static final String TAG = "CTAG";

    public static void showLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void showLog(String tag, String msg) {
        Log.d(tag, msg);
    }
}
