package com.alnovel.android.smoothcam.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the gimbal device: a phone gimbal reached over Bluetooth LE through a UART GATT
 * service, answering the app's own protocol (CommProtocol frames, CommProtocolCmd bodies), under
 * Robolectric's Bluetooth shadows (see shared/DEVICES.md section 1).
 *
 * It advertises (name, manufacturer data 89 "JC...", signal) to new-API scans (addScanResult for
 * later scans, posted to running ones through their filters) and to old LeScanCallbacks; it hooks
 * connectGatt, offers the UART service and connects. Connection, discovery and descriptor callbacks
 * are posted on the main looper (the test or the start idles it); every RX write is seen on the
 * writing thread and handled on the gimbal's own thread, which also sends the notifications (as a
 * real stack calls back on a binder thread), so a blocking request on any thread gets its answer.
 *
 * State: work mode, asleep, battery, charging, overload, phone on device, yaw/pitch/roll, zoom wheel,
 * user parameters by index. Answers: status request (configured product/version codes and
 * firmware), user parameter get/set (index 5 = 1 starts calibration: progress pushes 0x16 up to 100
 * then done, or failure at calibrationFailAt; index 11 = 1 resets the parameters), custom control (speed or tracking moves the
 * position), rotate points (start steps the position toward the point pushing 0x17, stop, moving
 * time-lapse over the loaded key frames), heartbeat (recorded with the phone attitude). Pushes on
 * request: status/mode/battery/buttons as appPush (0x02), zoom wheel (0x25).
 *
 * Firmware upgrade (DeviceUpgradeService's commands, to any of deviceIds): 0x30 start [size, CRC-32],
 * 0x31 data [offset, bytes] stored in order, 0x32 end (acked after CHECK_MS); each acked [0] status (0 = ok). At the end a
 * complete image with the right CRC becomes that device's firmware: the version it reports is the
 * one in the image's first 4 bytes (firmwareImage makes such images).
 */
public class GimbalStandIn {
    public static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int MANUFACTURER_ID = 89;

    /** Device ids of the gimbal: 1 main controller, 2..4 motors, 6 BLE module. */
    private static final int MAIN_CONTROLLER = 1;
    private static final int PARAM_COUNT = 32;
    private static final int PARAM_CALIBRATION = 5;
    private static final int PARAM_RESET = 11;
    /** Payload of one notification with the default MTU. */
    private static final int PACKET_SIZE = 20;
    /** Period of motion steps and calibration progress. */
    private static final long STEP_MS = 100;

    private static volatile GimbalStandIn current;

    // ---- configuration ----
    public final String address;
    public final String name;
    public volatile int rssi = -55;
    public byte[] productCode = "MS70".getBytes(StandardCharsets.US_ASCII);
    public byte[] versionCode = "0002".getBytes(StandardCharsets.US_ASCII);
    public int serialNumber = 1;
    /** One byte per part, a.b.c.d from the low byte up. */
    public int firmwareBootloader = 0x00000101;
    public int firmwareApp = 0x00030402;
    public boolean inBootloader = false;
    /** Firmware per device id, once flashed (or set); the others run firmwareApp. */
    public final Map<Integer, Integer> firmware = new java.util.concurrent.ConcurrentHashMap<>();
    /** Images being received by device id: {size, crc} and the bytes. */
    private final Map<Integer, long[]> flashing = new HashMap<>();
    private final Map<Integer, byte[]> flashImage = new HashMap<>();
    /** Ids that answer a status request. */
    public final Set<Integer> deviceIds = new HashSet<>(Arrays.asList(1, 2, 3, 4, 6));
    /**
     * Manufacturer data after "JC": 7 bytes, which are bytes 9..15 of the advertisement
     * (CameraConstants.getManufacture); 02 00 4A opens CameraConstants.MANUFACTURE_TAG_S7PRO.
     */
    public byte[] manufacturerTag = {0x02, 0x00, 0x4A, 'S', '7', 'P', 'R'};

    // ---- state ----
    public volatile int workMode = 2;
    public volatile int battery = 80;
    public volatile boolean charging = false;
    public volatile boolean overload = false;
    public volatile boolean phoneOnDevice = true;
    public volatile boolean fpv = false;
    /** Asleep (low power): the status push reports work mode 3 until it wakes. */
    public volatile boolean asleep = false;
    /** Degrees. */
    public volatile float roll, pitch, yaw;
    public volatile int zoomWheel = 0;
    /** Calibration fails (status 3) on reaching this progress, as when the gimbal is moved; -1 never. */
    public volatile int calibrationFailAt = -1;
    private volatile int zoomKeys = 0;
    private final Map<Integer, byte[]> defaults = new HashMap<>();
    private final Map<Integer, byte[]> params = new HashMap<>();
    /** Points {pitch, yaw (tenths of a degree, as the protocol gives them), ms} run by the moving time-lapse. */
    public final List<int[]> keyFrames = new CopyOnWriteArrayList<>();

    // ---- what the app sent ----
    public final List<byte[]> written = new CopyOnWriteArrayList<>();
    public final List<CommProtocol.cmdFrame> received = new CopyOnWriteArrayList<>();
    public volatile int heartbeats = 0;
    public volatile int appWorkMode = -1;
    /** Last phone attitude of a heartbeat, {w, x, y, z}; null when it carried none. */
    public volatile float[] phoneAttitude;

    // ---- link ----
    private BluetoothDevice device;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic tx;
    private volatile boolean connected, notifying;
    private volatile CommProtocol decoder = new CommProtocol();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "gimbal-standin");
        t.setDaemon(true);
        return t;
    });
    private ScheduledFuture<?> motion, calibration, statusTimer;
    private final Handler main = new Handler(Looper.getMainLooper());

    public GimbalStandIn(String address, String name) {
        this.address = address;
        this.name = name;
        for (int i = 0; i < PARAM_COUNT; i++) defaults.put(i, new byte[]{0});
        params.putAll(defaults);
    }

    /** The stand-in last advertised, for the start and tests; null before. */
    public static GimbalStandIn current() {
        return current;
    }

    /**
     * Grants the Bluetooth and location permissions, gives the phone BLE and location, and turns
     * the adapter on (only the app's own checks need these; the shadows check none).
     */
    public static void setUpAdapter() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLocationEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Sets the default (and current) value of a user parameter. */
    public GimbalStandIn param(int index, byte... value) {
        defaults.put(index, value.clone());
        synchronized (params) {
            params.put(index, value.clone());
        }
        return this;
    }

    /** The value of user parameter index now. */
    public byte[] param(int index) {
        synchronized (params) {
            byte[] v = params.get(index);
            return v == null ? null : v.clone();
        }
    }

    // ---------------------------------------------------------------------------------------
    // advertising, pairing

    /** Raw advertisement: flags, manufacturer data 89 = "JC" + tag, complete local name. */
    public byte[] advertisement() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] d = new byte[2 + manufacturerTag.length];
        d[0] = 'J';
        d[1] = 'C';
        System.arraycopy(manufacturerTag, 0, d, 2, manufacturerTag.length);
        byte[] adv = new byte[3 + 4 + d.length + 2 + n.length];
        int i = 0;
        adv[i++] = 2; adv[i++] = 0x01; adv[i++] = 0x06;
        adv[i++] = (byte) (d.length + 3); adv[i++] = (byte) 0xFF; adv[i++] = MANUFACTURER_ID; adv[i++] = 0;
        System.arraycopy(d, 0, adv, i, d.length);
        i += d.length;
        adv[i++] = (byte) (n.length + 1); adv[i++] = 0x09;
        System.arraycopy(n, 0, adv, i, n.length);
        return adv;
    }

    /**
     * Appears in scans: later startScan calls get it synchronously, running scans whose filters
     * match and old LeScanCallbacks get it posted on the main looper. Also makes this the current
     * stand-in and hooks connectGatt on its device.
     */
    public GimbalStandIn advertise() {
        current = this;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
        final byte[] adv = advertisement();
        final ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), rssi, SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ShadowBluetoothLeScanner shadow = shadowOf(scanner);
            for (ShadowBluetoothLeScanner.ScanParams scan : shadow.getActiveScans()) {
                if (scan.scanCallback() != null && matches(scan.scanFilters(), result)) {
                    main.post(() -> scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
                }
            }
            shadow.addScanResult(result);
        }
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
            main.post(() -> cb.onLeScan(device, rssi, adv));
        }
        return this;
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) return true;
        for (ScanFilter f : filters) {
            if (f.matches(result)) return true;
        }
        return false;
    }

    public BluetoothDevice device() {
        if (device == null) device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        return device;
    }

    /**
     * Makes the gimbal a system-paired device with a live ACL link (as GP9/GP7/GP5 are after OS
     * pairing): bonded, connected, in the adapter's bonded set, and ACTION_ACL_CONNECTED sent.
     */
    public GimbalStandIn pairInSystem() {
        BluetoothDevice d = device();
        shadowOf(d).setName(name);
        shadowOf(d).setGattConnectionInterceptor(this::onConnectGatt);
        shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(d).setConnected(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(d);
        shadowOf(adapter).setBondedDevices(bonded);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        return this;
    }

    // ---------------------------------------------------------------------------------------
    // link

    private void onConnectGatt(BluetoothGatt g) {
        ShadowBluetoothGatt sg = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX_CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic t = new BluetoothGattCharacteristic(TX_CHAR, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        t.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(t);
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(t);
        sg.setGattCallback(new Forwarding(sg.getGattCallback()));
        gatt = g;
        tx = t;
        decoder = new CommProtocol();
        notifying = false;
        connected = true;
        sg.notifyConnection(address);
    }

    /** True from connectGatt until either side disconnects. */
    public boolean isConnected() {
        return connected;
    }

    /** True once the app turned on TX notifications. */
    public boolean isNotifying() {
        return notifying;
    }

    /** The gimbal drops the link (switched off, out of range). */
    public void disconnect() {
        BluetoothGatt g = gatt;
        linkDown();
        if (g != null) shadowOf(g).notifyDisconnection(address);
    }

    private void linkDown() {
        connected = false;
        notifying = false;
        worker.execute(() -> {
            cancel(motion);
            cancel(calibration);
        });
    }

    /** Stops the gimbal's thread (end of a test or run). */
    public void shutdown() {
        if (current == this) current = null;
        connected = false;
        worker.shutdownNow();
    }

    /** Forwards every callback to the app: link callbacks posted on the main looper; sees writes. */
    private class Forwarding extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Forwarding(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) linkDown();
            main.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid())) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (notifying) worker.execute(GimbalStandIn.this::sendStatus);
            }
            main.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue() != null ? c.getValue().clone() : shadowOf(g).getLatestWrittenBytes();
            if (RX_CHAR.equals(c.getUuid()) && v != null) {
                written.add(v);
                worker.execute(() -> fromApp(v));
            }
            main.post(() -> app.onCharacteristicWrite(g, c, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(g, c, value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            main.post(() -> app.onCharacteristicRead(g, c, status));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            main.post(() -> app.onDescriptorRead(g, d, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            main.post(() -> app.onReadRemoteRssi(g, value, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            main.post(() -> app.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            main.post(() -> app.onPhyUpdate(g, txPhy, rxPhy, status));
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            main.post(() -> app.onPhyRead(g, txPhy, rxPhy, status));
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            main.post(() -> app.onReliableWriteCompleted(g, status));
        }

        @Override
        public void onServiceChanged(BluetoothGatt g) {
            main.post(() -> app.onServiceChanged(g));
        }
    }

    /** Sends a frame as TX notifications of PACKET_SIZE bytes, on the calling thread. */
    @SuppressWarnings("deprecation")
    private void send(int type, int cmdId, int sender, byte[] body) {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic t = tx;
        if (!connected || !notifying || g == null) return;
        CommProtocol.cmdFrame f = new CommProtocol.cmdFrame();
        f.cmd_type = type;
        f.cmd_id = cmdId;
        f.id_sender = sender;
        f.id_receiver = 0;
        f.body = body;
        byte[] bytes = CommProtocol.encode_data(f);
        BluetoothGattCallback cb = shadowOf(g).getGattCallback();
        for (int i = 0; i < bytes.length; i += PACKET_SIZE) {
            byte[] packet = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + PACKET_SIZE));
            t.setValue(packet);
            cb.onCharacteristicChanged(g, t, packet);
        }
    }

    private void push(int cmdId, byte[] body) {
        send(0, cmdId, MAIN_CONTROLLER, body);
    }

    // ---------------------------------------------------------------------------------------
    // answering (gimbal thread)

    private void fromApp(byte[] bytes) {
        CommProtocol d = decoder;
        d.append(bytes);
        CommProtocol.cmdFrame f;
        while ((f = d.decode()) != null) {
            received.add(f);
            if (f.cmd_type == 0) handle(f);
        }
    }

    private void handle(CommProtocol.cmdFrame f) {
        byte[] b = f.body;
        switch (f.cmd_id) {
            case CommProtocolCmd.CMD_HEART_BEAT:
                appWorkMode = u8(b, 0);
                phoneAttitude = u8(b, 1) == 1 ? new float[]{s16(b, 2) / 10000f, s16(b, 4) / 10000f,
                        s16(b, 6) / 10000f, s16(b, 8) / 10000f} : null;
                heartbeats++;
                break;
            case CommProtocolCmd.CMD_STATUS_REQUEST:
                if (deviceIds.contains(f.id_receiver)) send(1, f.cmd_id, f.id_receiver, statusBody(f.id_receiver));
                break;
            case UPGRADE_START:
            case UPGRADE_DATA:
                if (deviceIds.contains(f.id_receiver)) send(1, f.cmd_id, f.id_receiver, new byte[]{(byte) flash(f.id_receiver, f.cmd_id, b)});
                break;
            case UPGRADE_END: // checking the image in flash takes a while
                if (deviceIds.contains(f.id_receiver)) worker.schedule(() -> send(1, f.cmd_id, f.id_receiver,
                        new byte[]{(byte) flash(f.id_receiver, f.cmd_id, b)}), CHECK_MS, TimeUnit.MILLISECONDS);
                break;
            case CommProtocolCmd.CMD_USER_PARAM_GET:
                if (f.id_receiver == MAIN_CONTROLLER) send(1, f.cmd_id, f.id_receiver, paramGet(u8(b, 0)));
                break;
            case CommProtocolCmd.CMD_USER_PARAM_SET:
                if (f.id_receiver == MAIN_CONTROLLER) send(1, f.cmd_id, f.id_receiver, paramSet(b));
                break;
            case CommProtocolCmd.CMD_CUSTOM_CONTROL:
                customControl(b);
                break;
            case CommProtocolCmd.CMD_ROTATE_POINTS:
                send(1, f.cmd_id, f.id_receiver, rotatePoints(b));
                break;
            default:
                break;
        }
    }

    private static final int UPGRADE_START = 0x30, UPGRADE_DATA = 0x31, UPGRADE_END = 0x32;
    private static final long CHECK_MS = 200;

    /** A firmware image as this gimbal reads it: the version (packed a.b.c.d) in 4 bytes, then size - 4 bytes of code. */
    public static byte[] firmwareImage(int version, int size) {
        byte[] image = new byte[Math.max(4, size)];
        for (int i = 4; i < image.length; i++) image[i] = (byte) (i * 31 + version);
        put32(image, 0, version);
        return image;
    }

    /** One upgrade step for device id; returns the ack status (0 = ok, 1 = refused). */
    private int flash(int id, int cmd, byte[] b) {
        if (cmd == UPGRADE_START) {
            int size = s16(b, 0) & 0xFFFF | s16(b, 2) << 16;
            if (b == null || b.length < 8 || size < 4) return 1;
            flashing.put(id, new long[]{size, (s16(b, 4) & 0xFFFF | s16(b, 6) << 16) & 0xFFFFFFFFL, 0});
            flashImage.put(id, new byte[size]);
            return 0;
        }
        long[] state = flashing.get(id);
        byte[] image = flashImage.get(id);
        if (state == null) return 1;
        if (cmd == UPGRADE_DATA) {
            int offset = s16(b, 0) & 0xFFFF | s16(b, 2) << 16;
            int length = b == null ? 0 : b.length - 4;
            // in order; a block sent again (its ack lost) is stored again
            if (length <= 0 || offset > state[2] || offset + length > image.length) return 1;
            System.arraycopy(b, 4, image, offset, length);
            state[2] = Math.max(state[2], offset + length);
            return 0;
        }
        flashing.remove(id);
        flashImage.remove(id);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(image);
        if (state[2] != image.length || crc.getValue() != state[1]) return 1;
        firmware.put(id, s16(image, 0) & 0xFFFF | s16(image, 2) << 16);
        return 0;
    }

    private byte[] statusBody(int id) {
        byte[] body = new byte[21];
        System.arraycopy(productCode, 0, body, 0, Math.min(4, productCode.length));
        System.arraycopy(versionCode, 0, body, 4, Math.min(4, versionCode.length));
        put32(body, 8, serialNumber);
        put32(body, 12, firmwareBootloader);
        put32(body, 16, firmware.getOrDefault(id, firmwareApp));
        body[20] = (byte) (inBootloader ? 1 : 0);
        return body;
    }

    private byte[] paramGet(int index) {
        byte[] value = param(index);
        if (value == null) return new byte[]{1, (byte) index};
        return ack(index, value);
    }

    private byte[] paramSet(byte[] b) {
        int index = u8(b, 0);
        if (b == null || b.length < 2 || index >= PARAM_COUNT) return new byte[]{1, (byte) index};
        byte[] value = Arrays.copyOfRange(b, 1, b.length);
        if (index == PARAM_RESET && value[0] == 1) {
            synchronized (params) {
                params.putAll(defaults);
            }
            return ack(index, value);
        }
        synchronized (params) {
            params.put(index, value);
        }
        if (index == PARAM_CALIBRATION && value[0] == 1) startCalibration();
        return ack(index, value);
    }

    private static byte[] ack(int index, byte[] value) {
        byte[] body = new byte[2 + value.length];
        body[1] = (byte) index;
        System.arraycopy(value, 0, body, 2, value.length);
        return body;
    }

    /** Progress 0..100 in steps of 10 every STEP_MS (status 1), then status 2; the app adds its handler after the ack. */
    private void startCalibration() {
        cancel(calibration);
        final int[] progress = {0};
        calibration = worker.scheduleAtFixedRate(() -> {
            if (calibrationFailAt >= 0 && progress[0] >= calibrationFailAt) {
                push(CommProtocolCmd.CMD_ACA_PROGRESS, new byte[]{3, (byte) progress[0]});
                cancel(calibration);
            } else if (progress[0] <= 100) {
                push(CommProtocolCmd.CMD_ACA_PROGRESS, new byte[]{1, (byte) progress[0]});
                progress[0] += 10;
            } else {
                push(CommProtocolCmd.CMD_ACA_PROGRESS, new byte[]{2, 100});
                synchronized (params) {
                    params.put(PARAM_CALIBRATION, new byte[]{0});
                }
                cancel(calibration);
            }
        }, STEP_MS, STEP_MS, TimeUnit.MILLISECONDS);
    }

    /** Speed mode: each frame (about every 100 ms) turns each axis by value/10 degrees; tracking: by offset/100 degrees toward the subject. */
    private void customControl(byte[] b) {
        int mode = u8(b, 6);
        float div = mode == CommProtocolCmd.CONTROL_MODE_TRACKING ? 100f : 10f;
        if (mode != CommProtocolCmd.CONTROL_MODE_SPEED && mode != CommProtocolCmd.CONTROL_MODE_TRACKING) return;
        moveTo(roll + s16(b, 0) / div, pitch + s16(b, 2) / div, yaw + s16(b, 4) / div);
    }

    private void moveTo(float r, float p, float y) {
        roll = Math.max(-45f, Math.min(45f, r));
        pitch = Math.max(-90f, Math.min(90f, p));
        while (y > 180f) y -= 360f;
        while (y <= -180f) y += 360f;
        yaw = y;
    }

    /** Returns the ack body [sub-command, status]. */
    private byte[] rotatePoints(byte[] b) {
        int cmd = u8(b, 0);
        int status = 0;
        if (cmd == CommProtocolCmd.CMD_TO_DEVICE.CMD_ROTATE_POINTS_START.getValue()) {
            runPoints(new ArrayList<>(java.util.Collections.singletonList(new int[]{s16(b, 2), s16(b, 4), u16(b, 6)})));
        } else if (cmd == CommProtocolCmd.CMD_TO_DEVICE.CMD_ROTATE_POINTS_STOP.getValue()) {
            cancel(motion);
        } else if (cmd == CommProtocolCmd.CMD_TO_DEVICE.CMD_TIME_LAPSE_START.getValue() && !keyFrames.isEmpty()) {
            runPoints(new ArrayList<>(keyFrames));
        } else {
            status = 1;
        }
        return new byte[]{(byte) cmd, (byte) status};
    }

    /**
     * Moves through points {pitch, yaw (tenths of a degree), ms} in STEP_MS steps, pushing 0x17 state 1 with the time
     * left after each step, state 2 at the end; state 3 at once while the motors are overloaded.
     */
    private void runPoints(final List<int[]> points) {
        cancel(motion);
        int total = 0;
        for (int[] p : points) total += Math.max(STEP_MS, p[2]);
        final int[] left = {total};
        final int[] step = {0};
        final float[] from = {pitch, yaw};
        motion = worker.scheduleAtFixedRate(() -> {
            if (overload) {
                push(CommProtocolCmd.CMD_ROTATE_POINT_PUSH, pointPush(3, left[0]));
                cancel(motion);
                return;
            }
            int[] p = points.get(0);
            int steps = (int) Math.max(1, p[2] / STEP_MS);
            step[0]++;
            float k = Math.min(1f, step[0] / (float) steps);
            moveTo(roll, from[0] + (p[0] / 10f - from[0]) * k, from[1] + (p[1] / 10f - from[1]) * k);
            left[0] = (int) Math.max(0, left[0] - STEP_MS);
            if (k >= 1f) {
                points.remove(0);
                step[0] = 0;
                from[0] = pitch;
                from[1] = yaw;
            }
            if (points.isEmpty()) {
                push(CommProtocolCmd.CMD_ROTATE_POINT_PUSH, pointPush(2, 0));
                cancel(motion);
            } else {
                push(CommProtocolCmd.CMD_ROTATE_POINT_PUSH, pointPush(1, left[0]));
            }
        }, STEP_MS, STEP_MS, TimeUnit.MILLISECONDS);
    }

    private static byte[] pointPush(int state, int timeLeft) {
        byte[] body = new byte[5];
        body[0] = (byte) state;
        put32(body, 1, timeLeft);
        return body;
    }

    private static void cancel(ScheduledFuture<?> f) {
        if (f != null) f.cancel(false);
    }

    // ---------------------------------------------------------------------------------------
    // pushes on request (any thread; sent from the gimbal thread)

    /** The appPush body for the state now, with key bits and the mode-changing flag. */
    private byte[] statusPush(int keys, boolean modeChanging) {
        byte[] b = new byte[14];
        b[0] = (byte) (asleep ? CommProtocolCmd.WORK_MODE_SLEEP : workMode);
        b[1] = (byte) battery;
        b[2] = (byte) ((charging ? 1 : 0) | (overload ? 2 : 0) | (fpv ? 4 : 0) | (phoneOnDevice ? 8 : 0));
        b[3] = (byte) keys;
        b[4] = (byte) zoomKeys;
        put16(b, 5, zoomWheel);
        b[7] = (byte) (modeChanging ? 1 : 0);
        put16(b, 8, Math.round(roll * 100));
        put16(b, 10, Math.round(pitch * 100));
        put16(b, 12, Math.round(yaw * 100));
        return b;
    }

    private void sendStatus() {
        push(CommProtocolCmd.CMD_APP_PUSH, statusPush(0, false));
    }

    /** Pushes the status now. */
    public void pushStatus() {
        worker.execute(this::sendStatus);
    }

    /** Pushes the status every periodMs (as the firmware does while linked); 0 stops it. */
    public void pushStatusEvery(long periodMs) {
        worker.execute(() -> {
            cancel(statusTimer);
            statusTimer = periodMs > 0 ? worker.scheduleAtFixedRate(this::sendStatus, periodMs, periodMs, TimeUnit.MILLISECONDS) : null;
        });
    }

    /** Mode key: 0 lock, 1 horizontal follow, 2 full follow; a push while changing, then the settled status. */
    public void changeMode(int mode) {
        worker.execute(() -> {
            push(CommProtocolCmd.CMD_APP_PUSH, statusPush(0x20, true));
            workMode = mode;
            sendStatus();
        });
    }

    public void setBattery(int level, boolean isCharging) {
        battery = level;
        charging = isCharging;
        pushStatus();
    }

    /** Key bits of appPush byte 3. */
    public static final int KEY_PHOTO = 1, KEY_LONG = 2, KEY_DOUBLE = 4, KEY_TRIPLE = 8,
            KEY_CAMERA = 0x10, KEY_MODE = 0x20, KEY_MODE_TRIPLE = 0x40;

    /** A button press: one push with the key bits set, then one with them released. */
    public void press(int keys) {
        worker.execute(() -> {
            push(CommProtocolCmd.CMD_APP_PUSH, statusPush(keys, false));
            sendStatus();
        });
    }

    /** Holds the zoom key: +1 up, -1 down, 0 released; option is the zoom option (bits 4..7). */
    public void zoomKey(int direction, int option) {
        zoomKeys = (direction > 0 ? 1 : direction < 0 ? 2 : 0) | (option & 0x0F) << 4;
        pushStatus();
    }

    /** Turns the zoom wheel by delta and pushes its position (0x25). */
    public void turnWheel(int delta) {
        worker.execute(() -> {
            zoomWheel += delta;
            byte[] b = new byte[2];
            put16(b, 0, zoomWheel);
            push(CommProtocolCmd.CMD_ENCODER_DATA, b);
        });
    }

    /** Waits (ms at most) until the gimbal thread has done everything queued so far; false on timeout. */
    public boolean settle(long ms) {
        try {
            worker.submit(() -> { }).get(ms, TimeUnit.MILLISECONDS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Feeds the stand-in one command line, for the start and tests: "advertise", "pair",
     * "disconnect", "mode N", "battery N [charging]", "press photo|long|double|triple|camera|mode|modetriple",
     * "zoom up|down|off [option]", "wheel DELTA", "overload on|off", "phone on|off",
     * "sleep on|off", "position ROLL PITCH YAW", "status", "status-every MS", "param INDEX VALUE",
     * "calibration-fail PERCENT" (-1: calibration succeeds).
     */
    public void feed(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "advertise": advertise(); break;
            case "pair": pairInSystem(); break;
            case "disconnect": disconnect(); break;
            case "mode": changeMode(Integer.parseInt(w[1])); break;
            case "battery": setBattery(Integer.parseInt(w[1]), w.length > 2 && w[2].equals("charging")); break;
            case "press": press(keyOf(w[1])); break;
            case "zoom": zoomKey(w[1].equals("up") ? 1 : w[1].equals("down") ? -1 : 0, w.length > 2 ? Integer.parseInt(w[2]) : 0); break;
            case "wheel": turnWheel(Integer.parseInt(w[1])); break;
            case "overload": overload = w[1].equals("on"); pushStatus(); break;
            case "phone": phoneOnDevice = w[1].equals("on"); pushStatus(); break;
            case "sleep": asleep = w[1].equals("on"); pushStatus(); break;
            case "position": moveTo(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3])); pushStatus(); break;
            case "status": pushStatus(); break;
            case "status-every": pushStatusEvery(Long.parseLong(w[1])); break;
            case "param": param(Integer.parseInt(w[1]), (byte) Integer.parseInt(w[2])); break;
            case "calibration-fail": calibrationFailAt = Integer.parseInt(w[1]); break;
            default: throw new IllegalArgumentException("gimbal: unknown command " + line);
        }
    }

    private static int keyOf(String k) {
        switch (k) {
            case "photo": return KEY_PHOTO;
            case "long": return KEY_LONG;
            case "double": return KEY_DOUBLE;
            case "triple": return KEY_TRIPLE;
            case "camera": return KEY_CAMERA;
            case "mode": return KEY_MODE;
            case "modetriple": return KEY_MODE_TRIPLE;
            default: throw new IllegalArgumentException("gimbal: unknown key " + k);
        }
    }

    // ---------------------------------------------------------------------------------------
    // little-endian fields

    private static int u8(byte[] b, int i) {
        return b != null && i < b.length ? b[i] & 0xFF : 0;
    }

    private static int s16(byte[] b, int i) {
        return b != null && i + 1 < b.length ? (short) ((b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8) : 0;
    }

    private static int u16(byte[] b, int i) {
        return s16(b, i) & 0xFFFF;
    }

    private static void put16(byte[] b, int i, int v) {
        b[i] = (byte) v;
        b[i + 1] = (byte) (v >> 8);
    }

    private static void put32(byte[] b, int i, int v) {
        put16(b, i, v);
        put16(b, i + 2, v >> 16);
    }
}
