/*
 * Opens MediaInfoActivity with a path extra and reads its detail rows back as name=value strings.
 * It does this for a real JPEG, then for a small file whose video metadata comes from
 * ShadowMediaMetadataRetriever, then for a path that does not exist. The checks pin down row order
 * and formatting: resolution swapped for a 90 degree rotation, duration as minutes and seconds,
 * size in B or KB, and the parent directory as the folder.
 */
package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes Bitmap.compress write a real JPEG, so the activity can read a true 40
 * by 30 size from the file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class MediaInfoActivityTest {

    /**
     * Builds the activity for path, idles the looper, returns its rows in screen order and hands
     * the activity back through out[0], a one-element array used as a second return value; only
     * rows attached as children of the RecyclerView are read.
     */
    private List<String> open(String path, MediaInfoActivity[] out) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaInfoActivity.class).putExtra("path", path);
        MediaInfoActivity activity = Robolectric.buildActivity(MediaInfoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = activity.findViewById(R.id.rv_info);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            lines.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_info_name)).getText() + "="
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.tv_info_value)).getText());
        }
        out[0] = activity;
        return lines;
    }

    @Test
    public void photoDetailsComeFromTheFile() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File photo = new File(dir, "20240102_030405_abc.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaInfoActivity[] activity = new MediaInfoActivity[1];

        List<String> lines = open(photo.getPath(), activity);

        assertEquals("Photo info", ((TextView) activity[0].findViewById(R.id.textView)).getText().toString());
        assertEquals("Name=20240102_030405_abc.jpg", lines.get(0));
        assertTrue(lines.get(1).startsWith("Time=20"));
        assertEquals("Resolution=40x30", lines.get(2));
        // The byte count depends on the JPEG encoder, so only its form is checked: a number with
        // optional decimals and a B or KB unit.
        assertTrue(lines.get(3).matches("Size=\\d+(\\.\\d+)? (B|KB)"));
        // The folder row is the photo's parent directory, the cache dir.
        assertEquals("Folder=" + dir.getPath(), lines.get(4));

        activity[0].findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity[0].isFinishing());
    }

    @Test
    public void videoShowsTurnedResolutionAndDurationAndMissingFileOnlyNameAndFolder() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "20240102_030405_abc.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // 2048 zero bytes give a size of exactly 2 KB (2048 / 1024 = 2); the video details
            // come from the registered metadata, not from these bytes.
            out.write(new byte[2048]);
        }
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        // With a 90 degree rotation the stored 1920 by 1080 is shown as 1080x1920.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        // 65400 ms is 65.4 s, shown as 01:05: one minute and five seconds, with the fraction
        // dropped.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65400");
        MediaInfoActivity[] activity = new MediaInfoActivity[1];

        List<String> lines = open(clip.getPath(), activity);

        assertEquals("Video info", ((TextView) activity[0].findViewById(R.id.textView)).getText().toString());
        assertEquals("Resolution=1080x1920", lines.get(2));
        assertEquals("Duration=01:05", lines.get(3));
        assertEquals("Size=2 KB", lines.get(4));

        // Reuses the holder array; a missing file yields only the name row and the folder row,
        // whose value is the parent path /nowhere.
        List<String> missing = open("/nowhere/gone.mp4", activity);
        assertEquals(2, missing.size());
        assertEquals("Folder=/nowhere", missing.get(1));
    }
}
