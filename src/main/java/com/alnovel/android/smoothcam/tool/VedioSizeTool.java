package com.alnovel.android.smoothcam.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Sizes and manual values of the camera: the photo and video sizes chosen for the camera in use
 * (settings "back_/front_picture_size", "back_/front_video_size", "WIDTHxHEIGHT"), and the value
 * lists of the manual exposure and ISO wheels.
 */
public class VedioSizeTool {
    static final String DEFAULT_PHOTO_SIZE = "1920x1080";
    static final String DEFAULT_VIDEO_SIZE = "1280x720";

    private final SharedPreferences preference;

    public VedioSizeTool(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Size loadPhotoSize() {
        return load(CameraEngine.isFront() ? "front_picture_size" : "back_picture_size", DEFAULT_PHOTO_SIZE);
    }

    public Size loadVideoSize() {
        return load(CameraEngine.isFront() ? "front_video_size" : "back_video_size", DEFAULT_VIDEO_SIZE);
    }

    /** The stored size, or the default when none or an unreadable one is stored. */
    private Size load(String key, String fallback) {
        Size size = parse(preference.getString(key, fallback));
        return size != null ? size : parse(fallback);
    }

    static Size parse(String value) {
        if (value == null) return null;
        String[] split = value.trim().split("x");
        if (split.length != 2) return null;
        try {
            return new Size(Integer.parseInt(split[0].trim()), Integer.parseInt(split[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Exposure compensation steps the camera takes, from its minimum to its maximum ("0" alone
     * when it has none or is closed).
     */
    public static List<String> getExpoArray() {
        List<String> list = new ArrayList<>();
        int min = CameraEngine.getMinExpo();
        int max = CameraEngine.getMaxExpo();
        for (int i = min; i <= max; i++) {
            list.add(String.valueOf(i));
        }
        if (list.isEmpty()) list.add("0");
        return list;
    }

    /**
     * The camera's ISO values from its comma separated list ("auto,100,200,..."); none for no list.
     */
    public static List<String> getISOArray(String isoList) {
        List<String> list = new ArrayList<>();
        if (isoList == null) return list;
        for (String iso : isoList.split(",")) {
            String value = iso.trim();
            if (!value.isEmpty()) list.add(value);
        }
        return list;
    }
}
