/*
 * Writes files, one of them in a subfolder, into the app's cache directory. It then checks the
 * size text DataCleanManager reports, and that cleaning empties the directory but keeps it.
 */
package utils.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The cache size shown and cleared on the personal centre screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataCleanManagerTest {

    /**
     * mkdirs creates a subfolder such as glide/ first; the file holds size zero bytes.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void sizeCountsNestedFilesAndCleanEmptiesTheFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File cache = context.getCacheDir();
        write(new File(cache, "a.bin"), 1024);
        write(new File(cache, "glide/b.bin"), 512);
        // 1024 + 512 = 1536 bytes, and 1536 / 1024 = 1.5, shown as "1.50KB". The nested file must
        // therefore be counted.
        assertEquals("1.50KB", DataCleanManager.getCacheSize(cache));

        DataCleanManager.cleanInternalCache(context);
        assertEquals("0B", DataCleanManager.getCacheSize(cache));
        // Cleaning removes the contents but not the cache folder itself.
        assertTrue(cache.isDirectory());
    }
}
