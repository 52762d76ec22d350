/*
 * Stand-in for OpenCV's org.opencv.android.BaseLoaderCallback (OpenCV Android SDK), written from
 * its callers: subclasses handle SUCCESS; any other status, left to this class, tells the user
 * OpenCV could not be loaded and closes the screen that asked for it.
 */
package org.opencv.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status == SUCCESS) return;
        if (mAppContext instanceof Activity) {
            final Activity activity = (Activity) mAppContext;
            new AlertDialog.Builder(activity)
                    .setTitle("OpenCV error")
                    .setMessage("OpenCV could not be loaded (status " + status + "). The screen will close.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                    .show();
        }
    }
}
