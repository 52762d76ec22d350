package com.alnovel.android.smoothcam.fragment;

import static com.alnovel.android.smoothcam.fragment.DeviceListFragmentTest.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.CameraActivity;
import com.alnovel.android.smoothcam.activity.MainActivity;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Scan and list, connect / timeout / disconnect / adopt a system-paired gimbal, on the main screen's device tab. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectFragmentTest {
    private GimbalStandIn gimbal;
    private ActivityController<MainActivity> controller;

    private MainActivity startMain() {
        GimbalStandIn.setUpAdapter();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildService(DeviceManageService.class).create();
        TextureMovieEncoder.default_path = android.os.Environment.getExternalStorageDirectory() + "/DCIM/Camera";   // as the splash sets it
        // setup drives the activity to resumed; the controller is stored for tearDown.
        return (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
    }

    /** Another device in range: name, and manufacturer data under id 89 when data is not null. */
    private static void inRange(String address, String name, String data) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(d).setName(name);
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        byte[] m = data == null ? new byte[0] : data.getBytes(StandardCharsets.US_ASCII);
        // Builds a raw advertisement from standard AD structures. The optional
        // manufacturer-specific one has type 0xFF, company id 89 in two little-endian bytes, then
        // the data; the complete local name has type 0x09. Each length byte counts its type byte
        // and payload, so data XY12 gives 7, 0xFF, 89, 0, X, Y, 1, 2. The array is therefore 4 + 4
        // bytes, plus 2 + the name's length.
        byte[] adv = new byte[(m.length > 0 ? 4 + m.length : 0) + 2 + n.length];
        int i = 0;
        if (m.length > 0) {
            adv[i++] = (byte) (m.length + 3); adv[i++] = (byte) 0xFF; adv[i++] = 89; adv[i++] = 0;
            System.arraycopy(m, 0, adv, i, m.length);
            i += m.length;
        }
        adv[i++] = (byte) (n.length + 1); adv[i++] = 0x09;
        System.arraycopy(n, 0, adv, i, n.length);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(d, ScanRecord.parseFromBytes(adv), -70, 0));
    }

    private static View row(ListView list, int row) {
        // A fresh row view is built on each call, so it does not depend on the list having been
        // laid out.
        return list.getAdapter().getView(row, null, list);
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Returns the first row whose name text matches exactly, or -1 when no row does.
            if (((TextView) row(list, i).findViewById(R.id.name)).getText().toString().equals(name)) return i;
        }
        return -1;
    }

    private static boolean cameraStarted() {
        // Drains the queue of started activities. Intents that come before a CameraActivity one
        // are lost, and a second call only sees starts made after the first.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(CameraActivity.class.getName())) return true;
        }
        return false;
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails before the gimbal exists; unlink accepts null.
        DeviceListFragmentTest.unlink(gimbal);
        controller.pause().stop().destroy();                      // off the EventBus
    }

    @Test
    public void scanListsGimbalsOnlyThenTimeoutConnectAndDisconnect() throws Exception {
        inRange("AA:BB:CC:DD:EE:10", "STABILIZER-2", null);     // name prefix: listed, but never answers
        inRange("AA:BB:CC:DD:EE:11", "JCROBOT-X", "XY12");       // id 89 data not "JC": not listed, whatever the name
        inRange("AA:BB:CC:DD:EE:12", "STABILIZER_HID", null);    // the HID twin: not listed
        inRange("AA:BB:CC:DD:EE:13", "Headset", null);           // no data, other name: not listed
        gimbal = new GimbalStandIn("AA:BB:CC:DD:EE:01", "JCROBOT-S7").advertise();
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.new_devices);
        // Of the five devices in range, only STABILIZER-2 and the advertising JCROBOT-S7 qualify.
        pump(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_rssi).getVisibility());   // with its signal

        inRange("AA:BB:CC:DD:EE:14", "GP5-X", null);           // switched on later: search again lists it
        // Three seconds of looper time pass before the rescan is requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.findViewById(R.id.but_search_again).performClick();
        pump(() -> list.getAdapter().getCount() == 3);
        int off = rowOf(list, "STABILIZER-2"), gim = rowOf(list, "JCROBOT-S7");
        assertTrue(off >= 0 && gim >= 0 && rowOf(list, "GP5-X") >= 0);

        // performItemClick takes the row view, its position and its id, which here is the position
        // too.
        list.performItemClick(row(list, off), off, off);   // STABILIZER-2: the 10 s timeout
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Sleeps past the 10 s timeout in real time; pump then advances the looper until the retry
        // toast appears.
        Thread.sleep(10500);
        pump(() -> main.getString(R.string.tip_retry_connect).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        list.performItemClick(row(list, gim), gim, gim);   // the gimbal: connects and the camera opens
        // Two conditions are polled in turn: first the service's link, then a CameraActivity start
        // among the started intents.
        pump(DeviceManageService::isConnected);
        pump(DeviceConnectFragmentTest::cameraStarted);
        View connected = main.findViewById(R.id.item_connected);
        assertEquals(View.VISIBLE, connected.getVisibility());
        assertEquals("JCROBOT-S7", ((TextView) connected.findViewById(R.id.name)).getText().toString());

        connected.findViewById(R.id.disconnect).performClick();
        pump(() -> !gimbal.isConnected() && !DeviceManageService.isConnected());
    }

    @Test
    public void systemPairedGimbalIsAdoptedThroughMainActivitysReceiver() throws Exception {
        MainActivity main = startMain();
        // Four seconds of looper time pass on the device tab before the system pairing happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // No scan result is added here, so the gimbal only appears as a system pairing.
        gimbal = new GimbalStandIn("AA:BB:CC:DD:EE:07", "GP7-S7").pairInSystem();
        pump(DeviceManageService::isConnected);
        shadowOf(Looper.getMainLooper()).idle();
        // The GP7 device is recorded under its address with the S7 Pro manufacture tag, and the
        // connected item then shows its l7pro view.
        assertEquals(CameraConstants.MANUFACTURE_TAG_S7PRO, CameraConstants.BLEDeviceManufactureMap.get(gimbal.address));
        View connected = main.findViewById(R.id.item_connected);
        assertEquals(View.VISIBLE, connected.getVisibility());
        assertEquals(View.VISIBLE, connected.findViewById(R.id.tv_connected_l7pro).getVisibility());
        assertFalse(cameraStarted());                            // GP gimbals stay on this page
    }
}
