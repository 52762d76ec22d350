package com.alnovel.android.smoothcam.function.publictool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Numbered timers reporting to one receiver (the camera screen): timer(delay, time, interval,
 * status) calls arrival_time(time, status) after delay ms; with an interval above 0 it then counts
 * time down by one every interval ms, reporting each value, until 0. A new timer with the status of
 * a running one replaces it; cancelTimer(status) stops it. Arrivals come on the timer thread.
 */
public class TimeDelayed {
    public interface TimeBack {
        void arrival_time(int time, int status);
    }

    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "time-delayed");
        t.setDaemon(true);
        return t;
    });
    private static final Map<Integer, ScheduledFuture<?>> timers = new HashMap<>();
    private static volatile TimeBack timeBack;

    public static void setTimeDelayBack(TimeBack back) {
        timeBack = back;
    }

    /**
     * @throws IllegalAccessException when no receiver has been set
     */
    public static void timer(int delay, final int time, final int interval, final int status) throws IllegalAccessException {
        if (timeBack == null) {
            throw new IllegalAccessException("TimeDelayed: no TimeBack set");
        }
        synchronized (timers) {
            cancelTimer(status);
            final int[] left = {time};
            final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
            Runnable arrival = new Runnable() {
                @Override
                public void run() {
                    TimeBack back = timeBack;
                    int now;
                    synchronized (timers) {
                        now = left[0]--;
                        if (interval <= 0 || now <= 0) {
                            ScheduledFuture<?> f = timers.get(status);
                            if (f != null && f == self[0]) {
                                f.cancel(false);
                                timers.remove(status);
                            }
                        }
                    }
                    if (back != null) back.arrival_time(now, status);
                }
            };
            ScheduledFuture<?> future = interval > 0 && time > 0
                    ? executor.scheduleAtFixedRate(arrival, delay, interval, TimeUnit.MILLISECONDS)
                    : executor.schedule(arrival, delay, TimeUnit.MILLISECONDS);
            self[0] = future;
            timers.put(status, future);
        }
    }

    public static void cancelTimer(int status) {
        synchronized (timers) {
            ScheduledFuture<?> future = timers.remove(status);
            if (future != null) future.cancel(false);
        }
    }
}
