package utils.video.media;

import java.util.UUID;

import utils.video.gpufilter.helper.MagicFilterType;

/**
 * One entry of the video editor's lists: a clip (path, size, rotation, duration, rates), a music
 * track (path, name, singer, raw id in picture, cover in pictureName), an editor option (name,
 * icon in location) or a filter (name, thumbnail in picture, type).
 */
public class VideoInfo {

    public String path;
    public String name;
    public String singer;
    public UUID uuid;
    public int rotation;
    public int width;
    public int height;
    /** Milliseconds. */
    public int duration;
    public int bitRate;
    public int frameRate;
    public int picture;
    public int pictureName;
    public int location;
    public MagicFilterType type;

    public VideoInfo() {
    }

    /** An editor option: its label and icon. */
    public VideoInfo(String name, int location) {
        this.name = name;
        this.location = location;
    }

    /** A filter: its label, thumbnail and type. */
    public VideoInfo(String name, int picture, MagicFilterType type) {
        this.name = name;
        this.picture = picture;
        this.type = type;
    }

    /** A music row: its raw resource (or marker), label and cover. */
    public VideoInfo(int picture, String name, int pictureName) {
        this.picture = picture;
        this.name = name;
        this.pictureName = pictureName;
    }

    public VideoInfo path(String path) {
        this.path = path;
        return this;
    }
}
