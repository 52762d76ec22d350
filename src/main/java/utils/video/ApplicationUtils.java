package utils.video;

import android.app.Application;
import android.content.Context;

/** Holds the application for code that has no Context of its own (the video utilities). */
public class ApplicationUtils {

    private static Application application;

    /** Called from Application.onCreate. */
    public static void onCreate(Application app) {
        application = app;
    }

    /** The application given to onCreate, or null before it ran. */
    public static Context getContext() {
        return application;
    }
}
