/*
 * Checks how LocalManageUtil turns a stored language choice into a locale on a device configured
 * for French (France). Choice 0 follows the device locale and choice 2 fixes simplified Chinese.
 * setLocal returns a context carrying that locale and also changes the configuration of the
 * context passed in, which the second assertion on the plain application context shows.
 */
package com.alnovel.android.smoothcam.language;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The locale each language choice gives the app's contexts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "fr-rFR")
public class LocalManageUtilTest {

    /**
     * Takes the first entry of the configuration's locale list, the one resource lookup tries
     * first.
     */
    private static Locale localeOf(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void choiceZeroFollowsThePhoneOthersAreFixed() {
        Context context = RuntimeEnvironment.getApplication();
        LocalManageUtil.saveSystemCurrentLanguage(context);
        assertEquals(Locale.FRANCE, LocalManageUtil.getSetLanguageLocale(context));

        LocalManageUtil.saveSelectLanguage(context, 2);
        assertEquals(Locale.SIMPLIFIED_CHINESE, localeOf(LocalManageUtil.setLocal(context)));
        assertEquals(Locale.SIMPLIFIED_CHINESE, localeOf(context));

        LocalManageUtil.saveSelectLanguage(context, 0);
        assertEquals(Locale.FRANCE, localeOf(LocalManageUtil.setLocal(context)));
    }
}
