package com.alnovel.android.smoothcam.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The app's language. The user picks one of LANGUAGES (index 0 follows the phone's language,
 * which is saved at each process start); every context the app creates is wrapped in that
 * locale.
 */
public class LocalManageUtil {

    /** The choices LanguageActivity offers; null stands for "the phone's language". */
    public static final Locale[] LANGUAGES = {null, Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE, Locale.FRENCH};

    /** Saves the phone's language as context (not yet wrapped by setLocal) reports it. */
    public static void saveSystemCurrentLanguage(Context context) {
        SPUtil.getInstance(context).setSystemCurrentLocal(firstLocale(context.getResources().getConfiguration()));
    }

    /** The locale the app shows: the chosen language, or the saved phone language for index 0. */
    public static Locale getSetLanguageLocale(Context context) {
        int select = SPUtil.getInstance(context).getSelectLanguage();
        if (select <= 0 || select >= LANGUAGES.length) {
            return SPUtil.getInstance(context).getSystemCurrentLocal();
        }
        return LANGUAGES[select];
    }

    public static int getSelectLanguage(Context context) {
        return SPUtil.getInstance(context).getSelectLanguage();
    }

    /** Stores the choice (an index into LANGUAGES) and applies it to the application's resources. */
    public static void saveSelectLanguage(Context context, int select) {
        SPUtil.getInstance(context).saveLanguage(select);
        setApplicationLanguage(context);
    }

    /** A context like context, showing the app's language. */
    public static Context setLocal(Context context) {
        Locale locale = getSetLanguageLocale(context);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        applyLocale(config, locale);
        return context.createConfigurationContext(config);
    }

    /** Makes the application's own resources (and the default locale) show the app's language. */
    @SuppressWarnings("deprecation")
    public static void setApplicationLanguage(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Resources resources = app.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale locale = getSetLanguageLocale(app);
        applyLocale(config, locale);
        Locale.setDefault(locale);
        resources.updateConfiguration(config, dm);
    }

    /** The phone's language changed: save the new one and apply the app's language again. */
    public static void onConfigurationChanged(Context context) {
        SPUtil.getInstance(context).setSystemCurrentLocal(firstLocale(Resources.getSystem().getConfiguration()));
        setApplicationLanguage(context);
    }

    private static void applyLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(new LocaleList(locale));
        }
    }

    @SuppressWarnings("deprecation")
    private static Locale firstLocale(Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = config.getLocales();
            return locales.isEmpty() ? Locale.getDefault() : locales.get(0);
        }
        return config.locale;
    }
}
