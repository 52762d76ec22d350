/*
 * Fills a temporary folder, set as the encoder's default path, with empty files. Some are in a
 * "pano" subfolder, some have names outside the app's date_time_stem pattern, and one has a wrong
 * extension. One real clip is made with ffmpeg. The test then checks which files getPictures and
 * getAllMediaFiles list, their order, the clip's rounded duration and the date getVideoBean
 * formats.
 */
package com.alnovel.android.smoothcam.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.alnovel.android.smoothcam.bean.AlbumPhotoBean;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The album's listing rules: which files of the output folder count, and newest first by name. */
@RunWith(RobolectricTestRunner.class)
public class CameraConstantsMediaTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a 64x48, 10 fps, 2.6 s test-pattern clip with ffmpeg at a fixed path. A non-zero exit
     * fails the test here rather than later in the listing.
     */
    public static File clip(File dir, String name) throws Exception {
        File f = new File(dir, name);
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=10:duration=2.6", "-pix_fmt", "yuv420p", f.getPath()).start();
        assertEquals(0, p.waitFor());
        return f;
    }

    @Test
    public void listsAppNamedMediaNewestFirstWithDurationFromTheFile() throws Exception {
        File root = tmp.getRoot();
        // default_path is static, so this points every listing call at this test's folder.
        TextureMovieEncoder.default_path = root.getPath();
        new File(root, "pano").mkdirs();
        // Kept names have a date, a time and a seven-letter stem, in the root or in pano, with
        // jpg, JPG or png extensions. The IMG name, the one missing its time part and the .txt
        // file are skipped.
        for (String name : new String[]{"20240101_101010_aaaaaaa.jpg", "pano/20240301_090000_bbbbbbb.JPG",
                "20231231_235959_ccccccc.png", "IMG_0001.jpg", "20240101_x.jpg", "20240201_101010_ddddddd.txt"}) {
            new File(root, name).createNewFile();
        }
        clip(root, "20240201_120000_eeeeeee.mp4");
        Context context = RuntimeEnvironment.getApplication();

        List<String> pictures = new ArrayList<>();
        for (String p : CameraConstants.getPictures()) pictures.add(new File(p).getName());
        // Pictures are sorted by file name, descending, which for these stamped names puts the
        // latest stamp first. The pano file therefore leads and upper-case JPG counts.
        assertEquals(List.of("20240301_090000_bbbbbbb.JPG", "20240101_101010_aaaaaaa.jpg", "20231231_235959_ccccccc.png"), pictures);

        List<String> all = new ArrayList<>();
        // Combines the three pictures and the clip. Images carry a null duration, and the clip's
        // duration is read from the file itself.
        for (AlbumPhotoBean b : CameraConstants.getAllMediaFiles(context)) all.add(b.getFileName() + " " + b.getVideoDuration());
        assertEquals("20240301_090000_bbbbbbb.JPG null", all.get(0));
        // 2.6 s becomes 3 s, shown as minutes and seconds "00:03".
        assertEquals("20240201_120000_eeeeeee.mp4 00:03", all.get(1)); // 2.6 s rounds half up
        assertEquals(4, all.size());
        // The date comes from the clip's file name, written as year-month-day with hyphens.
        assertEquals("2024-02-01", CameraConstants.getVideoBean(context).get(0).getFormatDate());
    }
}
