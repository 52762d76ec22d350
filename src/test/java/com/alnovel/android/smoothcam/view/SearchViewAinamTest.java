/*
 * Measures, lays out and draws the search view once, lets one task of the paused main looper run
 * 500 ms later, and then checks that the next task is scheduled a further 500 ms ahead.
 */
package com.alnovel.android.smoothcam.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The device-search dots step every 500 ms instead of spinning the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchViewAinamTest {

    @Test
    public void searchingDotsTickEveryHalfSecond() {
        SearchViewAinam view = new SearchViewAinam(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);
        view.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));

        // one tick only: a tick that re-posts itself at once would spin the main thread
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).runOneTask();

        // runOneTask runs only the single due task. If the tick had re-posted itself with no
        // delay, the next scheduled time would equal now rather than now + 500.
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 500),
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
