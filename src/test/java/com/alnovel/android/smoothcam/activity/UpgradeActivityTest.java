/*
 * Runs the firmware upgrade screen against a FirmwareServer serving a temporary folder and a
 * Bluetooth gimbal. The first release matches what the gimbal runs, so upgrade-all only shows a
 * toast. A second release raises four of the five parts, and after onNetChange the test checks the
 * compared versions and the chosen devices. It also checks the download progress, the saved file,
 * the order of flash frames the gimbal got and its new versions. The test ends with the link
 * dropped and, because camera permission is denied, the dialog's OK leading to PermissionActivity.
 * The link, gimbal and server run on their own threads, so until() polls conditions while
 * advancing the main looper in real time.
 */
package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.config.VersionManager;
import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.standin.FirmwareServer;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Versions from the gimbal, the server's list over FTP, download, upgrade all in order, "no upgrade" after. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GimbalStandIn gimbal;
    private FirmwareServer server;

    @After
    public void tearDown() {
        if (gimbal != null) gimbal.shutdown();
        if (server != null) server.stop();
    }

    /** Lets the main looper run, in real time (the link, the gimbal and the server run on their own threads). */
    private static void until(BooleanSupplier done, long ms) {
        // Each 10 ms step idles the looper for 10 ms and parks the thread for 10 ms, stopping
        // early once done holds; if the time runs out first, the final check fails with "timed
        // out".
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void upgradesWhatIsNewerInOrderElseSaysNoUpgrade() throws Exception {
        // Published file size is 1000, matching the length checked for the downloaded file below;
        // the five version strings line up with device positions 0 to 4.
        server = FirmwareServer.start(tmp.newFolder()).publish("MS70", "0002", "v1", 1000,
                "0.3.4.2", "0.3.4.2", "0.3.4.2", "0.3.4.2", "0.3.4.2"); // what the gimbal runs
        GimbalStandIn.setUpAdapter();
        gimbal = new GimbalStandIn("AA:BB:CC:DD:EE:01", "JCROBOT-S7").advertise();
        Robolectric.buildService(DeviceManageService.class).create();
        DeviceManageService.getService().connectBLEDevice(gimbal.address);
        VersionManager versions = VersionManager.getInstance();
        // Waits up to 10 s for both the connection and the version comparison before the screen
        // opens.
        until(() -> DeviceManageService.isConnected() && versions.getCompare(), 10000);

        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        until(versions::getCompare, 5000);
        activity.findViewById(R.id.button_upgrade_all).performClick();
        // Every published version equals the gimbal's, so upgrade-all finds nothing and shows the
        // no-upgrade toast.
        assertEquals(activity.getString(R.string.upgrade_no_tip), ShadowToast.getTextOfLatestToast());

        // a newer release (motor 1 unchanged); the screen reads the versions again
        server.publish("MS70", "0002", "v2", 1000, "0.3.5.0", "0.3.4.2", "0.3.5.0", "0.3.5.0", "0.3.5.1");
        activity.onNetChange(true);
        until(versions::getCompare, 5000);
        assertEquals(0x00030402, versions.getDevices().get(4).getDeviceSoftVersion()); // from the gimbal
        assertEquals(0x00030501, versions.getDevices().get(4).getDeviceNewVersion()); // from the server
        assertEquals(List.of(0, 2, 3, 4), versions.updateDevices);

        activity.findViewById(R.id.button_upgrade_all).performClick();
        // The latest dialog right after the click is the download progress dialog, shown with the
        // hold-on message.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.download_hold_on), ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
        // downloaded into the app's files, then flashed in order 1, 3, 4, 6 (motor 1 skipped)
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 30000);
        assertEquals(100, progress.getProgress()); // the five files' shares
        // The sixth part's file has the 1000 bytes it was published with.
        assertEquals(1000, new File(activity.getFilesDir(), "firmware_06.enc").length());
        List<Integer> order = new ArrayList<>();
        // Only 0x32 frames are collected, by receiver id; ids 1, 3, 4 and 6 stand for list
        // positions 0, 2, 3 and 4.
        for (CommProtocol.cmdFrame f : gimbal.received) if (f.cmd_id == 0x32) order.add(f.id_receiver);
        assertEquals(List.of(1, 3, 4, 6), order);
        assertEquals(0x00030501, (int) gimbal.firmware.get(6));
        assertEquals(0x00030500, (int) gimbal.firmware.get(4));

        // the Bluetooth module restarts: the link is dropped; a permission is missing, so OK leads to the permission screen
        assertFalse(DeviceManageService.isConnected());
        // Camera permission is denied before OK is pressed, so the permission check made on
        // confirm finds it missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PermissionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
