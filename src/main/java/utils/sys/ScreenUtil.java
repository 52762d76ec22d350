/*
 * Reports screen, status bar and navigation bar sizes in pixels. Width and height come from the
 * system resources, so they need no Context; the bar heights look up the platform's own dimension
 * resources by name through dimen.
 */
package utils.sys;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/** Screen, status bar and navigation bar sizes. */
public class ScreenUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getStatusHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    public static int getNavBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    /** True when the real display is taller or wider than the usable one, i.e. a navigation bar takes room. */
    public static boolean navigationBarExist2(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // Both axes are checked, so a bar that takes height and one that takes width both count.
        return real.y - usable.y > 0 || real.x - usable.x > 0;
    }

    private static int dimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier gives 0 for an unknown name, so a missing resource yields 0 rather than an
        // exception.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
