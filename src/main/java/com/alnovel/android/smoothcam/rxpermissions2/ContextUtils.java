package com.alnovel.android.smoothcam.rxpermissions2;

import android.content.Context;

import utils.video.ApplicationUtils;

/** The application context for code that is handed none. */
public class ContextUtils {

    /**
     * The Application stored by ApplicationUtils.onCreate, or else the one the framework's
     * ActivityThread holds for this process.
     */
    public static Context getContext() {
        Context context = ApplicationUtils.getContext();
        if (context != null) {
            return context;
        }
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application context", e);
        }
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }
}
