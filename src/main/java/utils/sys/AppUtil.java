package utils.sys;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

/** Facts about the app's process and the phone's location service. */
public class AppUtil {

    /**
     * True when none of the app's screens is in the foreground, as the system ranks this process
     * (anything below IMPORTANCE_FOREGROUND counts as background).
     */
    public static boolean isApplicationInBackground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * True when the phone's location service is on, which a BLE scan needs. Before Android 9 it
     * counts as on when the network or the GPS provider is enabled.
     */
    public static boolean isNetworkLocEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
