package com.alnovel.android.smoothcam.crash;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's handler of uncaught exceptions. It writes the crash report (phone, app version,
 * stack trace) to <external files>/crash/, closes the app's open screens with the close
 * animation, optionally schedules a restart of a given screen, and then ends the process (or, in
 * debug mode, hands the exception on to the system's handler as well).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();
    private static int closeAnimation = 0;

    private Application application;
    private boolean isDebug;
    private boolean isRestartApp;
    private long restartTime;
    private Class<? extends Activity> restartActivity;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private final List<Activity> activities = new ArrayList<>();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /** The exit animation (an anim resource) the open screens close with after a crash. */
    public static void setCloseAnimation(int animRes) {
        closeAnimation = animRes;
    }

    /**
     * @param isDebug         also log the report and pass the exception on to the system handler
     * @param isRestartApp    start restartActivity again after a crash
     * @param restartTime     delay of that restart in ms
     * @param restartActivity the screen to restart with
     */
    public void init(Application application, boolean isDebug, boolean isRestartApp, int restartTime,
                     Class<? extends Activity> restartActivity) {
        this.application = application;
        this.isDebug = isDebug;
        this.isRestartApp = isRestartApp;
        this.restartTime = restartTime;
        this.restartActivity = restartActivity;
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            application.registerActivityLifecycleCallbacks(new ActivityTracker());
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File report = saveReport(thread, ex);
        if (isDebug) {
            Log.e(TAG, "crash in " + thread.getName() + ", report: " + report, ex);
        }
        closeActivities();
        if (isRestartApp && restartActivity != null) {
            scheduleRestart();
        }
        if (isDebug && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    /** Writes the report file and returns it; null when it couldn't be written. */
    File saveReport(Thread thread, Throwable ex) {
        File base = application.getExternalFilesDir(null);
        File dir = new File(base != null ? base : application.getFilesDir(), "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "crash_" + time + ".txt");
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println("time: " + time);
            out.println("thread: " + thread.getName());
            out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                    + " (API " + Build.VERSION.SDK_INT + ")");
            try {
                out.println("app: " + application.getPackageManager()
                        .getPackageInfo(application.getPackageName(), 0).versionName);
            } catch (Exception ignored) {
                out.println("app: " + application.getPackageName());
            }
            out.println();
            ex.printStackTrace(out);
            return file;
        } catch (Exception e) {
            Log.e(TAG, "can't write the crash report", e);
            return null;
        }
    }

    private void closeActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
            activity.overridePendingTransition(0, closeAnimation);
        }
        activities.clear();
    }

    private void scheduleRestart() {
        Intent intent = new Intent(application, restartActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pending = PendingIntent.getActivity(application, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + restartTime, pending);
    }

    /** Keeps the list of live screens, so a crash can close them. */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
