/*
 * EventBus event carrying the faces the camera's own face detection found in a preview frame.
 */
package com.ixnono.magicfilter.event;

import android.hardware.Camera;

public class FaceEvent {
    private final Camera.Face[] faces;

    public FaceEvent(Camera.Face[] faces) {
        this.faces = faces;
    }

    public Camera.Face[] getFaces() {
        return faces;
    }
}
