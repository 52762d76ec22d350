package com.alnovel.android.smoothcam.protocol;

import com.alnovel.android.smoothcam.bean.Location;

import java.util.List;
import java.util.Locale;

/**
 * Time arithmetic of the moving time-lapse: how long the gimbal takes over its key-frame points,
 * and that duration as a label.
 */
public class CameraTool {
    /** Seconds the gimbal stays at a point, by stop-time picker index (labels "3".."10"). */
    private static final int[] STOP_TIMES_S = {3, 4, 5, 6, 7, 8, 9, 10};
    /** Degrees per second between points, by speed picker index (labels "0.1°".."10°"). */
    private static final double[] SPEEDS_DEG_S = {0.1, 0.2, 0.5, 1, 2, 5, 10};

    private static int pick(int[] values, int index) {
        return values[Math.max(0, Math.min(values.length - 1, index))];
    }

    private static double pick(double[] values, int index) {
        return values[Math.max(0, Math.min(values.length - 1, index))];
    }

    /**
     * Total run time in ms: the stop at every point, plus each move to the next point, which takes
     * the point's own hh:mm:ss when it has one (advanced setup), else its larger axis turn (pitch
     * or yaw, degrees) at its speed.
     */
    public static int getTotleTime(List<Location> list) {
        if (list == null) return 0;
        double seconds = 0;
        for (int i = 0; i < list.size(); i++) {
            Location point = list.get(i);
            seconds += pick(STOP_TIMES_S, point.getTime());
            if (i + 1 < list.size()) {
                Location next = list.get(i + 1);
                if (point.isAdvanced_setup()) {
                    seconds += point.getH() * 3600 + point.getM() * 60 + point.getS();
                } else {
                    double turn = Math.max(Math.abs(next.getPitch() - point.getPitch()), Math.abs(next.getYall() - point.getYall()));
                    seconds += turn / pick(SPEEDS_DEG_S, point.getSpeed());
                }
            }
        }
        return (int) Math.round(seconds * 1000);
    }

    /**
     * A duration in ms as "hh:mm:ss" (rounded down to the second).
     */
    public static String getTimeTex(double ms) {
        long total = (long) Math.max(0, ms / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, total % 3600 / 60, total % 60);
    }
}
