/*
 * Stand-in for VideoHandle.EpVideo of the EpMedia library: one input video with the edits asked
 * for it (a time range, pictures drawn over it). The EpEditor stand-in turns them into ffmpeg
 * arguments.
 */
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

public class EpVideo {
    final String videoPath;
    /** Seconds; clipDuration < 0 means the whole video. */
    float clipStart = 0;
    float clipDuration = -1;
    final List<EpDraw> draws = new ArrayList<>();

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    /** Keeps duration seconds of the video from second start on. */
    public EpVideo clip(float start, float duration) {
        clipStart = start;
        clipDuration = duration;
        return this;
    }

    public EpVideo addDraw(EpDraw draw) {
        draws.add(draw);
        return this;
    }
}
