/*
 * EventBus event posted by RxTimerUtil for each tick of a repeating counter (mode = the counter's
 * what, time = the tick value), and with time 0 when the counters are cancelled.
 */
package com.alnovel.android.smoothcam.event;

public class TimerIntervalEvent {
    private final int mode;
    private final long time;

    public TimerIntervalEvent(int mode) {
        this(mode, 0);
    }

    public TimerIntervalEvent(int mode, long time) {
        this.mode = mode;
        this.time = time;
    }

    public int getMode() {
        return mode;
    }

    public long getTime() {
        return time;
    }
}
