/*
 * Makes a 10 s black 320x240 clip at 25 fps with EditorMedia and opens VideoEditorActivity on it
 * through the VideoPath extra. A trim range under 3 s must raise a dialog; once that is dismissed,
 * a wider range is chosen, red "HELLO" text is added and the edit is confirmed. The returned file
 * is probed for its length, its stream types and its brightest colour at 1 s and at 6 s.
 */
package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alnovel.android.smoothcam.R;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The clip editor trims a range over 3 s, puts red text on its first 5 s and returns the new file. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditorActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void trimsRejectsShortRangesAndDrawsColouredTextOnTheFirstFiveSeconds() throws Exception {
        // The output folder is set here, as the splash screen would set it, so the editor writes
        // into the temporary folder.
        TextureMovieEncoder.default_path = dir.getRoot().getPath();
        String clip = EditorMedia.make(dir.getRoot(), "20240101_100000_a.mp4", "color=c=black:size=320x240:rate=25", 10, true);
        VideoEditorActivity activity = Robolectric.buildActivity(VideoEditorActivity.class,
                new Intent().putExtra("VideoPath", clip)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup options = activity.findViewById(R.id.recycler);
        // Options are picked by their position in the laid-out list: child 1 is trim and child 2
        // is text.
        options.getChildAt(1).findViewById(R.id.ll_main).performClick(); // trim
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out

        EditorMedia.slide(activity.findViewById(R.id.double_seek_bar), 0f, 0.8f); // 2 s left: too short
        AlertDialog tooShort = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tooShort.isShowing());
        // The warning dialog's positive button dismisses it before the range is slid again.
        tooShort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditorMedia.slide(activity.findViewById(R.id.double_seek_bar), 0f, 0.25f); // from about 2.5 s

        options.getChildAt(2).findViewById(R.id.ll_main).performClick(); // text
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) activity.findViewById(R.id.text)).setText("HELLO");
        // Both ends of the slide sit at the same point, 3.5/9 along the colour bar, which the test
        // treats as red.
        EditorMedia.slide(activity.findViewById(R.id.color_seekbar), 3.5f / 9, 3.5f / 9); // red
        activity.findViewById(R.id.image_sure).performClick();
        // Rendering runs until the activity finishes, after which its result code and intent are
        // read.
        EditorMedia.awaitFinish(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String out = shadowOf(activity).getResultIntent().getStringExtra("VideoPath");
        assertEquals(7.7, Double.parseDouble(EditorMedia.probe(out, "format=duration")), 0.1); // 2.3 s to 10 s, not whole seconds
        // The edited file must keep both a video and an audio stream.
        assertEquals("video,audio", EditorMedia.probe(out, "stream=codec_type"));
        int[] text = EditorMedia.brightest(out, 1);
        // At 1 s, within the text's 5 s, the brightest pixel must be strongly red: red above 200,
        // green and blue under 80.
        assertTrue(text[0] + "," + text[1] + "," + text[2], text[0] > 200 && text[1] < 80 && text[2] < 80);
        int[] after = EditorMedia.brightest(out, 6);
        // At 6 s the text is gone, so even the brightest pixel stays near black, every channel
        // under 40.
        assertTrue(after[0] + "," + after[1] + "," + after[2], after[0] < 40 && after[1] < 40 && after[2] < 40);
    }
}
