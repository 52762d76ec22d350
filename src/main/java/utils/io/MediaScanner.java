package utils.io;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;

/** Keeps the system media store in step with the app's own photo and video files. */
public class MediaScanner {

    private static MediaScanner instance;
    private final Context context;

    private MediaScanner(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MediaScanner getInstance(Context context) {
        if (instance == null) {
            instance = new MediaScanner(context);
        }
        return instance;
    }

    /**
     * Deletes the file and its media store entry, so galleries stop listing it. Returns true when
     * the file is gone afterwards.
     */
    public boolean deleteFile(String path) {
        File file = new File(path);
        boolean deleted = file.delete();
        try {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (RuntimeException e) {
            // No media store entry to drop (or no access to it): the file itself is what counts.
        }
        return deleted || !file.exists();
    }
}
