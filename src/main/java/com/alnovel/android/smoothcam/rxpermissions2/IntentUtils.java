package com.alnovel.android.smoothcam.rxpermissions2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Opens system screens where the user can change what the app may do. */
public class IntentUtils {

    /** Opens the app's page in the system settings, where its permissions can be switched on. */
    public static void gotoPermissionSetting() {
        Context context = ContextUtils.getContext();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
