/*
 * Drives the two editor seek bars with synthetic touch events and records their listener calls.
 * The trim bar turns a handle's x into milliseconds along the line between the handle centres, and
 * it refuses moves that bring its two handles too close. The preview bar reports only the release
 * point, scaled from its laid-out width to its maximum.
 */
package com.alnovel.android.smoothcam.editor.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Trim range (DoubleSeekBar) and preview seek (SignSeekBar) map touch positions to milliseconds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditorSeekBarsTest {
    /**
     * A single-pointer event at the given x, with y 10 and zero down and event times; only x and
     * the action matter to both bars.
     */
    private static MotionEvent touch(int action, float x) {
        return MotionEvent.obtain(0, 0, action, x, 10, 0);
    }

    @Test
    public void trimHandlesMapToTheClipLengthAndKeepApart() {
        DoubleSeekBar bar = new DoubleSeekBar(RuntimeEnvironment.getApplication());
        bar.setMaxValue(10000); // a 10 s clip
        int exactly = View.MeasureSpec.EXACTLY;
        // handles are 24 px wide: the line runs from x 12 (0 ms) to x 488 (10000 ms)
        bar.measure(View.MeasureSpec.makeMeasureSpec(500, exactly), View.MeasureSpec.makeMeasureSpec(100, exactly));
        List<String> calls = new ArrayList<>();
        bar.setOnChangeListener(new DoubleSeekBar.OnChangeListener() {
            public void onRange(float small, float big) { calls.add("range " + Math.round(small) + "-" + Math.round(big)); }
            public void onStart() { calls.add("start"); }
            public void onStop(float small, float big) { calls.add("stop " + Math.round(small) + "-" + Math.round(big)); }
        });

        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 488)); // end handle
        // (250 − 12) / 476 × 10000 = 5000 ms, so the end handle lands at mid-clip.
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 250));
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 250));
        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 12)); // start handle
        // 240 would give (240 − 12) / 476 × 10000 ≈ 4790 ms, only about 210 ms below the end
        // handle, while a 24 px handle spans about 504 ms; no range call is made for this move.
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 240)); // within a handle of the end one: refused
        // (131 − 12) / 476 × 10000 = 2500 ms.
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 131));
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 131));

        // Each drag reports start on down, range on each accepted move and stop on up, passing
        // both handle values.
        assertEquals(List.of("start", "range 0-5000", "stop 0-5000",
                "start", "range 2500-5000", "stop 2500-5000"), calls);
    }

    @Test
    public void seekBarReportsTheReleasePointInMilliseconds() {
        SignSeekBar bar = new SignSeekBar(RuntimeEnvironment.getApplication());
        // layout gives the bar the 1000 px width that the release x is scaled against.
        bar.layout(0, 0, 1000, 20);
        bar.setMax(60000);
        List<String> calls = new ArrayList<>();
        bar.setOnSignTouchListener(new SignSeekBar.OnSignTouchListener() {
            public void onUp(float ms) { calls.add("up " + ms); }
            public void onDown() { calls.add("down"); }
        });
        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200));
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 250));
        // The move causes no call; the release at x 250 becomes 250 / 1000 × 60000 = 15000 ms.
        assertEquals(List.of("down", "up 15000.0"), calls);
    }
}
