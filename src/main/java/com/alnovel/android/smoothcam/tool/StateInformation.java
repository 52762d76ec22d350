package com.alnovel.android.smoothcam.tool;

/**
 * The phone's last known position, shared between screens.
 */
public class StateInformation {
    public static double Longitude;
    public static double Latitude;
}
