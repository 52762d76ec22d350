/*
 * EventBus event posted by RxTimerUtil.timer when a one-shot delay fires; mode is the what the
 * timer was started with.
 */
package com.alnovel.android.smoothcam.event;

public class TimerDelayEvent {
    private final int mode;

    public TimerDelayEvent(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
