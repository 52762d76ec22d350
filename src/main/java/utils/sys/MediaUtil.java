package utils.sys;

import android.media.MediaMetadataRetriever;

/** Facts read from media files. */
public class MediaUtil {

    /**
     * The duration of a video or audio file in milliseconds, as the text the media metadata
     * holds. Returns null when the file can't be read.
     */
    public static String getMediaTime(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
