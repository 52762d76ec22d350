package com.alnovel.android.smoothcam.event;

/**
 * Result of stitching the panorama shots, posted by PanoramaActivity; the camera screen shows the
 * failure dialog when stitch is false.
 */
public class StitchEvent {
    private final boolean stitch;

    public StitchEvent(boolean stitch) {
        this.stitch = stitch;
    }

    public boolean isStitch() {
        return stitch;
    }
}
