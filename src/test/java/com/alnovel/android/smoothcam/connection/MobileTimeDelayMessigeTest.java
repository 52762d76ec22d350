/*
 * Checks MobileTimeDelayMessige, a singleton, which stamps each new key-frame with the last
 * attitude set and stores it with the given time and speed. Retaking, editing or removing a
 * key-frame affects only the entry at that index, and indexes outside the list change nothing.
 * Because the instance is shared, each test ends by clearing the list and the attitude.
 */
package com.alnovel.android.smoothcam.connection;

import static org.junit.Assert.assertEquals;

import com.alnovel.android.smoothcam.bean.Location;

import org.junit.After;
import org.junit.Test;

import java.util.List;

/** Key-frames are marked at the gimbal's attitude and stay index-aligned with the photo rows. */
public class MobileTimeDelayMessigeTest {
    /**
     * getInstance returns the same object in every test, so anything left in it carries over
     * unless reset.
     */
    private final MobileTimeDelayMessige messige = MobileTimeDelayMessige.getInstance();

    @After
    public void reset() {
        messige.resetlist();
        // The second test's first key-frame expects pitch 0, which holds only if the attitude is
        // reset here.
        messige.setAttitude(0, 0);
    }

    @Test
    public void rowsAddRetakeEditAndRemoveTheKeyFrameAtTheirIndex() {
        messige.setAttitude(10, 20);
        // markLocation takes time then speed. This entry is pitch 10, yaw 20, time 2, speed 5; the
        // next is -30, 90, 3, 1, and the third is 5, 45, 0, 0.
        messige.markLocation(2, 5);
        messige.setAttitude(-30, 90);
        messige.markLocation(3, 1);
        messige.setAttitude(5, 45);
        messige.markLocation(0, 0);

        messige.setAttitude(12, 70);
        // Entry 1 takes the current attitude 12/70 but keeps its time 3. Entry 2's time becomes 7
        // and entry 0's speed 6, then entry 0 is removed, leaving the retaken entry first.
        messige.remarkLocation(1);
        messige.setTime(2, 7);
        messige.setSpeed(0, 6);
        messige.removeLocation(0);

        List<Location> list = messige.getList();
        assertEquals(2, list.size());
        assertEquals(12, list.get(0).getPitch(), 0);
        assertEquals(70, list.get(0).getYall(), 0);
        assertEquals(3, list.get(0).getTime());
        assertEquals(7, list.get(1).getTime());
        assertEquals(45, list.get(1).getYall(), 0);
    }

    @Test
    public void indexesPastTheListChangeNothing() {
        messige.markLocation(2, 5);
        messige.setAttitude(40, 40);
        // Index 3 is past the one-entry list. The later calls use -1 and 1, which are also outside
        // it, so the entry keeps pitch 0, time 2 and speed 5.
        messige.remarkLocation(3);
        messige.setTime(-1, 4);
        messige.setSpeed(1, 4);
        messige.removeLocation(1);

        Location only = messige.getList().get(0);
        assertEquals(1, messige.getList().size());
        assertEquals(0, only.getPitch(), 0);
        assertEquals(2, only.getTime());
        assertEquals(5, only.getSpeed());
    }
}
