/*
 * Runs VideoMusicActivity against a two-track fake audio store. One test taps the second track,
 * checks that only its row shows the avload marker and a "02:05" duration, then confirms and reads
 * the returned "MusicPath". The other confirms with nothing tapped and expects an empty string
 * rather than null.
 */
package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.editor.utils.FakeAudioStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoMusicActivityTest {

    /**
     * The same paths go into the fake store rows and, for SECOND, into the media player's known
     * sources, and SECOND is the value expected back.
     */
    private static final String FIRST = "/music/A-One.mp3";
    private static final String SECOND = "/music/B-Two.mp3";

    @Before
    public void setUp() {
        // The 125000 in the second row, like the MediaInfo duration below, is 125 s, which formats
        // as 2 min 5 s, the "02:05" checked after the tap.
        FakeAudioStore.install(
                new Object[]{"A-One.mp3", "A", FIRST, 61000, 900000L},
                new Object[]{"B-Two.mp3", "B", SECOND, 125000, 900000L});
        // Robolectric's ShadowMediaPlayer needs a MediaInfo for each data source it is asked to
        // play. Only SECOND is played here, and its preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SECOND), new ShadowMediaPlayer.MediaInfo(125000, 0));
    }

    @Test
    public void tappedTrackIsMarkedPlayedAndReturned() {
        VideoMusicActivity activity = Robolectric.buildActivity(VideoMusicActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The idle lets the list bind both store rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.avload).getVisibility());

        // RecyclerView applies adapter change notifications only on a layout pass, so after the
        // tap the list is measured and laid out by hand at 720x1280.
        list.getChildAt(1).findViewById(R.id.iv_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);

        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.avload).getVisibility());
        // The marker moves to the tapped row only; the untouched first row stays hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.avload).getVisibility());
        assertEquals("02:05", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.tv_duration)).getText().toString());

        activity.findViewById(R.id.iv_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(SECOND, shadowOf(activity).getResultIntent().getStringExtra("MusicPath"));
    }

    @Test
    public void confirmingWithoutATrackReturnsAnEmptyPath() {
        VideoMusicActivity activity = Robolectric.buildActivity(VideoMusicActivity.class).setup().get();
        activity.findViewById(R.id.iv_sure).performClick();
        // With no track tapped, confirming still sets a result, and its path is "" rather than a
        // missing extra.
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("MusicPath"));
    }
}
