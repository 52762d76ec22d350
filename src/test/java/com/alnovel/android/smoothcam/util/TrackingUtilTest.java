/*
 * Checks two TrackingUtil conversions. One turns a drag between two touch points into a box, and
 * the other maps a view-space box into the tracking frame for the back and front cameras.
 */
package com.alnovel.android.smoothcam.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import com.alnovel.objecttracking.ObjectTracking;
import com.ixnono.magicfilter.event.MagicViewEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rectangle conversions of object tracking: a drag to a box, a view box to the tracking frame. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackingUtilTest {

    /**
     * Compares all four fields; the height field is named hight.
     */
    private static void assertRect(int x, int y, int w, int h, ObjectTracking.TrackingRect r) {
        assertEquals(x, r.x);
        assertEquals(y, r.y);
        assertEquals(w, r.width);
        assertEquals(h, r.hight);
    }

    @Test
    public void dragInAnyDirectionGivesAPositiveBoxShiftedByTheOffset() {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300.7f, 400f, 0);
        MotionEvent up = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100f, 250f, 0);
        MagicViewEvent drag = new MagicViewEvent(2, down, up);
        // From (300.7, 400) to (100, 250): x is the smaller x, 100, and y is the smaller y plus
        // the offset, 250 + 10. The width 200.7 keeps only its whole part, 200, and the height is
        // 150.
        assertRect(100, 260, 200, 150, TrackingUtil.getTrackingRect(drag, 10f));
    }

    @Test
    public void viewBoxIsScaledTurnedAndMirroredForTheFrontCamera() {
        assertRect(50, 420, 100, 200,
                TrackingUtil.getTrackingRect(new ObjectTracking.TrackingRect(200, 100, 400, 200), 1440, 960, false));
        // This input and frame size match the line above; the two expected results differ only in
        // y, 420 against 100.
        assertRect(50, 100, 100, 200,
                TrackingUtil.getTrackingRect(new ObjectTracking.TrackingRect(200, 100, 400, 200), 1440, 960, true));
    }
}
