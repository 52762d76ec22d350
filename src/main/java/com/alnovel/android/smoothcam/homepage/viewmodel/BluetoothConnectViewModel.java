/*
 * State of the home Bluetooth screen (BluetoothConnectFragment): the BLE scan for gimbals and the
 * list it fills (one row per gimbal, signal smoothed, the last connected gimbal marked and first),
 * the screen's scan status (0 idle or not found, 1 searching, 2 results shown) and orientation,
 * and the connect to the chosen gimbal through DeviceManageService. The last connected gimbal is
 * remembered in the preferences the fragment passes in.
 */
package com.alnovel.android.smoothcam.homepage.viewmodel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.alnovel.android.smoothcam.bean.BluetoothListBean;
import com.alnovel.android.smoothcam.bean.Device;
import com.alnovel.android.smoothcam.services.DeviceManageService;

import java.util.ArrayList;
import java.util.List;

public class BluetoothConnectViewModel extends ViewModel {
    private static final String TAG = "BluetoothConnectVM";

    /** Preference keys of the last gimbal the user connected to. */
    private static final String KEY_LAST_DEVICE_ADDRESS = "home_last_device_address";
    private static final String KEY_LAST_DEVICE_NAME = "home_last_device_name";

    /** Manufacturer id whose advertised data, read as text, starts with "JC" on our gimbals. */
    private static final int MANUFACTURER_ID = 89;

    private final MutableLiveData<Integer> orientation = new MutableLiveData<>();
    private final MutableLiveData<Integer> status = new MutableLiveData<>(0);
    private final MutableLiveData<ArrayList<BluetoothListBean>> bluetoothListData = new MutableLiveData<>();
    private final ArrayList<BluetoothListBean> bluetoothList = new ArrayList<>();

    private BluetoothLeScanner scanner;
    private boolean scanning;
    private String lastAddress;
    private String lastName;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            addResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                addResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "scan failed: " + errorCode);
            scanning = false;
        }
    };

    public void observeOrientationChange(LifecycleOwner owner, Observer<Integer> observer) {
        orientation.observe(owner, observer);
    }

    public void setOrientation(int value) {
        orientation.setValue(value);
    }

    public void observeBluetoothListChange(LifecycleOwner owner, Observer<ArrayList<BluetoothListBean>> observer) {
        bluetoothListData.observe(owner, observer);
    }

    public void observeStatus(LifecycleOwner owner, Observer<Integer> observer) {
        status.observe(owner, observer);
    }

    public void setStatus(int value) {
        status.setValue(value);
    }

    public int getStatus() {
        return status.getValue();
    }

    public ArrayList<BluetoothListBean> getBluetoothList() {
        return bluetoothList;
    }

    /**
     * Starts a fresh scan: the list is emptied, and the gimbal saved by saveBluetoothDevice will
     * be marked and put first when it is seen. Does nothing while Bluetooth is off.
     */
    public void startLeScan(SharedPreferences preferences) {
        lastAddress = preferences.getString(KEY_LAST_DEVICE_ADDRESS, null);
        lastName = preferences.getString(KEY_LAST_DEVICE_NAME, null);
        bluetoothList.clear();
        publishList();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null || scanning) {
            return;
        }
        scanning = true;
        scanner.startScan(scanCallback);
    }

    public void stopLeScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (scanner != null && adapter != null && adapter.isEnabled()) {
            scanner.stopScan(scanCallback);
        }
    }

    /** Connects the gimbal chosen in Device (set by the fragment from the tapped row). */
    public void connectDevice() {
        BluetoothDevice device = Device.getDevice();
        DeviceManageService service = DeviceManageService.getService();
        if (device == null || service == null) {
            Log.e(TAG, "connectDevice: no device chosen or no device service");
            return;
        }
        stopLeScan();
        service.connectBLEDevice(device.getAddress());
    }

    public void saveBluetoothDevice(SharedPreferences preferences, BluetoothDevice device) {
        preferences.edit()
                .putString(KEY_LAST_DEVICE_ADDRESS, device.getAddress())
                .putString(KEY_LAST_DEVICE_NAME, device.getName())
                .apply();
    }

    @Override
    protected void onCleared() {
        stopLeScan();
    }

    /**
     * Keeps our gimbals only: manufacturer data under id 89 that reads "JC..." decides alone;
     * without it the name must start with JCROBOT, JCRGIMBAL or STABILIZER and not end in HID
     * (the HID twin of a stabilizer).
     */
    private static boolean isGimbal(String name, byte[] manufacturerData) {
        if (manufacturerData != null) {
            return new String(manufacturerData).startsWith("JC");
        }
        if (name == null || name.endsWith("HID")) {
            return false;
        }
        return name.startsWith("JCROBOT") || name.startsWith("JCRGIMBAL") || name.startsWith("STABILIZER");
    }

    private void addResult(ScanResult result) {
        if (!scanning) {
            return;
        }
        BluetoothDevice device = result.getDevice();
        ScanRecord record = result.getScanRecord();
        if (device == null || device.getAddress() == null) {
            return;
        }
        if (!isGimbal(device.getName(), record == null ? null : record.getManufacturerSpecificData(MANUFACTURER_ID))) {
            return;
        }
        for (BluetoothListBean bean : bluetoothList) {
            if (bean.device.getAddress().equals(device.getAddress())) {
                // Seen again: 8% of the new reading, 92% of the stored one.
                bean.rssi = (int) (result.getRssi() * 0.08 + bean.rssi * 0.92);
                publishList();
                return;
            }
        }
        BluetoothListBean bean = new BluetoothListBean();
        bean.device = device;
        bean.rssi = result.getRssi();
        bean.isLatest = device.getAddress().equals(lastAddress);
        if (bean.isLatest) {
            bean.name = lastName;
            bluetoothList.add(0, bean);
        } else {
            bluetoothList.add(bean);
        }
        publishList();
    }

    private void publishList() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bluetoothListData.setValue(bluetoothList);
        } else {
            bluetoothListData.postValue(bluetoothList);
        }
    }
}
