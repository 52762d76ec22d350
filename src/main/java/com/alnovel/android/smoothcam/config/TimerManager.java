/*
 * Registry of the running time-lapse stop timers (RxTimerUtil.timer with what 8). The camera
 * screen releases them when a time-lapse ends or a delayed shot fires, so no stale stop fires
 * later.
 */
package com.alnovel.android.smoothcam.config;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class TimerManager {
    private static final List<Disposable> timers = new ArrayList<>();

    public static synchronized void addTimer(Disposable timer) {
        if (timer != null) {
            timers.add(timer);
        }
    }

    /**
     * Disposes every registered timer that is still pending and forgets them all.
     */
    public static synchronized void releaseTimers() {
        for (Disposable timer : timers) {
            if (!timer.isDisposed()) {
                timer.dispose();
            }
        }
        timers.clear();
    }
}
