/*
 * State shared by the vlog screens: the transition direction picked on the vlog cards
 * (DetailedVlogView, DetailedLandVlogView), read when the fast-transition scenes are shot.
 */
package com.alnovel.android.smoothcam.vlog;

public class GlobalVariable {
    /**
     * true = horizontal transition, false = vertical. Horizontal until the user picks otherwise.
     */
    public static boolean isHorizontalTransition = true;
}
