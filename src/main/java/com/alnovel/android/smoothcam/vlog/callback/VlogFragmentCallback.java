package com.alnovel.android.smoothcam.vlog.callback;

import com.alnovel.objecttracking.ObjectTracking;

/**
 * What the vlog screen (PhotographyFragment) asks of the camera screen: face tracking and smart
 * follow on or off, a face to follow, whether the fragment may turn with the phone, and a still
 * picture.
 */
public interface VlogFragmentCallback {
    void availableTrackFace(ObjectTracking.TrackingRect rect);

    void closeSmartFollow();

    void openSmartFollow();

    void setIsAllowRotateFragment(boolean allow);

    void smartShootFaceLost();

    void stopFaceTrack();

    void takePicture();
}
