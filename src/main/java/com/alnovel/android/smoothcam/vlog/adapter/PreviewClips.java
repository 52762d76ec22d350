/*
 * What the vlog cards show of a raw preview clip besides the clip itself: its first frame (the
 * card's still while the clip is not playing) and its length as "mm:ss". Both are read once per
 * clip with MediaMetadataRetriever and kept.
 */
package com.alnovel.android.smoothcam.vlog.adapter;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.util.SparseArray;

import java.util.Locale;

class PreviewClips {
    private static final SparseArray<Drawable> THUMBS = new SparseArray<>();
    private static final SparseArray<String> TIMES = new SparseArray<>();

    /** First frame of the clip, or null when it can't be decoded. */
    static synchronized Drawable thumb(Context context, int rawId) {
        if (THUMBS.indexOfKey(rawId) < 0) {
            read(context, rawId);
        }
        return THUMBS.get(rawId);
    }

    /** Length of the clip as "mm:ss", or "" when unknown. */
    static synchronized String time(Context context, int rawId) {
        if (TIMES.indexOfKey(rawId) < 0) {
            read(context, rawId);
        }
        return TIMES.get(rawId);
    }

    private static void read(Context context, int rawId) {
        Drawable thumb = null;
        String time = "";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try (AssetFileDescriptor fd = context.getResources().openRawResourceFd(rawId)) {
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null) {
                thumb = new BitmapDrawable(context.getResources(), frame);
            }
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms != null) {
                long s = (Long.parseLong(ms) + 500) / 1000;
                time = String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
            }
        } catch (Exception e) {
            Log.w("PreviewClips", "cannot read raw clip " + rawId, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        THUMBS.put(rawId, thumb);
        TIMES.put(rawId, time);
    }
}
