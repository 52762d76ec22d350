package utils.io;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/** Measures and empties the app's cache folder. */
public class DataCleanManager {

    /** Deletes everything inside the app's internal cache folder (/data/data/<package>/cache); the folder stays. */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * The total size of the files under dir, as text: "512B", "1.50KB", "2.25MB", "1.00GB".
     * Throws when dir is null.
     */
    public static String getCacheSize(File dir) throws Exception {
        if (dir == null) {
            throw new IllegalArgumentException("no cache folder");
        }
        return formatSize(folderSize(dir));
    }

    private static long folderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    private static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }
}
