package com.alnovel.android.smoothcam.config;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.alnovel.android.smoothcam.R;

/**
 * Asks the user to turn on the location service, which Bluetooth LE scanning needs, and opens the
 * system's location settings (request code REQUEST_ENABLE_GPS) when they agree.
 */
public class LocationManager {
    public static final int REQUEST_ENABLE_GPS = 3;

    public static void showLocationDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.location_service_title)
                .setMessage(R.string.location_service_message)
                .setPositiveButton(R.string.location_service_open, (dialog, which) ->
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_ENABLE_GPS))
                .setNegativeButton(R.string.location_service_cancel, null)
                .show();
    }
}
