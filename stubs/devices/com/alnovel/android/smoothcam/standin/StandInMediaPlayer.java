/*
 * Stand-in for the phone's media player as far as it reads files, a shadow on top of
 * Robolectric's ShadowMediaPlayer (which plays only sources a test registers): a real file, or a
 * raw resource of the app (MediaPlayer.create), plays for its real length as ffprobe reads it.
 * What a test registers for a source still wins.
 */
package com.alnovel.android.smoothcam.standin;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

@Implements(MediaPlayer.class)
public class StandInMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        DataSource source = DataSource.toDataSource(path);
        if (getMediaInfo(source) == null) {
            File file = file(path);
            Map<Integer, String> m = file == null ? null : StandInMediaMetadataRetriever.probe(file.getPath());
            if (m != null) {
                addMediaInfo(source, new MediaInfo(Integer.parseInt(m.get(MediaMetadataRetriever.METADATA_KEY_DURATION)), 0));
            } else {
                throw new IOException("can't play " + path);
            }
        }
        super.setDataSource(path);
    }

    /** The file behind a path or an android.resource:// address of the app's raw resources. */
    private static File file(String path) throws IOException {
        if (path.startsWith("android.resource://")) {
            int id = Integer.parseInt(Uri.parse(path).getLastPathSegment());
            File copy = File.createTempFile("raw" + id, "");
            copy.deleteOnExit();
            try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
                Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return copy;
        }
        File file = new File(path);
        return file.isFile() ? file : null;
    }
}
