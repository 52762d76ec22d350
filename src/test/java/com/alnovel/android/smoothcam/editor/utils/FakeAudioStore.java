/*
 * Serves a fixed set of audio rows to any query on the "media" authority, so code that reads the
 * device's audio table sees exactly what a test installs. install replaces the shared static rows
 * and registers the provider. query then copies every row, in order, into a five-column cursor,
 * whatever the uri, projection, selection or sort order. The write methods change nothing.
 */
package com.alnovel.android.smoothcam.editor.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** The phone's audio table for tests: the rows a test sets, served under the "media" authority. */
public class FakeAudioStore extends ContentProvider {

    /**
     * Shared by every instance and kept between tests until install is called again; the empty
     * default gives an empty cursor.
     */
    static Object[][] rows = new Object[0][];

    /** Each row: display name, artist, file path, duration (ms), size (bytes). */
    public static void install(Object[]... audio) {
        rows = audio;
        Robolectric.setupContentProvider(FakeAudioStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The column order must match the order of each row's values, and MatrixCursor.addRow
        // rejects a row whose length differs from these five columns.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.Media.SIZE});
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
