/*
 * Checks the dotted zoom bar inside a Robolectric runtime. A drag dispatched through a parent
 * FrameLayout moves the circle and reports the dot at or left of its centre, and the release snaps
 * and reports again. updateValue reports the dot it is given and throws past the last one, and the
 * measured size follows the two dimension attributes.
 */
package com.alnovel.android.smoothcam.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.alnovel.android.smoothcam.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Hitchcock zoom bar: dot index to "x.yX", dragging through a parent, snapping on release. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DragProgressPotBarTest {

    @Test
    public void dragReportsTheDotLeftOfTheCircleAndSnapsOnRelease() {
        Application app = RuntimeEnvironment.getApplication();
        DragProgressPotBar bar = new DragProgressPotBar(app);
        FrameLayout parent = new FrameLayout(app);
        // Touches go to the parent, which passes them to the bar by its laid-out bounds, so the
        // bar needs measure and layout before any event.
        parent.addView(bar);
        // defaults: dots at 46 + 20 * i, circle centre starts at 49
        parent.measure(View.MeasureSpec.makeMeasureSpec(695, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 695, 96);
        List<String> seen = new ArrayList<>();
        // Each report adds one string, so the list shows both how many reports arrive and what
        // they say.
        bar.setOnValueChangeListener((position, value) -> seen.add(position + " " + value));

        // DOWN at 49 lands on the circle's starting centre. MOVE to 89 reports dot 2, and UP at
        // the same x reports it again after snapping, which gives two equal entries.
        touch(parent, MotionEvent.ACTION_DOWN, 49);
        touch(parent, MotionEvent.ACTION_MOVE, 89);   // centre 89: dot 2 (86) is the last at or left of it
        touch(parent, MotionEvent.ACTION_UP, 89);

        assertEquals(List.of("2 1.2X", "2 1.2X"), seen);
        // 30 is the last dot (dots 0 to 30), and its report is the third entry.
        bar.updateValue(30);
        assertEquals("30 4.0X", seen.get(2));
    }

    @Test(expected = IllegalArgumentException.class)
    public void updateValueRejectsAPositionPastTheLastDot() {
        // 31 is one past the last dot, 30.
        new DragProgressPotBar(RuntimeEnvironment.getApplication()).updateValue(31);
    }

    @Test
    public void sizesComeFromTheStyleableByIndex() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dpb_dragRadius, "10px")
                .addAttribute(R.attr.dpb_potDistance, "5px").build();
        DragProgressPotBar bar = new DragProgressPotBar(RuntimeEnvironment.getApplication(), attrs);
        // AT_MOST 1000 is larger than both results, so the bar's own wanted size is what gets
        // measured.
        int any = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        bar.measure(any, any);
        // width: last dot 10 + 30 * 5, plus radius and 3; height: 2 * radius + 4
        assertEquals(173, bar.getMeasuredWidth());
        assertEquals(24, bar.getMeasuredHeight());
    }

    private static void touch(View target, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y 48 is the vertical middle of the 96-pixel parent; the event is recycled after dispatch
        // because MotionEvent.obtain takes it from a pool.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 48, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
    }
}
