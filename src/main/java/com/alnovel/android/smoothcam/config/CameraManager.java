package com.alnovel.android.smoothcam.config;

import android.hardware.Camera;

import com.ixnono.magicfilter.camera.CameraEngine;

import java.util.List;

/**
 * Applies camera settings chosen on the camera screen to the open Camera1 camera: the HDR scene
 * mode and the white balance. A value the camera does not support is left unapplied.
 */
public class CameraManager {
    /**
     * "hdr" turns the HDR scene mode on (where the camera has it); any other value ("auto") turns
     * it off again.
     */
    public static void loadHDR(String mode) {
        if (!CameraEngine.isCameraOpened()) return;
        if ("hdr".equals(mode)) {
            if (CameraEngine.supportHDR()) {
                CameraEngine.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
            }
        } else {
            List<String> modes = CameraEngine.getSupportedSceneModes();
            if (modes != null && modes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
                CameraEngine.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            }
        }
    }

    /**
     * Sets the white balance ("auto", "daylight", "cloudy-daylight", "incandescent",
     * "fluorescent") when the camera supports it.
     */
    public static void loadWhiteBalance(String whiteBalance) {
        List<String> supported = CameraEngine.getWBList();
        if (whiteBalance != null && supported != null && supported.contains(whiteBalance)) {
            CameraEngine.setWB(whiteBalance);
        }
    }
}
