/*
 * Declares the callbacks a view implements to hear about shooting, post-shoot preview, face
 * tracking, composition failure and video encoding. It only declares methods, so the order of
 * calls is set by whoever invokes them.
 */
package com.alnovel.android.smoothcam.vlog.presenter.iview;

import com.alnovel.objecttracking.ObjectTracking;
import com.ixnono.magicfilter.transition.TransitionVideoRender;

public interface ISmartFollowView extends IView{
    void startPreviewAfterShoot(TransitionVideoRender videoRender);
    void previewAfterShoot(String videoPath, int videoIndex);
    void compositionFailed();
    void renderPlayCompleted();
    void startShoot();
    void shootNext();
    void startTrackFace();
    void availableFaceTrack(ObjectTracking.TrackingRect trackingRect);
    void startEncoderVideo();
    void makeVideoCompleted();
    void noFoundFace();

}
