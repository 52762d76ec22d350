/*
 * EventBus event from the camera preview view. Types: 1 a finger drags over the preview (event1
 * is where it went down, event2 where it is now), 2 the drag ended (event2 is the release),
 * 3 a tap focus ran (event1 is the tap), 4 a plain tap on the preview, 5 the preview surface
 * changed, 6 a photo was saved (filePath).
 */
package com.ixnono.magicfilter.event;

import android.view.MotionEvent;

public class MagicViewEvent {
    private final int type;
    private MotionEvent event1;
    private MotionEvent event2;
    private String filePath;

    public MagicViewEvent(int type, MotionEvent event) {
        this.type = type;
        this.event1 = event;
    }

    public MagicViewEvent(int type, MotionEvent event1, MotionEvent event2) {
        this.type = type;
        this.event1 = event1;
        this.event2 = event2;
    }

    public MagicViewEvent(int type, String filePath) {
        this.type = type;
        this.filePath = filePath;
    }

    public int getType() {
        return type;
    }

    public MotionEvent getEvent1() {
        return event1;
    }

    public MotionEvent getEvent2() {
        return event2;
    }

    public String getFilePath() {
        return filePath;
    }
}
