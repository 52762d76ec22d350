/*
 * Stand-in for OpenCV's org.opencv.android.OpenCVLoader (OpenCV Android SDK). The app uses
 * OpenCV only through code that runs in Java here (the object tracker stand-in, the panorama
 * stitching in HandlerService), so "loading" checks that OpenCV's native library is present when
 * one is installed and otherwise reports the Java replacement as loaded. initAsync has no OpenCV
 * Manager to bind to: it reports the same result to the callback on the main thread.
 */
package org.opencv.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OpenCVLoader {
    /** Name of OpenCV's native library, loaded when present. */
    private static final String NATIVE_LIBRARY = "opencv_java4";
    private static Boolean loaded;

    public static boolean initDebug() {
        return initDebug(false);
    }

    public static synchronized boolean initDebug(boolean initCuda) {
        if (loaded == null) {
            try {
                System.loadLibrary(NATIVE_LIBRARY);
            } catch (UnsatisfiedLinkError e) {
                // No native OpenCV here: the Java replacements of its parts are used instead.
            }
            loaded = true;
        }
        return loaded;
    }

    public static boolean initAsync(String version, Context context, final LoaderCallbackInterface callback) {
        final boolean ok = initDebug();
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onManagerConnected(ok ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED));
        return true;
    }
}
