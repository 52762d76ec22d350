/*
 * Stand-in for OpenCV's Android loader callback interface (org.opencv.android). OpenCV's natives are
 * Android-only; what this app uses of OpenCV (object tracking, panorama stitching) runs in Java here.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
