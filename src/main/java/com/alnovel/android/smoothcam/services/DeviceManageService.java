/*
 * Runs the Bluetooth LE UART link to the gimbal as an Android service and keeps its connection
 * state in one static string that every caller reads. initService reuses or creates the
 * ProtocolService, builds a UartService, and turns its status reports into state changes and
 * events. It also registers the port through which the protocol service reads and writes, and that
 * port only passes data while the state is connected. A connect resets the UART service and starts
 * the link 500 ms later, and the connected event is only reported once GATT services are
 * discovered. A requested disconnect is finished by the GATT disconnected report, which also
 * reconnects to any address asked for in the meantime.
 */
package com.alnovel.android.smoothcam.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alnovel.android.smoothcam.GimbalApplication;
import com.alnovel.android.smoothcam.bean.Device;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.config.VersionManager;
import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceManageService extends Service {
    public static final String TAG = "DeviceManageService";

    public static final String BLE_DEVICE_CONNECTING    = "Ble device connecting.";                //ble 正在连接中...
    public static final String BLE_DEVICE_CONNECTED     = "Ble device connected.";                 //ble 已经建立连接
    public static final String BLE_DEVICE_LOST          = "Ble device lost.";                      //ble 连接重试失败
    public static final String BLE_DEVICE_DISCONNECTING = "Ble device disconnecting.";             //ble 断开连接中...
    public static final String BLE_DEVICE_DISCONNECTED  = "Ble device disconnected.";              //ble 完全断开连接

    /**
     * Set by the newest onCreate and returned by getService; it is null until a service has been
     * created.
     */
    private static DeviceManageService m_device_manage_service = null;
    /**
     * The default handler ignores every event, so events sent before registerEventHandler are
     * dropped.
     */
    private static eventHandler        m_event_handler         = new eventHandler();
    public static  String              m_device_addr           = null;         //device address

    /**
     * Always holds one of the five constants above and is compared with equals; the UART
     * callbacks, the delayed connect and the protocol port all read or change it.
     */
    private static volatile String ble_device_connect_state = BLE_DEVICE_DISCONNECTED;

    /**
     * Set when a connect is asked for during disconnecting; the disconnected report then posts a
     * message so the handler connects to that address.
     */
    private static boolean new_device_avilable = false;
    /**
     * True from GATT connected until service discovery finishes, and again after a requested
     * disconnect; while true, the port's read skips write_handler.
     */
    public static  boolean isFirstConnect      = false;

    private DeviceManageBinder m_binder = new DeviceManageBinder();

    /**
     * Unlike m_device_addr, this is set before any early return, so a connect deferred during
     * disconnecting still records its target here.
     */
    public static String device;

    private ProtocolService m_protocol_service = null;
    private UartService     m_uart_service     = null;


    public static class eventHandler {

        /*
         * eventReport
         * 上层接口需要重写这个函数 BLE_DEVICE_CONNECTING 蓝牙设备正在连接
         * BLE_DEVICE_CONNECTED 蓝牙设备连接成功
         * BLE_DEVICE_LOST 蓝牙设备重试连接全部失败
         * BLE_DEVICE_DISCONNECTING 蓝牙设备正在断开中
         * BLE_DEVICE_DISCONNECTED 蓝牙已经断开了
         * */
        public void eventReport(String event) {

        }

    }

    public static String getPreviouslyDevice() {
        return m_device_addr;
    }

    public class DeviceManageBinder extends Binder {

    }

    public static DeviceManageService getService() {
        return m_device_manage_service;
    }


    private void initService() {
        m_protocol_service = ProtocolService.getService();
        if (m_protocol_service == null) {
            m_protocol_service = new ProtocolService();
            Log.i(TAG, "Create new protocol service.");
        } else Log.e(TAG, "Protocol service exist, use it.");

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        m_uart_service = new UartService(bluetoothManager);
        Log.i(TAG, m_uart_service.initialize() ? "m_uart_service.initialize() == true" : "m_uart_service.initialize() == false");
        m_uart_service.registerEventHandler(new UartService.eventHandler() {
            @Override
            public void statusReport(String action) {
                // Reports can arrive after onDestroy has nulled the UART service, and are ignored
                // then.
                if (m_uart_service == null) return;

                // Connected only updates the state here; the connected event waits for service
                // discovery.
                if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {
                    isFirstConnect = true;
                    ble_device_connect_state = BLE_DEVICE_CONNECTED;
                } else if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) {
                    Log.i(TAG, "Discovered the gatt service.");
                    m_uart_service.enableTXNotification();

                    //clear old data
                    m_uart_service.tx_buffer_clear();
                    Log.i(TAG, "m_uart_service.tx_buffer_clear().");
                    //start heart beat connection
                    HeartBeatConnection.getInstance().start();
                    // the phone attitude the heartbeat carries (otherwise only set up on a return from the background)
                    new BodyAttitude(DeviceManageService.this).setListener(GimbalApplication.getApplication());

                    //start version check
                    VersionManager.getInstance().start(DeviceManageService.this);

                    PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putInt("gimbal scene mode index", 2).commit();

                    // The model, from the manufacturer tag the scan stored for this address (before
                    // the report: the camera screen picks its mode button from it).
                    String tag = String.valueOf(CameraConstants.BLEDeviceManufactureMap.get(m_device_addr));
                    if (tag.startsWith("JC")) tag = tag.substring(2);   // the main screen's scan keeps the whole data, "JC" + tag
                    CameraConstants.isS7 = tag.startsWith(CameraConstants.MANUFACTURE_TAG_S7);
                    CameraConstants.isS7pro = tag.startsWith(CameraConstants.MANUFACTURE_TAG_S7PRO);
                    // Sent after the model flags are set, so listeners see the current model.
                    m_event_handler.eventReport(BLE_DEVICE_CONNECTED);
                    DeviceControl.isMadDog = false;
                    isFirstConnect = false;
                    Log.d("UartService", "Discovered the gatt service:end ");

                } else if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")) {
                    // Only a disconnect requested through disconnectBleDevice ends as DISCONNECTED
                    // with close and a pending reconnect.
                    if (ble_device_connect_state.equals(BLE_DEVICE_DISCONNECTING)) {
                        ble_device_connect_state = BLE_DEVICE_DISCONNECTED;
                        Log.i(TAG, "ble service disconnect success.");
                        m_uart_service.close();
                        m_event_handler.eventReport(BLE_DEVICE_DISCONNECTED);
                        if (new_device_avilable) {
                            // reconnect the device requested while the last one was disconnecting
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            message.arg1 = 0;
                            message.obj = "connect_device";
                            handler.sendMessage(message);
                        }
                        isFirstConnect = true;


                    } else if (!ble_device_connect_state.equals(BLE_DEVICE_DISCONNECTED)) {//连接状态不是断开时
                        // A drop while connecting or connected becomes LOST; if the state was
                        // already DISCONNECTED, nothing is reported.
                        ble_device_connect_state = BLE_DEVICE_LOST;
                        Log.i(TAG, "ble service connecting lost, retry.");
                        m_event_handler.eventReport(BLE_DEVICE_LOST);
                    }
                } else if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) {
                } else if (action.equals("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART")) {
                    Log.d("DeviceManageService", "statusReport: DEVICE_DOES_NOT_SUPPORT_UART");
                    // This only disconnects if the state is CONNECTED; otherwise
                    // disconnectBleDevice just logs.
                    disconnectBleDevice();
                }
            }
        });

        // The protocol service does all gimbal I/O through this port; every method returns null or
        // does nothing unless a UART service exists and the state is CONNECTED.
        m_protocol_service.registerDevicePort(new ProtocolService.devicePort() {
            // Reads and writes use separate locks, so two reads are serialized and two writes are
            // serialized, but a read may overlap a write.
            Lock readLock = new ReentrantLock();

            Lock writeLock = new ReentrantLock();

            @Override
            public byte[] read() {
                byte[] result = null;
                if (m_uart_service == null) return result;
                if (ble_device_connect_state.equals(BLE_DEVICE_CONNECTED)) {
                    readLock.lock();
                    result = m_uart_service.readData();
                    readLock.unlock();

                    // After each read the UART write handler is driven, except during the
                    // first-connect phase.
                    if (!isFirstConnect) {
                        m_uart_service.write_handler();
                    }
                }
                return result;
            }

            @Override
            public void write(byte[] data) {
                if (m_uart_service == null) return;
                if (ble_device_connect_state.equals(BLE_DEVICE_CONNECTED)) {
                    writeLock.lock();
                    m_uart_service.writeData(data);
                    writeLock.unlock();
                }
            }

            @Override
            public void tx_fifo_clear() {
                if (m_uart_service == null) return;
                if (ble_device_connect_state.equals(BLE_DEVICE_CONNECTED)) {
                    //clear old data
                    m_uart_service.tx_buffer_clear();
                }
            }
        });
    }

    /**
     * @return true if connected
     * @function check if BLE device is connected currently
     */
    public static boolean isConnected() {
        // Two callers that run connectBLEDevice and disconnectBleDevice are the ones that move
        // this state.
        return (ble_device_connect_state != null) && (ble_device_connect_state.equals(BLE_DEVICE_CONNECTED));
    }

    /**
     * @param handler access to event
     * @function register an event handler to receive events
     */
    public static void registerEventHandler(eventHandler handler) {
        m_event_handler = handler;
    }

    /*******************************************************************************
     * function for BLE(Bluetooth LE) connection
     ******************************************************************************/

    /**
     * @param address MAC address which can be retrieved from some api, eg: BluetoothDevice.getAddress()
     * @return always true
     * @function connect to BLE device
     */
    public boolean connectBLEDevice(String address) {
        // Recorded first so a reconnect posted after a disconnect reaches this address.
        device = address;
        if (Device.getDevice() != null) Log.d(TAG, "connectBLEDevice name: " + Device.getDevice().getName() + "; address: " + address);
        else Log.d(TAG, "connectBLEDevice address: " + address);

        // Example: called while disconnecting, it only sets new_device_avilable and returns, and
        // the GATT disconnected report later posts the reconnect.
        if (ble_device_connect_state.equals(BLE_DEVICE_DISCONNECTING)) {
            Log.e(TAG, "Last device is disconnecting,will auto connect after disconnected!");
            new_device_avilable = true;
            return true;
        } else {
            new_device_avilable = false;
        }

        // An already connected link is kept even when the address differs; the caller has to
        // disconnect first.
        if (ble_device_connect_state.equals(BLE_DEVICE_CONNECTED)) {
            Log.e(TAG, "Device is already connected!");
            return true;
        }

        // Any old link is dropped before the target address changes, so the reports that follow
        // relate to the old device.
        if (m_uart_service != null) m_uart_service.disconnect();

        m_device_addr = address;

        // Needed after onDestroy has nulled the UART service.
        if (m_uart_service == null) initService();

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        m_uart_service.reset(bluetoothManager);

        // The state stays as it was, for example LOST or DISCONNECTED, for these 500 ms, so
        // isConnected stays false throughout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A successful connect call only means CONNECTING; CONNECTED comes from the GATT
                // connected report.
                if (m_uart_service != null && m_uart_service.connect(DeviceManageService.this, m_device_addr)) {
                    ble_device_connect_state = BLE_DEVICE_CONNECTING;
                } else {
                    ble_device_connect_state = BLE_DEVICE_DISCONNECTED;
                    Log.e(TAG, "device connect error!");
                }
                Log.d(TAG, "ble_device_connect_state = " + ble_device_connect_state);
            }
        }, 500);

        return true;
    }

    /**
     * @return always true
     * @function disconnect current BLE device
     */
    public boolean disconnectBleDevice() {
        // Only the CONNECTED state is acted on; from CONNECTING or LOST nothing is disconnected,
        // yet true is still returned.
        if (ble_device_connect_state.equals(BLE_DEVICE_CONNECTED)) {
            ble_device_connect_state = BLE_DEVICE_DISCONNECTING;
            Log.i(TAG, "ble_device_connect_state = BLE_DEVICE_DISCONNECTING");
            if (m_uart_service != null) m_uart_service.disconnect();
        } else {
            Log.i(TAG, "disconnectBleDevice error,ble_device_connect_state != BLE_DEVICE_CONNECTED");
        }

        return true;
    }

    public int getWriteBufferSize() {
        // The UART service is created on demand, so the buffer size can be read before any
        // connect.
        if (m_uart_service == null) initService();
        return m_uart_service.getWriteDataSize();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.w(TAG, "in onBind");
        return m_binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w(TAG, "in onCreate");
        // The newest instance takes over as the static reference, and the older one is only
        // logged.
        if (m_device_manage_service != null) {
            m_device_manage_service = null;
            Log.e(TAG, "There has another DeviceManageService!");
        }
        m_device_manage_service = this;

        initService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "in onDestroy");
        // Stops the attitude updates started when GATT services were discovered.
        BodyAttitude.release();

        if (m_uart_service != null) {
            m_uart_service.disconnect();
            m_uart_service.close();
            m_uart_service = null;
            // The state is reset only when a UART service existed.
            ble_device_connect_state = BLE_DEVICE_DISCONNECTED;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.w(TAG, "in onUnbind");
        return super.onUnbind(intent);
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("DeviceManageService", "handleMessage");
            super.handleMessage(msg);
            connectBLEDevice(device);
        }
    };

}
