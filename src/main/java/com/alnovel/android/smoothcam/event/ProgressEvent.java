/*
 * EventBus event posted by HandlerService while it stitches a panorama: progress in percent
 * (0..100), shown by PanoramaActivity's progress bar.
 */
package com.alnovel.android.smoothcam.event;

public class ProgressEvent {
    private final int progress;

    public ProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
