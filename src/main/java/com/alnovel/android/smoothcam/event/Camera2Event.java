package com.alnovel.android.smoothcam.event;

/**
 * Posted when the Camera2 slow-motion fragment has let the camera go, so the camera screen sets
 * up its Camera1 preview again.
 */
public class Camera2Event {
}
