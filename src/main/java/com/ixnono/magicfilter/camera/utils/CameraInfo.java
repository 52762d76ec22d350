/*
 * What the tracking code needs to know about the open camera: the preview size, the sensor
 * orientation and whether it is the front camera.
 */
package com.ixnono.magicfilter.camera.utils;

public class CameraInfo {
    public int previewWidth;
    public int previewHeight;
    public int orientation;
    public boolean isFront;
}
