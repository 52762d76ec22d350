package com.alnovel.android.smoothcam.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The second home against the gimbal stand-in; mode words, battery icon thresholds, cache size. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @Test
    public void connectShowsPushesDisconnectReturnsAndPersonalCentreClearsCache() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");    // a fresh bus: an earlier test's main-thread
        bus.setAccessible(true);                                           // poster can be left stuck by the looper reset
        bus.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // Location is granted here as well as camera, audio and storage.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        GimbalStandIn.setUpAdapter();
        GimbalStandIn gimbal = new GimbalStandIn("AA:BB:CC:DD:EE:01", "JCROBOT-S7").advertise();
        Robolectric.buildService(DeviceManageService.class).create();      // the service HomePageActivity starts
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        NavController nav = Navigation.findNavController(home, R.id.nav_host_fragment);
        await(() -> ((RecyclerView) home.findViewById(R.id.rv_bluetooth_list)).getChildCount() == 1);
        ((RecyclerView) home.findViewById(R.id.rv_bluetooth_list)).getChildAt(0).performClick();
        await(() -> nav.getCurrentDestination().getId() == R.id.connected_fragment);

        TextView mode = home.findViewById(R.id.tv_mode);
        int[] words = {R.string.lock_all, R.string.follow_horizontal, R.string.follow_all};
        // Mode m shows words[m]: 0 is lock all, 1 is follow horizontal and 2 is follow all. The
        // order 1, 0, 2 changes the text at every step.
        for (int m : new int[]{1, 0, 2}) {
            gimbal.feed("mode " + m);
            await(() -> home.getString(words[m]).contentEquals(mode.getText()));
        }
        ImageView power = home.findViewById(R.id.iv_power);
        // Each pair is a reported level and the icon expected for it, placed around each
        // threshold. 91 gives the full icon and 90 the 90 one; 11 still gives the 20 one; 10 down
        // to 4 give the 10 one; 3 gives the 3 one.
        int[][] icons = {{91, R.mipmap.icon_battery_100}, {90, R.mipmap.icon_battery_90}, {11, R.mipmap.icon_battery_20},
                {10, R.mipmap.icon_battery_10}, {4, R.mipmap.icon_battery_10}, {3, R.mipmap.icon_battery_3}};
        for (int[] icon : icons) {
            gimbal.feed("battery " + icon[0]);
            await(() -> shadowOf(power.getDrawable()).getCreatedFromResId() == icon[1]);
        }
        // While charging, the plain battery icon replaces the level icon.
        gimbal.feed("battery 50 charging");
        await(() -> shadowOf(power.getDrawable()).getCreatedFromResId() == R.mipmap.icon_battery);

        home.findViewById(R.id.tv_disconnect).performClick();
        await(() -> nav.getCurrentDestination().getId() == R.id.bluetooth_connect_fragment);
        home.findViewById(R.id.ib_media).performClick();
        assertEquals(R.id.media_fragment, nav.getCurrentDestination().getId());

        // 1536 bytes are written to the cache directory before the personal tab is opened, so its
        // size reading includes them.
        Files.write(new File(app.getCacheDir(), "thumbs").toPath(), new byte[1536]);
        home.findViewById(R.id.ib_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView cache = home.findViewById(R.id.tv_storage);
        // 1536 / 1024 = 1.5, shown with two decimals and a KB suffix.
        assertEquals("1.50KB", cache.getText().toString());
        home.findViewById(R.id.cache_click_stub).performClick();
        // Confirming with the dialog's right button clears the cache, and the size then shows 0B.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        assertEquals("0B", cache.getText().toString());
    }

    /**
     * Runs up to 300 rounds of 100 ms each, about 30 s in all; the condition is checked once more
     * for the assertion.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
