package com.alnovel.android.smoothcam.fragment;

import static com.alnovel.android.smoothcam.activity.SettingGimbalActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.SettingCameraActivity;
import com.alnovel.android.smoothcam.activity.SettingGimbalActivity;
import com.alnovel.android.smoothcam.activity.UpgradeActivity;
import com.alnovel.android.smoothcam.bean.Device;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyFragmentTest {

    private RecyclerView showList() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, and the idle that follows lets the list bind
        // and lay out its rows.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.rl_my);
    }

    @Test
    public void eachEntryOpensTheScreenItNamesWithTheGimbalConnected() {
        GimbalStandIn.setUpAdapter();
        GimbalStandIn gimbal = new GimbalStandIn("AA:BB:CC:DD:EE:27", "JCROBOT-S7").advertise();
        // The device is set and connected before the list is shown, so every entry is clicked with
        // a link in place.
        Device.setBluetoothDevice(gimbal.device());
        Robolectric.buildService(DeviceManageService.class).create();
        // Connects through the service directly by address, with no scan.
        DeviceManageService.getService().connectBLEDevice(gimbal.address);
        until(DeviceManageService::isConnected);
        try {
            RecyclerView list = showList();
            String[] names = {"Gimbal settings", "Camera settings", "Firmware upgrade"};
            Class<?>[] screens = {SettingGimbalActivity.class, SettingCameraActivity.class, UpgradeActivity.class};
            // There must be exactly one row per name, three in all.
            assertEquals(names.length, list.getChildCount());
            for (int i = 0; i < names.length; i++) {
                assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.tv_my_name)).getText().toString());
                list.getChildAt(i).performClick();
                // getNextStartedActivity removes the intent it returns, so each click's target is
                // checked on its own.
                assertEquals(screens[i].getName(),
                        shadowOf((AppCompatActivity) list.getContext()).getNextStartedActivity().getComponent().getClassName());
            }
        } finally { // the link and the heartbeat are process-wide: leave them stopped
            HeartBeatConnection.getInstance().finish();
            DeviceManageService.getService().disconnectBleDevice();
            until(() -> !DeviceManageService.isConnected());
            gimbal.shutdown();
        }
    }

    @Test
    public void firmwareUpgradeWithoutAGimbalSaysConnectFirst() {
        RecyclerView list = showList();
        list.getChildAt(2).performClick();
        // The third row, Firmware upgrade, starts no activity and shows a toast asking to connect
        // first.
        assertNull(shadowOf((AppCompatActivity) list.getContext()).getNextStartedActivity());
        assertEquals(list.getContext().getString(R.string.connect_to_bluetooth_first), ShadowToast.getTextOfLatestToast());
        // Gimbal settings still opens without a gimbal, so only the upgrade entry needs a link.
        list.getChildAt(0).performClick();
        assertEquals(SettingGimbalActivity.class.getName(),
                shadowOf((AppCompatActivity) list.getContext()).getNextStartedActivity().getComponent().getClassName());
    }
}
