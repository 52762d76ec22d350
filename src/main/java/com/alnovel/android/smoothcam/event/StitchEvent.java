package com.alnovel.android.smoothcam.event;

/**
 * Result of stitching the panorama shots (HandlerService), with the stitched picture's path on
 * success; the camera screen shows the failure dialog when stitch is false.
 */
public class StitchEvent {
    private final boolean stitch;
    private final String path;

    public StitchEvent(boolean stitch) {
        this(stitch, null);
    }

    public StitchEvent(boolean stitch, String path) {
        this.stitch = stitch;
        this.path = path;
    }

    public boolean isStitch() {
        return stitch;
    }

    public String getPath() {
        return path;
    }
}
