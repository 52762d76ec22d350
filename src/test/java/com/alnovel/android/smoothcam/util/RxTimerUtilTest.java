/*
 * Checks RxTimerUtil interval and one-shot timers by watching the TimerIntervalEvent and
 * TimerDelayEvent posts they make to the default EventBus. A TestScheduler stands in for the
 * computation scheduler, and the main-thread scheduler runs work at once. Time therefore moves
 * only through advance, and every event is in the list as soon as that call returns. tearDown
 * cancels everything before resetting the hooks, so the next test starts with fresh schedulers and
 * no leftover timers.
 */
package com.alnovel.android.smoothcam.util;

import static org.junit.Assert.assertEquals;

import com.alnovel.android.smoothcam.config.TimerManager;
import com.alnovel.android.smoothcam.event.TimerDelayEvent;
import com.alnovel.android.smoothcam.event.TimerIntervalEvent;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The camera screen's timers: ticks of counter 1 (recording time) and the what 8 time-lapse stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RxTimerUtilTest {
    private final TestScheduler clock = new TestScheduler();
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onInterval(TimerIntervalEvent e) {
        events.add("tick " + e.getMode() + ":" + e.getTime());
    }

    @Subscribe
    public void onDelay(TimerDelayEvent e) {
        events.add("delay " + e.getMode());
    }

    @Before
    public void setUp() {
        // Any timer built on the computation scheduler after this point advances only when advance
        // is called.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Delivery that is switched to the main thread runs synchronously on the calling thread.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        RxTimerUtil.cancelInterval();
        RxTimerUtil.cancelTimer();
        TimerManager.releaseTimers();
        EventBus.getDefault().unregister(this);
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private void advance(long ms) {
        clock.advanceTimeBy(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void intervalTicksOncePerPeriodPausesResumesAndCancelsToZero() {
        RxTimerUtil.interval(1000, 1);
        RxTimerUtil.interval(1000, 1); // already running: no second ticker
        // Ticks come at 0, 1000 and 2000 ms, giving counts 0, 1 and 2, so the first tick fires
        // with no delay.
        advance(2000);
        assertEquals(List.of("tick 1:0", "tick 1:1", "tick 1:2"), events);

        events.clear();
        RxTimerUtil.pauseInterval(1);
        advance(5000);
        // After a 5000 ms pause the count has not moved: resuming repeats 2 at once, and 3 follows
        // 1000 ms later.
        RxTimerUtil.interval(1000, 1); // resumes from the last tick
        advance(1000);
        assertEquals(List.of("tick 1:2", "tick 1:3"), events);

        events.clear();
        RxTimerUtil.cancelInterval();
        advance(3000);
        RxTimerUtil.interval(1000, 1); // counts from 0 again
        // advance(0) runs actions due at the current time. The list expects a mode-0 event with
        // time 0 before the restarted counter's first tick at 0.
        advance(0);
        assertEquals(List.of("tick 0:0", "tick 1:0"), events);
    }

    @Test
    public void timeLapseStopFiresOnceAndIsReleasedByTimerManager() {
        RxTimerUtil.timer(60000, 8);
        // The delay fires at exactly 60000 ms and not one millisecond earlier.
        advance(59999);
        assertEquals(List.of(), events);
        advance(1);
        assertEquals(List.of("delay 8"), events);

        events.clear();
        RxTimerUtil.timer(60000, 8);
        TimerManager.releaseTimers(); // time-lapse stopped by hand
        advance(60000);
        assertEquals(List.of(), events);

        RxTimerUtil.timer(2000, 5);
        advance(1000);
        // The first timer would fire at 2000 ms and the second at 1000 + 2000 = 3000 ms. Nothing
        // has arrived by 2500 ms, and one event arrives at 3000 ms.
        RxTimerUtil.timer(2000, 5); // same what again: the first one is replaced
        advance(1500);
        assertEquals(List.of(), events);
        advance(500);
        assertEquals(List.of("delay 5"), events);
    }
}
