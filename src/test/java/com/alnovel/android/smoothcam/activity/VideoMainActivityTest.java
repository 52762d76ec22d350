/*
 * Runs VideoMainActivity under Robolectric on clips written into a temporary folder. Each test
 * opens the activity with the first clip as the "videoPath" extra, then adds the second clip
 * through the clip row's add button and a faked chooser result. The export test picks built-in
 * music, turns original sound on and picks the effect at position 6. It then confirms, waits, and
 * probes the one new file for length, streams, frame size and greyness, and looks for the
 * media-scanner broadcast. The back test checks that a missing raw music file is restored at
 * startup and that leaving keeps the chosen clip. The main looper is paused, so each step that
 * posts work is followed by an idle.
 */
package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import utils.video.media.VideoInfo;

/** The video editor as MediaFragment opens it, on clips made here. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoMainActivityTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so clips and exports
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Absolute paths of the two generated clips; the export check treats any other file in the
     * folder as output.
     */
    private String first, second;
    private File folder;

    @Before
    public void clips() throws Exception {
        folder = dir.newFolder("my clips"); // a space in the paths
        // The encoder's default path is the same folder, so the export lands beside the clips and
        // the listing loop can find it as the one path that is neither clip.
        TextureMovieEncoder.default_path = folder.getPath();
        // The sizes differ (160x120 and 96x96) so the later size check shows the export keeps the
        // first clip's frame. The 3 and 2 passed here add up to the 5.0 s total asserted after
        // export, and rate=25 is the 25 read back from info.frameRate.
        first = EditorMedia.make(folder, "20240101_100000_a.mp4", "testsrc=size=160x120:rate=25", 3, false);
        second = EditorMedia.make(folder, "20240101_100001_b.mp4", "testsrc=size=96x96:rate=25", 2, false);
    }

    /**
     * setup() creates, starts and resumes the activity. The idle then runs what those steps
     * posted, so the clip list is bound before a caller looks up its children.
     */
    private VideoMainActivity open() {
        VideoMainActivity activity = Robolectric.buildActivity(VideoMainActivity.class,
                new Intent().putExtra("videoPath", first)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Adds the second clip the way the user does: the last clip's add button, then the chooser's answer. */
    private void addSecond(VideoMainActivity activity) {
        // Only the first clip is loaded, so its row is child 0 and its iv_right is the add button.
        ViewGroup clips = activity.findViewById(R.id.recycler_video);
        clips.getChildAt(0).findViewById(R.id.iv_right).performClick();
        // getNextStartedActivity returns the intent the click started, and receiveResult feeds an
        // OK answer back to it. The answer's key is "VideoPath" with a capital V, unlike the
        // "videoPath" used to open the activity, and the keys are case-sensitive.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoChooseActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("VideoPath", second));
        // Lets the result handling finish before the caller checks infoList.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exportJoinsTheClipsInOrderWithBuiltInMusicAndFilterAndTellsTheScanner() throws Exception {
        VideoMainActivity activity = open();
        addSecond(activity);
        assertEquals(2, activity.infoList.size());
        assertEquals(25, activity.info.frameRate);
        assertTrue(activity.info.bitRate > 0);

        // Switching tabs binds the music list only after the looper runs, so the idle must come
        // before getChildAt.
        activity.findViewById(R.id.radio_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup music = activity.findViewById(R.id.recycler_music);
        music.getChildAt(2).findViewById(R.id.icon_music).performClick(); // built-in track m1
        activity.findViewById(R.id.checkbox).performClick(); // original sound on
        activity.findViewById(R.id.radio_effects).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView effects = activity.findViewById(R.id.recycler_effects);
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out.
        // Scrolling to 6 and idling first makes sure the holder exists.
        effects.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idle();
        effects.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.ll_main).performClick(); // INKWELL: black and white

        // iv_sure starts the export. The folder is listed only after EditorMedia.awaitFinish
        // returns.
        activity.findViewById(R.id.iv_sure).performClick();
        EditorMedia.awaitFinish(activity);

        List<String> outs = new ArrayList<>();
        for (File f : folder.listFiles()) {
            if (!f.getPath().equals(first) && !f.getPath().equals(second)) outs.add(f.getPath());
        }
        // Exactly one extra file means no intermediate or temporary files are left beside the
        // clips.
        assertEquals("only the result is left: " + outs, 1, outs.size());
        String out = outs.get(0);
        // The 3 s and 2 s clips joined in order give 5.0 s, with 0.2 s allowed for encoding.
        assertEquals(5.0, Double.parseDouble(EditorMedia.probe(out, "format=duration")), 0.2);
        // An audio stream is present because built-in music was chosen.
        assertEquals("video,audio", EditorMedia.probe(out, "stream=codec_type"));
        // Probe output for several streams can end in commas, so trailing ones are stripped before
        // comparing with the first clip's 160x120.
        assertEquals("160,120", EditorMedia.probe(out, "stream=width,height").replaceAll(",+$", ""));
        // The test pattern is coloured, so elements 0 and 2 of the brightest result differing by
        // no more than 3 shows the black-and-white filter was applied.
        int[] grey = EditorMedia.brightest(out, 1);
        assertEquals(grey[0], grey[2], 3);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(new File(out)).equals(i.getData())));
    }

    @Test
    public void backKeepsChosenClipsAndMissingBuiltInMusicGetsItsOwnTrack() throws Exception {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        for (int i = 1; i <= 9; i++) {
            if (i != 3) Files.write(new File(filesDir, "m" + i).toPath(), new byte[]{1});
        }
        VideoMainActivity activity = open();
        try (InputStream raw = activity.getResources().openRawResource(R.raw.m3)) {
            // The restored m3 must match the raw resource byte for byte, not merely exist.
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(new File(filesDir, "m3").toPath()));
        }
        addSecond(activity);
        activity.findViewById(R.id.image_back).performClick();
        assertTrue(activity.isFinishing());
        // Finishing through back must not delete the clip the user added.
        assertTrue(new File(second).exists());
    }
}
