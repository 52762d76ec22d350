package com.alnovel.android.smoothcam.services;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * GATT client of the gimbal's UART-style service (the Nordic UART service): connects, discovers
 * the service, turns on notifications of its TX characteristic, keeps the bytes notified in an RX
 * buffer (readData) and sends queued bytes (writeData) to its RX characteristic in packets of
 * PACKET_SIZE, one packet per write_handler call. Link events go to the eventHandler as the
 * ACTION_* strings.
 */
@SuppressLint("MissingPermission")
public class UartService {
    private static final String TAG = "UartService";

    public static final String ACTION_GATT_CONNECTED           = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED        = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE           = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";
    public static final String DEVICE_DOES_NOT_SUPPORT_UART    = "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";

    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /** Written by the phone. */
    public static final UUID RX_CHAR_UUID    = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /** Notified by the gimbal. */
    public static final UUID TX_CHAR_UUID    = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD            = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Payload of one BLE write with the default MTU. */
    private static final int PACKET_SIZE = 20;

    /**
     * Receives the ACTION_* strings; subclass it and override statusReport.
     */
    public static class eventHandler {
        public void statusReport(String action) {
        }
    }

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private volatile BluetoothGatt bluetoothGatt;
    private eventHandler handler = new eventHandler();

    private final ByteArrayOutputStream rxBuffer = new ByteArrayOutputStream();
    private final ByteArrayOutputStream txFifo = new ByteArrayOutputStream();

    public UartService(BluetoothManager bluetoothManager) {
        this.bluetoothManager = bluetoothManager;
    }

    /**
     * Takes the adapter from the manager; false when the phone has no Bluetooth.
     */
    public boolean initialize() {
        if (bluetoothManager == null) return false;
        bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null;
    }

    public void registerEventHandler(eventHandler handler) {
        this.handler = handler == null ? new eventHandler() : handler;
    }

    /**
     * Drops any earlier link and its buffered bytes and starts again from manager's adapter.
     */
    public void reset(BluetoothManager manager) {
        close();
        bluetoothManager = manager;
        initialize();
        synchronized (rxBuffer) {
            rxBuffer.reset();
        }
        tx_buffer_clear();
    }

    /**
     * Starts a GATT connection to address; the result comes as ACTION_GATT_CONNECTED or
     * ACTION_GATT_DISCONNECTED. False when it could not be started.
     */
    public boolean connect(Context context, String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "No adapter or no address.");
            return false;
        }
        BluetoothDevice device;
        try {
            device = bluetoothAdapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Bad address " + address);
            return false;
        }
        bluetoothGatt = device.connectGatt(context, false, gattCallback);
        return bluetoothGatt != null;
    }

    public void disconnect() {
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt != null) gatt.disconnect();
    }

    public void close() {
        BluetoothGatt gatt = bluetoothGatt;
        bluetoothGatt = null;
        if (gatt != null) gatt.close();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server.");
                handler.statusReport(ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server.");
                handler.statusReport(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handler.statusReport(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w(TAG, "onServicesDiscovered status " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            received(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            received(characteristic, value);
        }
    };

    private void received(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (TX_CHAR_UUID.equals(characteristic.getUuid()) && value != null) {
            synchronized (rxBuffer) {
                rxBuffer.write(value, 0, value.length);
            }
            handler.statusReport(ACTION_DATA_AVAILABLE);
        }
    }

    /**
     * Turns on notifications of the TX characteristic; reports DEVICE_DOES_NOT_SUPPORT_UART when
     * the link lacks the service.
     */
    public void enableTXNotification() {
        BluetoothGatt gatt = bluetoothGatt;
        BluetoothGattService service = gatt == null ? null : gatt.getService(RX_SERVICE_UUID);
        BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(TX_CHAR_UUID);
        if (tx == null) {
            Log.e(TAG, "UART service or TX characteristic not found.");
            handler.statusReport(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        gatt.setCharacteristicNotification(tx, true);
        BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * The bytes received since the last call, or null when none.
     */
    public byte[] readData() {
        synchronized (rxBuffer) {
            if (rxBuffer.size() == 0) return null;
            byte[] data = rxBuffer.toByteArray();
            rxBuffer.reset();
            return data;
        }
    }

    /**
     * Queues bytes to send; write_handler sends them.
     */
    public void writeData(byte[] data) {
        if (data == null) return;
        synchronized (txFifo) {
            txFifo.write(data, 0, data.length);
        }
    }

    /**
     * Sends the next packet of the queue. A packet the stack refuses (busy with the previous
     * write) stays queued for the next call.
     */
    public void write_handler() {
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null) return;
        synchronized (txFifo) {
            if (txFifo.size() == 0) return;
            BluetoothGattService service = gatt.getService(RX_SERVICE_UUID);
            BluetoothGattCharacteristic rx = service == null ? null : service.getCharacteristic(RX_CHAR_UUID);
            if (rx == null) return;
            byte[] queued = txFifo.toByteArray();
            byte[] packet = Arrays.copyOf(queued, Math.min(PACKET_SIZE, queued.length));
            rx.setValue(packet);
            if (gatt.writeCharacteristic(rx)) {
                txFifo.reset();
                txFifo.write(queued, packet.length, queued.length - packet.length);
            }
        }
    }

    /**
     * Drops the bytes queued and not yet sent.
     */
    public void tx_buffer_clear() {
        synchronized (txFifo) {
            txFifo.reset();
        }
    }

    /**
     * Number of bytes queued and not yet sent.
     */
    public int getWriteDataSize() {
        synchronized (txFifo) {
            return txFifo.size();
        }
    }
}
