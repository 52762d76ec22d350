package com.alnovel.android.smoothcam.event;

/**
 * The gimbal reached (success true) or could not reach (blocked motor) the next panorama point.
 */
public class PanoramaEvent {
    private final boolean success;

    public PanoramaEvent(boolean success) {
        this.success = success;
    }

    public boolean getSuccess() {
        return success;
    }
}
