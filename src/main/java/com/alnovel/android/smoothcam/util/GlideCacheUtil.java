package com.alnovel.android.smoothcam.util;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;

/**
 * Empties Glide's image caches, so a picture file rewritten under the same name is decoded again.
 */
public class GlideCacheUtil {
    private static final String TAG = "GlideCacheUtil";
    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Memory cache now (Glide allows it only on the main thread), disk cache on a worker thread
     * (Glide forbids it on the main thread).
     */
    public void clearImageAllCache(Context context) {
        final Context app = context.getApplicationContext();
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(app).clearMemory();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(app).clearDiskCache();
                }
            }, TAG).start();
        } catch (RuntimeException e) {
            Log.e(TAG, "clearImageAllCache", e);
        }
    }
}
