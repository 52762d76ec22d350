/*
 * Checks the static timer helper through one shared receiver. Timers are keyed by a status number,
 * and each arrival calls the receiver with a value and that status. @After cancels both numbers
 * used and clears the receiver, because this state outlives each test.
 */
package com.alnovel.android.smoothcam.function.publictool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The pano watchdog's numbered timers (status 5) report once, count down, and can be cancelled or replaced. */
public class TimeDelayedTest {
    /**
     * Each arrival is recorded as a status:value string.
     */
    private final List<String> arrivals = new CopyOnWriteArrayList<>();

    @After
    public void clear() {
        TimeDelayed.cancelTimer(5);
        TimeDelayed.cancelTimer(6);
        TimeDelayed.setTimeDelayBack(null);
    }

    @Test
    public void timerWithoutReceiverIsRefused() {
        TimeDelayed.setTimeDelayBack(null);
        try {
            // timer throws IllegalAccessException when no receiver is set.
            TimeDelayed.timer(10, 0, 0, 5);
            fail("no receiver set");
        } catch (IllegalAccessException expected) {
        }
    }

    @Test
    public void oneShotArrivesOnceAndCountdownReachesZero() throws Exception {
        TimeDelayed.setTimeDelayBack((time, status) -> arrivals.add(status + ":" + time));
        TimeDelayed.timer(20, 0, 0, 5);
        TimeDelayed.timer(10, 2, 20, 6);
        Thread.sleep(400);
        // Status 5 arrives once with 0, and status 6 counts 2, 1, 0 in that order: four arrivals
        // within 400 ms.
        assertEquals(4, arrivals.size());
        assertTrue(arrivals.contains("5:0"));
        assertEquals(List.of("6:2", "6:1", "6:0"), arrivals.stream().filter(a -> a.startsWith("6:")).toList());
    }

    @Test
    public void cancelledOrReplacedTimerDoesNotArrive() throws Exception {
        TimeDelayed.setTimeDelayBack((time, status) -> arrivals.add(status + ":" + time));
        TimeDelayed.timer(100, 1, 0, 5);
        // A second timer with status 5 replaces the first, so only its 9 arrives and never the
        // first timer's 1.
        TimeDelayed.timer(50, 9, 0, 5);
        TimeDelayed.timer(50, 0, 0, 6);
        // Cancelling status 6 before it fires leaves no arrival for it.
        TimeDelayed.cancelTimer(6);
        Thread.sleep(300);
        assertEquals(List.of("5:9"), arrivals);
    }
}
