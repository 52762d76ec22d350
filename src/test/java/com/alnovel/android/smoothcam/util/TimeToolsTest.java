/*
 * Checks hh:mm:ss formatting: 3725 s is 1 h 2 min 5 s, hours are not limited to two digits, and
 * 90999 ms truncates to 90 s.
 */
package com.alnovel.android.smoothcam.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeToolsTest {
    @Test
    public void formatsHoursMinutesSeconds() {
        assertEquals("01:02:05", TimeTools.getCountTimeByInt(3725));
        assertEquals("100:00:00", TimeTools.getCountTimeByInt(360000));
        assertEquals("00:01:30", TimeTools.getCountTimeByLong(90999));
    }
}
