package com.alnovel.android.smoothcam.language;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The app's own small settings: the chosen language and the system language it falls back to,
 * whether the user agreement is still to be accepted, and whether the "connect in the system
 * Bluetooth settings" tip is still wanted.
 */
public class SPUtil {
    private static final String SP_NAME = "language_setting";
    private static final String TAG_LANGUAGE = "language_select";
    private static final String TAG_SYSTEM_LANGUAGE = "system_language";
    private static final String TAG_FIRST_USE = "first_use_app";
    private static final String TAG_SYSTEM_BLE_TIP = "show_enter_system_ble_tips";

    private static SPUtil instance;
    private final Context app;
    private final SharedPreferences sp;

    private SPUtil(Context app) {
        this.app = app;
        sp = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** One instance per application (a new one when the process's application changes). */
    public static synchronized SPUtil getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.app != app) {
            instance = new SPUtil(app);
        }
        return instance;
    }

    /** True until the user agreement has been accepted once. */
    public boolean isFirstUseApp() {
        return sp.getBoolean(TAG_FIRST_USE, true);
    }

    public void setFirstUseApp(boolean first) {
        sp.edit().putBoolean(TAG_FIRST_USE, first).apply();
    }

    /** True until the user ticks "don't show again" on the system-Bluetooth tip. */
    public boolean isShowEnterSystemBleTips() {
        return sp.getBoolean(TAG_SYSTEM_BLE_TIP, true);
    }

    public void noConBleTip() {
        sp.edit().putBoolean(TAG_SYSTEM_BLE_TIP, false).apply();
    }

    /** Index into LocalManageUtil.LANGUAGES; 0 = follow the system. */
    int getSelectLanguage() {
        return sp.getInt(TAG_LANGUAGE, 0);
    }

    void saveLanguage(int select) {
        sp.edit().putInt(TAG_LANGUAGE, select).commit();
    }

    Locale getSystemCurrentLocal() {
        String tag = sp.getString(TAG_SYSTEM_LANGUAGE, null);
        return tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }

    void setSystemCurrentLocal(Locale locale) {
        sp.edit().putString(TAG_SYSTEM_LANGUAGE, locale.toLanguageTag()).apply();
    }
}
