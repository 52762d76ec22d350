/*
 * Checks three helpers: formatting milliseconds as mm:ss, picking music from the audio table
 * served by FakeAudioStore, and reading a clip's rotation, size and duration. The clip values come
 * from metadata that Robolectric's retriever shadow returns for each path.
 */
package com.alnovel.android.smoothcam.editor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.media.MediaMetadataRetriever;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.List;

import utils.video.media.VideoInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoUtilsTest {

    @Test
    public void parseTimeShowsMinutesAndSeconds() {
        assertEquals("02:05", VideoUtils.parseTime(125000));
        // 59999 ms gives 00:59, so seconds are truncated, not rounded up.
        assertEquals("00:59", VideoUtils.parseTime(59999));
    }

    @Test
    public void getmusicKeepsOnlyLargeMp3sAndSplitsArtistFromTitle() {
        // Values follow FakeAudioStore's columns: display name, artist, path, duration and size.
        // Plain.MP3 is kept at 800001 bytes, so the extension check ignores case. short.mp3 sits
        // at exactly 800000 bytes and 1000 ms, so either its size or its duration drops it.
        // voice.wav is large, but it is both short and not an mp3.
        FakeAudioStore.install(
                new Object[]{"Band-Song.mp3", "tag artist", "/music/Band-Song.mp3", 200000, 900000L},
                new Object[]{"Plain.MP3", "Someone", "/music/Plain.MP3", 90000, 800001L},
                new Object[]{"short.mp3", "x", "/music/short.mp3", 1000, 800000L},
                new Object[]{"voice.wav", "x", "/music/voice.wav", 1000, 5000000L});

        List<VideoInfo> music = VideoUtils.getmusic(RuntimeEnvironment.getApplication());

        assertEquals(2, music.size());
        // A dash in the display name wins over the artist column: Band-Song.mp3 gives singer Band
        // and name Song.mp3, while a name without a dash uses the artist column.
        assertEquals("Band", music.get(0).singer);
        assertEquals("Song.mp3", music.get(0).name);
        assertEquals("/music/Band-Song.mp3", music.get(0).path);
        assertEquals(200000, music.get(0).duration);
        assertEquals("Someone", music.get(1).singer);
        assertEquals("Plain.MP3", music.get(1).name);
    }

    @Test
    public void getVideoInfoReadsTheClipAndFailsWhenMetadataIsMissing() {
        String clip = "/videos/clip.mp4";
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "4200");

        VideoInfo info = VideoUtils.getVideoInfo(clip);

        assertEquals(clip, info.path);
        assertEquals(90, info.rotation);
        assertEquals(1920, info.width);
        assertEquals(1080, info.height);
        assertEquals(4200, info.duration);
        // No metadata is registered for this path, and parsing the missing values fails with
        // NumberFormatException.
        assertThrows(NumberFormatException.class, () -> VideoUtils.getVideoInfo("/videos/unknown.mp4"));
    }
}
