/*
 * Runs MediaPlayerWrapper over two clips registered with Robolectric's ShadowMediaPlayer and
 * records callback names to check their order. The shadow player delivers prepare, seek and
 * playback progress through the main looper, so each step idles it. Both clips share one time
 * line: positions past the first clip's 3000 ms fall in the second clip.
 */
package utils.video.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The preview's clip list: prepared together, one time line over all clips, moving on at each clip's end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaPlayerWrapperTest {

    @Test
    public void playsTheClipsAsOneVideo() throws Exception {
        List<String> events = new ArrayList<>();
        MediaPlayerWrapper wrapper = new MediaPlayerWrapper();
        wrapper.setCallback(new MediaPlayerWrapper.IMediaCallback() {
            public void onVideoPrepare() { events.add("prepare"); }
            public void onVideoStart() { }
            public void onVideoSizeChange(int width, int height) { }
            public void onVideoPause() { }
            public void onVideoChanged(VideoInfo info) { events.add("changed " + info.path); }
            public void onCompletion(MediaPlayer mp) { events.add("end"); }
        });
        wrapper.setDataSource(Arrays.asList(clip("/v/a.mp4", 3000), clip("/v/b.mp4", 2000)));
        // Preparing does not start playback, and the prepare callback only comes once the looper
        // runs.
        wrapper.prepare();
        assertFalse(wrapper.isPlaying());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("prepare"), events);
        // 3000 + 2000 ms: the duration covers both clips.
        assertEquals(5000, wrapper.getDuration());

        // 4000 ms is 1000 ms into b.mp4, yet the position reads back on the joint time line.
        wrapper.seekTo(4000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4000, wrapper.getCurrentPosition());
        // Back to 1000 ms into a.mp4. Playing 2100 ms from there crosses a's end at 3000, which
        // switches to b and reports onVideoChanged.
        wrapper.seekTo(1000);
        shadowOf(Looper.getMainLooper()).idle();
        wrapper.start();
        assertTrue(wrapper.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("changed /v/b.mp4", events.get(1));
        assertTrue(wrapper.getCurrentPosition() >= 3000);
        // From just past 3100 ms, another 2100 ms reaches beyond the 5000 ms total, so
        // onCompletion fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("end", events.get(2));
    }

    private static VideoInfo clip(String path, int ms) {
        // MediaInfo takes the duration and a preparation delay of 0. The path must equal the one
        // the wrapper gives the player as its data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        VideoInfo info = new VideoInfo().path(path);
        info.duration = ms;
        return info;
    }
}
