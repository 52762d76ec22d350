/*
 * Walks the whole BLE path to a GimbalStandIn. A scan finds its advertisement, UartService
 * connects and turns on notifications, and ProtocolService carries a status request,
 * user-parameter writes and reads, and a battery push over that link. The devicePort gates reads
 * and writes on a connected flag that the statusReport handler sets and clears, so after the
 * gimbal disconnects the last parameter read gets null. Status reports and scan results arrive on
 * the main looper, which the test idles after each step that starts them.
 */
package com.alnovel.android.smoothcam.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** UartService and ProtocolService over the BLE link to the gimbal stand-in, wired as DeviceManageService wires them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UartLinkTest {
    private GimbalStandIn gimbal;

    public static class PushSubscriber {
        final BlockingQueue<CommProtocolCmd.appPush> pushes = new ArrayBlockingQueue<>(16);

        @Subscribe
        public void onPush(CommProtocolCmd.appPush p) {
            // offer rather than add: a full queue drops extra pushes instead of throwing on the
            // posting thread.
            pushes.offer(p);
        }
    }

    @After
    public void tearDown() {
        // Shuts the gimbal down even when an assertion failed partway through.
        if (gimbal != null) gimbal.shutdown();
    }

    @Test
    public void scanConnectStatusParametersPushAndLinkLoss() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        GimbalStandIn.setUpAdapter();
        gimbal = new GimbalStandIn("AA:BB:CC:DD:EE:01", "JCROBOT-S7");
        gimbal.productCode = "S7PR".getBytes(StandardCharsets.US_ASCII);
        gimbal.versionCode = "0003".getBytes(StandardCharsets.US_ASCII);
        gimbal.rssi = -61;
        gimbal.advertise();

        final List<ScanResult> found = new ArrayList<>();
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                found.add(result);
            }
        });
        // Scan results are delivered on the main looper, so idling it is what runs onScanResult.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, found.size());
        assertEquals("JCROBOT-S7", found.get(0).getDevice().getName());
        assertEquals(-61, found.get(0).getRssi());
        assertEquals("JC", new String(found.get(0).getScanRecord().getManufacturerSpecificData(89), 0, 2, StandardCharsets.US_ASCII));

        // DeviceManageService.initService, its statusReport and devicePort, less what needs the rest of the app
        final UartService uart = new UartService((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE));
        assertTrue(uart.initialize());
        // connected gates the port. firstConnect is true from the GATT connection until service
        // discovery has turned on TX notifications.
        final AtomicBoolean connected = new AtomicBoolean(), firstConnect = new AtomicBoolean();
        final List<String> events = new CopyOnWriteArrayList<>();
        uart.registerEventHandler(new UartService.eventHandler() {
            @Override
            public void statusReport(String action) {
                events.add(action);
                if (action.equals(UartService.ACTION_GATT_CONNECTED)) {
                    connected.set(true);
                    firstConnect.set(true);
                } else if (action.equals(UartService.ACTION_GATT_SERVICES_DISCOVERED)) {
                    // Notifications go on before anything is read; clearing firstConnect
                    // afterwards lets read start calling write_handler.
                    uart.enableTXNotification();
                    uart.tx_buffer_clear();
                    firstConnect.set(false);
                } else if (action.equals(UartService.ACTION_GATT_DISCONNECTED)) {
                    connected.set(false);
                }
            }
        });
        ProtocolService protocol = new ProtocolService();
        protocol.registerDevicePort(new ProtocolService.devicePort() {
            @Override
            public byte[] read() {
                // Before the GATT connection, and after it drops, read returns null without
                // touching UartService.
                if (!connected.get()) return null;
                byte[] data = uart.readData();
                // Once discovery has run, every read also calls write_handler, so the protocol's
                // polling drives it.
                if (!firstConnect.get()) uart.write_handler();
                return data;
            }

            @Override
            public void write(byte[] data) {
                if (connected.get()) uart.writeData(data);
            }

            @Override
            public void tx_fifo_clear() {
                if (connected.get()) uart.tx_buffer_clear();
            }
        });

        // connect returns at once; the connect and discovery reports come as the main looper is
        // idled.
        assertTrue(uart.connect(ctx, found.get(0).getDevice().getAddress()));
        shadowOf(Looper.getMainLooper()).idle();
        // events[0] is the connect report and events[1] is discovery, after which the gimbal is
        // sending notifications.
        assertEquals(UartService.ACTION_GATT_SERVICES_DISCOVERED, events.get(1));
        assertTrue(gimbal.isNotifying());

        // status request as VersionManager.getDeviceStatus sends it; the 31-byte answer comes in two notifications
        CommProtocol.cmdFrame cf = new CommProtocol.cmdFrame();
        cf.cmd_id = CommProtocolCmd.CMD_STATUS_REQUEST;
        cf.id_receiver = 1;
        CommProtocol.cmdFrame response = protocol.requestCmd(cf, 3, 300);
        assertNotNull(response);
        CommProtocolCmd.statusRequestAck status = new CommProtocolCmd.statusRequestAck(response.body);
        assertEquals("S7PR", new String(status.product_code, StandardCharsets.US_ASCII));
        assertEquals("0003", new String(status.version_code, StandardCharsets.US_ASCII));
        // firmware_app is compared with whatever the gimbal object holds, so no particular version
        // is assumed.
        assertEquals(gimbal.firmwareApp, status.firmware_app);

        // The get that follows reads the same index and returns the byte just stored; -12 checks
        // that a negative value survives the round trip.
        CommProtocolCmd.userParamAck set = DeviceControl.setUserParam(1, 4, new byte[]{-12});
        assertEquals(0, set.status);
        CommProtocolCmd.userParamAck get = DeviceControl.getUserParam(1, 4);
        assertEquals(4, get.index);
        assertArrayEquals(new byte[]{-12}, get.data);

        PushSubscriber subscriber = new PushSubscriber();
        EventBus.getDefault().register(subscriber);
        try {
            // A charging battery change makes the gimbal send an app push.
            gimbal.setBattery(15, true);
            CommProtocolCmd.appPush push;
            do {
                push = subscriber.pushes.poll(2, TimeUnit.SECONDS);
                assertNotNull(push);
            } while (push.battery_level != 15);                  // skips the push sent when notifications came on
            assertEquals(1, push.battery_charging);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }

        // Link loss: idling delivers the disconnect report, which clears connected.
        gimbal.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UartService.ACTION_GATT_DISCONNECTED, events.get(events.size() - 1));
        // With connected false, the port drops the request and reads nothing, so the call ends in
        // null.
        assertNull(DeviceControl.getUserParam(1, 4));
    }
}
