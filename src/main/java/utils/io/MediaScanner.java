package utils.io;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;

/** Keeps the media store in step with the app's saved pictures and videos. */
public class MediaScanner {

    private static MediaScanner instance;
    private final Context context;

    private MediaScanner(Context context) {
        this.context = context;
    }

    /** One instance per application (a new one when the process's application changes). */
    public static synchronized MediaScanner getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new MediaScanner(app);
        }
        return instance;
    }

    /**
     * Deletes the file, removes its media-store entries (by path) and asks the scanner to look at
     * the path again, so galleries stop listing it. Returns whether the file is gone.
     */
    public boolean deleteFile(String path) {
        File file = new File(path);
        boolean deleted = !file.exists() || file.delete();
        try {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (RuntimeException ignored) {
            // No media provider, or the entry belongs to another app: the file itself is gone.
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return deleted;
    }
}
