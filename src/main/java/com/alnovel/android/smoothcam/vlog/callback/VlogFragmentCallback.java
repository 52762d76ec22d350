/*
 * What the vlog fragment (PhotographyFragment) asks of the camera screen: face tracking on and
 * off for smart follow, the rotation lock, a photo, and the face rectangles to draw and follow.
 */
package com.alnovel.android.smoothcam.vlog.callback;

import com.alnovel.objecttracking.ObjectTracking;

public interface VlogFragmentCallback {
    void stopFaceTrack();

    void closeSmartFollow();

    void openSmartFollow();

    void setIsAllowRotateFragment(boolean allow);

    void takePicture();

    void availableTrackFace(ObjectTracking.TrackingRect rect);

    void smartShootFaceLost();
}
