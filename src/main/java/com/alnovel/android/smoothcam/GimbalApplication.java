/*
 * Application object that keeps a static reference to itself, applies the app's saved language to
 * its base context and on configuration changes, and initializes CrashHandler at start-up. It also
 * pauses and restarts device-link work as the whole app moves to and from the background. When an
 * activity stops and the app is in the background, the heartbeat and phone-attitude sensing stop
 * and isBack is set. The next foreground resume then starts the device service and, if a device is
 * connected, the heartbeat plus a fresh BodyAttitude listener. Phone orientation arrives through
 * the quaternion callback and is published in a static field of HeartBeatConnection.
 */
package com.alnovel.android.smoothcam;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;

import com.alnovel.android.smoothcam.activity.WelcomeActivity;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.crash.CrashHandler;
import com.alnovel.android.smoothcam.language.LocalManageUtil;
import com.alnovel.android.smoothcam.protocol.math.Quaternion;
import com.alnovel.android.smoothcam.services.BodyAttitude;
import com.alnovel.android.smoothcam.services.DeviceManageService;

import java.lang.reflect.Field;

import utils.sys.AppUtil;
import utils.video.ApplicationUtils;

public class GimbalApplication extends Application implements BodyAttitude.BodyAttitudeListener {

    public static final Object gimbalServiceLock = new Object();
    public static Typeface TypeFaceYaHei;
    /**
     * Set in onCreate, so getApplication returns null before the platform has created the
     * application.
     */
    public static GimbalApplication gimbalApplication;
    /**
     * True from the moment onActivityStopped finds the app in the background until the next
     * foreground resume that restarts the device-link work.
     */
    private boolean isBack;

    public static GimbalApplication getApplication() {
        return gimbalApplication;
    }

    public static void initBugly() {
        if (gimbalApplication == null || buglyInit) {
            return;
        }

        buglyInit = true;

    }

    private static boolean buglyInit;

    @Override
    protected void attachBaseContext(Context base) {
        // Records the system language from the unwrapped base context before
        // LocalManageUtil.setLocal supplies the context the application actually attaches to.
        LocalManageUtil.saveSystemCurrentLanguage(base);
        super.attachBaseContext(LocalManageUtil.setLocal(base));
    }

    @Override
    public void onBodyAttitudeChanged(float pitch, float roll, float yaw) {

    }

    @Override
    public void onBodyAttitudeChanged(Quaternion q) {
        // Of the two attitude callbacks, only this one does anything; each new reading overwrites
        // the previous one in the shared static field.
        HeartBeatConnection.phoneQuaternion = q;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocalManageUtil.onConfigurationChanged(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gimbalApplication = this;
        ApplicationUtils.onCreate(this);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        LocalManageUtil.setApplicationLanguage(this);
        CrashHandler.getInstance().init(gimbalApplication, true, false, 0, WelcomeActivity.class);

        CrashHandler.setCloseAnimation(android.R.anim.fade_out);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (!AppUtil.isApplicationInBackground(GimbalApplication.this)) {
                    // Restart work happens only after a real background period; ordinary switches
                    // between activities leave isBack false, so this branch is skipped.
                    if (isBack) {

                        GimbalApplication.this.startGimbalService();
                        // The heartbeat and attitude sensing restart only with a connected device,
                        // yet isBack is cleared either way. Without a device they therefore stay
                        // off until another background-to-foreground cycle.
                        if (DeviceManageService.isConnected()) {
                            HeartBeatConnection.getInstance().start();
                            new BodyAttitude(GimbalApplication.this).setListener(GimbalApplication.this);
                        }
                        isBack = false;
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

                // Stops the heartbeat and the phone attitude it carries once no activity is in the
                // foreground, and marks that the next resume must restart them.
                if (AppUtil.isApplicationInBackground(GimbalApplication.this)) {
                    HeartBeatConnection.getInstance().finish();
                    BodyAttitude.release();
                    isBack = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Replaces the static Typeface.SERIF through reflection with the asset font, so text drawn in
     * the serif family uses it. If the reflection step fails, the exception is printed, and
     * TypeFaceYaHei still keeps the loaded font.
     */
    public void setTypeface() {
        try {
            TypeFaceYaHei = Typeface.createFromAsset(getAssets(), "fonts/graphiksuperItalic.otf");
            Field field = Typeface.class.getDeclaredField("SERIF");
            field.setAccessible(true);
            field.set(null, TypeFaceYaHei);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the app is in the background, and starts DeviceManageService only when
     * DeviceManageService.getService() returns null.
     */
    public void startGimbalService() {
        if (AppUtil.isApplicationInBackground(this))
            return;
        if (DeviceManageService.getService() == null)
            startService(new Intent(this, DeviceManageService.class));
    }
}
