/*
 * Settings shared by the camera engine and the filtered preview. beautyLevel 0 means beauty is
 * off; any other value turns on skin smoothing in the preview (and CameraEngine then takes
 * 1280x720 pictures).
 */
package com.ixnono.magicfilter.utils;

public class MagicParams {
    public static int beautyLevel = 0;
}
