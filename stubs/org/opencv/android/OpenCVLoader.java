/*
 * Stand-in for OpenCV's OpenCVLoader (org.opencv.android). The OpenCV parts this app relies on (the
 * object tracker in stubs/com/alnovel/objecttracking and the panorama stitching) are Java code here,
 * so there is no native library left to load: initialization succeeds, and the asynchronous loader
 * reports SUCCESS to its callback on the main thread.
 */
package org.opencv.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OpenCVLoader {

    public static boolean initDebug() {
        return true;
    }

    public static boolean initDebug(boolean initCuda) {
        return initDebug();
    }

    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onManagerConnected(LoaderCallbackInterface.SUCCESS));
        return true;
    }
}
