package utils.io;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** Deletes files and finds saved media in the media store by file name. */
public class FileUtil {

    private static final Uri[] MEDIA_URIS = {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    };

    /** Deletes the file at path; false when there was none or it couldn't be deleted. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the media-store entries (pictures and videos) whose display name is fileName, and so
     * the files behind them (the way to delete shared media from Android 10 on). Returns the
     * number of entries removed.
     */
    public static int deleteMedia(Context context, String fileName) {
        int count = 0;
        for (Uri uri : MEDIA_URIS) {
            count += context.getContentResolver().delete(uri,
                    MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{fileName});
        }
        return count;
    }

    /** The content Uri of the picture or video saved under fileName, or null when none is found. */
    public static Uri getQueryMediaUri(Context context, String fileName) {
        for (Uri uri : MEDIA_URIS) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{fileName}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(uri, cursor.getLong(0));
                }
            }
        }
        return null;
    }
}
