/*
 * Two tests of app launch. In the first, the splash screen, with a Bluetooth adapter set up and
 * storage permission granted, must start MainActivity within 3 s of looper time, finish itself and
 * set TextureMovieEncoder.default_path. MainActivity then has three pages whose indicators switch
 * the pager and the title, and it takes two Back presses to finish. The second test presses Back
 * during the splash and destroys it, after which nothing may be started.
 */
package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alnovel.android.smoothcam.GimbalApplication;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Process start, splash, storage path, the main screen's three tabs, double Back exits. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsToMainWhoseTabsSwitchAndDoubleBackExits() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GimbalApplication);
        GimbalStandIn.setUpAdapter();
        // The permission is granted before the splash is built, so WelcomeActivity runs with it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // idleFor moves the main looper's clock on by 3 s, running every delayed task posted
        // within that window, including the splash's move to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // A non-null default_path shows the media folder was set during the splash.
        assertNotNull(TextureMovieEncoder.default_path);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.view_container);
        TextView title = main.findViewById(R.id.tv_title);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.device_connect), title.getText().toString());

        // Indicator ids do not match page numbers: id_indicator_two selects page 1 and
        // id_indicator_four selects page 2.
        main.findViewById(R.id.id_indicator_two).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.moments), title.getText().toString());
        main.findViewById(R.id.id_indicator_four).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.id_indicator_one).performClick();
        // No idle is run before this check, so the click must set the current page at once.
        assertEquals(0, pager.getCurrentItem());

        main.onBackPressed();
        // The first Back only shows the toast and keeps the activity open; the second one finishes
        // it.
        assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backDuringTheSplashLeavesWithoutOpeningTheMainScreen() {
        GimbalStandIn.setUpAdapter();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        splash.get().onBackPressed();
        // The splash is paused, stopped and destroyed before time moves on, so any start the
        // splash had scheduled must no longer happen when the 3 s pass.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
