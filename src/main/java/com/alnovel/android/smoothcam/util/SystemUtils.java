package com.alnovel.android.smoothcam.util;

import android.content.Context;
import android.content.Intent;

/**
 * Starting other apps: a streaming app by package name (live tracking), or the home screen.
 */
public class SystemUtils {
    /**
     * Starts the launcher activity of the app with this package; false when it isn't installed.
     */
    public static boolean startApplicationWithPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return false;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Shows the home screen, leaving the app running behind it.
     */
    public static void returnLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
