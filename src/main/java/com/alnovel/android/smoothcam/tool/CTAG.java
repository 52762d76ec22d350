package com.alnovel.android.smoothcam.tool;

import android.util.Log;

import com.alnovel.android.smoothcam.BuildConfig;

/**
 * Debug log lines, written only in builds with BuildConfig.LOG_DEBUG.
 */
public class CTAG {
    private static final String TAG = "CTAG";

    public static void showLog(String msg) {
        showLog(TAG, msg);
    }

    public static void showLog(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.d(tag, msg);
        }
    }
}
