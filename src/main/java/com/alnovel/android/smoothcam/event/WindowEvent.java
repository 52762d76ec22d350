package com.alnovel.android.smoothcam.event;

/**
 * The main screen's window gained or lost focus.
 */
public class WindowEvent {
    private final boolean hasFocus;

    public WindowEvent(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    public boolean isHasFocus() {
        return hasFocus;
    }
}
