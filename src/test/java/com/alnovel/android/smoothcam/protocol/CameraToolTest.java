package com.alnovel.android.smoothcam.protocol;

import static org.junit.Assert.assertEquals;

import com.alnovel.android.smoothcam.bean.Location;

import org.junit.Test;

import java.util.Arrays;

/** The moving time-lapse's timing rules: a point's stop time and speed by picker index, a move's own time, the label. */
public class CameraToolTest {
    @Test
    public void runTimeIsEachStopPlusEachMoveAtItsPointsSpeedOrItsOwnTime() {
        Location a = new Location(0, 0, 0, 6);     // stop "3" s, speed "10°"
        Location b = new Location(-30, 80, 7, 0);  // stop "10" s; the last point's speed is not used
        assertEquals(3000 + 8000 + 10000, CameraTool.getTotleTime(Arrays.asList(a, b))); // the larger turn: 80° of yaw
        a.setSpeed(99);                            // past the list: its last speed, 10°/s
        assertEquals(21000, CameraTool.getTotleTime(Arrays.asList(a, b)));
        a.setAdvanced_setup(true);                 // the move takes the point's own h:m:s
        a.setM(1);
        a.setS(5);
        assertEquals(3000 + 65000 + 10000, CameraTool.getTotleTime(Arrays.asList(a, b)));
        assertEquals("00:01:18", CameraTool.getTimeTex(78999));
        assertEquals(0, CameraTool.getTotleTime(null));
    }
}
