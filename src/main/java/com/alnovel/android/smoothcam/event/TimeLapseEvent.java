package com.alnovel.android.smoothcam.event;

/**
 * State of a gimbal-driven time-lapse run. Type 1: still moving, time is the time left in
 * seconds. Type 0: the run ended, success false when a motor was blocked.
 */
public class TimeLapseEvent {
    public static final int TYPE_END = 0;
    public static final int TYPE_PROGRESS = 1;

    private final int type;
    private int time;
    private boolean success;

    public TimeLapseEvent(int type, int time) {
        this.type = type;
        this.time = time;
    }

    public TimeLapseEvent(int type, boolean success) {
        this.type = type;
        this.success = success;
    }

    public int getType() {
        return type;
    }

    public int getTime() {
        return time;
    }
}
