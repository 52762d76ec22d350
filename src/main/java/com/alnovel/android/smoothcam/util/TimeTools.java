/*
 * Formats a count of seconds or milliseconds as an HH:MM:SS string. Minutes and seconds always
 * take two digits, while hours take at least two, so 100 hours prints as 100:00:00.
 */
package com.alnovel.android.smoothcam.util;

public class TimeTools {
    //把秒时间转化成时间格式
    public static String getCountTimeByInt(int times) {
        // Whole hours are taken off first, then whole minutes, leaving the seconds. For example,
        // 3725 gives hour 1 with 125 left, then minute 2 and second 5, printed as 01:02:05. A
        // negative input passes none of the checks and prints 00:00:00.
        int hour = 0, minute = 0, second = 0;
        if (3600 <= times) {
            hour = times / 3600;
            times -= hour * 3600;
        }
        if (60 <= times) {
            minute = times / 60;
            times -= minute * 60;
        }
        if (0 <= times) {
            second = times;
        }
        StringBuilder stringBuilder = new StringBuilder();
        //分秒使用两位，hh使用多位
        if (hour < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(hour);
        stringBuilder.append(":");
        // Minutes and seconds are below 60 here, so one leading zero is enough to keep two digits.
        if (minute < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(minute);
        stringBuilder.append(":");
        if (second < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(second);
        return stringBuilder.toString();
    }

    //把毫秒时间转化成常用显示时间格式
    public static String getCountTimeByLong(long millisecond) {
        // Milliseconds are truncated to whole seconds before the same breakdown, so 90999 ms shows
        // as 00:01:30.
        int times = (int) (millisecond / 1000);
        int hour = 0, minute = 0, second = 0;
        if (3600 <= times) {
            hour = times / 3600;
            times -= hour * 3600;
        }
        if (60 <= times) {
            minute = times / 60;
            times -= minute * 60;
        }
        if (0 <= times) {
            second = times;
        }
        StringBuilder stringBuilder = new StringBuilder();
        //分秒使用两位，hh使用多位
        if (hour < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(hour);
        stringBuilder.append(":");
        if (minute < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(minute);
        stringBuilder.append(":");
        if (second < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(second);
        return stringBuilder.toString();
    }
}
