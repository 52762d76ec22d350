package utils.sys;

import android.app.Activity;
import android.view.View;

/** Status bar appearance. */
public class StatusBarUtil {

    /** Dark status bar icons when dark is true (a light bar), light icons otherwise; returns whether it was applied. */
    public static boolean StatusBarLightMode(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        return true;
    }
}
