/*
 * Clears Glide's image caches, so that a picture file rewritten under the same name is decoded
 * again (the smart-follow preview). Memory is cleared on the main thread, the disk cache on a
 * worker thread, as Glide requires.
 */
package com.alnovel.android.smoothcam.util;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

public class GlideCacheUtil {
    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    public void clearImageAllCache(Context context) {
        final Glide glide = Glide.get(context.getApplicationContext());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            glide.clearMemory();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        }, "glide-clear").start();
    }
}
