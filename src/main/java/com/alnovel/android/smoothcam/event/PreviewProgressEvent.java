package com.alnovel.android.smoothcam.event;

/**
 * Shows (View.VISIBLE) or hides (View.GONE) the progress bar over the camera preview, for example
 * while a camera is being opened.
 */
public class PreviewProgressEvent {
    public int visibility;

    public PreviewProgressEvent(int visibility) {
        this.visibility = visibility;
    }
}
