/*
 * Checks the timestamp text used in media file names, and the clock-style formats of durations.
 */
package utils.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

import utils.string.MD5;

/** The media-name parts the album scans of CameraConstants filter and sort on. */
public class TimeUtilTest {

    @Test
    public void mediaNamesPassTheAlbumFilter() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.JANUARY, 31, 23, 59, 59);
        // Calendar was set in local time, so the text has date digits, an underscore and time
        // digits in the default zone.
        String suffix = TimeUtil.getMediaTime(c.getTimeInMillis());
        assertEquals("20240131_235959", suffix);
        // Built as CameraConstants.getNewOutputMediaFile builds it.
        String name = suffix + "_" + MD5.getStringMD5("1706745599000").substring(0, 7) + ".jpg";
        assertTrue(name.startsWith("20"));
        assertEquals(3, name.split("_").length);
    }

    @Test
    public void durationsAsClockText() {
        assertEquals("01:15", DateUtil.secondsToMin(75));
        // secondsToMin does not roll over into hours: 3661 seconds is 61 minutes and 1 second.
        assertEquals("61:01", DateUtil.secondsToMin(3661));
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds.
        assertEquals("01:02:05", DateUtil.secondsToHour(3725));
    }
}
