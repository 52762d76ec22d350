/*
 * Shows a dialog listing Bluetooth devices found by a low-energy scan, plus bonded devices already
 * connected, keeping only those whose advertised data or name matches fixed prefixes.
 * onCreateDialog builds the view, collections and adapter. onResume starts scanning, and each
 * result is filtered on its own thread before addDevice updates a smoothed signal value and
 * appends new devices on the UI thread. Tapping a row records the device, stops the scan, notifies
 * the listener, posts a BleEvent and closes the dialog. onPause stops the scan and empties the
 * shared list and maps, which scan threads and the UI thread both touch.
 */
package com.alnovel.android.smoothcam.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.RemoteControlActivity;
import com.alnovel.android.smoothcam.bean.Device;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.connection.RemoteConnection;
import com.alnovel.android.smoothcam.event.BleEvent;
import com.alnovel.android.smoothcam.event.DataServerEvent;
import com.alnovel.android.smoothcam.event.SettingGimbalEvent;
import com.alnovel.android.smoothcam.event.TimerIntervalEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.sys.ScanRecord;
import utils.sys.ScreenUtil;

@SuppressLint("WrongConstant")
public class DeviceListFragment extends DialogFragment {
    /**
     * Scan length in milliseconds for Handler.postDelayed: 1,000,000 ms is about 16.7 minutes
     * before the automatic stop runs.
     */
    private static final long SCAN_PERIOD = 1000000;
    public static final String TAG = "DeviceListFragment";

    /**
     * Created in onCreateDialog on the thread that builds the dialog; it runs both the spinner
     * reset and the delayed scan stop.
     */
    private Handler mHandler;
    private Runnable scanStopRunnable;
    /**
     * True from startLeScan until a stop; addDevice appends unseen devices only while it is set.
     */
    private boolean mScanning;
    private Timer timer;

    private boolean timeToAdd = true;

    private List<BluetoothDevice> deviceList;
    /**
     * Both maps are keyed by device address; timeOutValues is reset to 0 whenever a known device
     * is seen again, and devRssiValues holds the smoothed signal from addDevice.
     */
    private Map<String, Integer> timeOutValues;
    private Map<String, Integer> devRssiValues;

    private BluetoothAdapter mBluetoothAdapter;
    private DeviceAdapter deviceAdapter;
    private View view;

    private ListView newDevicesListView;

    private TextView mEmptyList;
    private TextView tvSearch;
    private ImageView ivSearch;
    private ImageView ivClose;

    private ImageView ivRefresh;
    private ProgressBar progressBar;
    /**
     * Set by getDialog to the new instance it shows, not to this one.
     */
    private DeviceListFragment fragment;

    private OnConnectingListener onConnectingListener;

    /**
     * Adds bonded devices that are already connected, reading the adapter's connection state and
     * each device's connection through reflection on non-public methods. Any failure is caught and
     * printed; devices added before it stay in the list.
     */
    private void addConnectedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
            method.setAccessible(true);
            int state = (int) method.invoke(adapter);
            // Bonded devices are examined only when the adapter state equals STATE_CONNECTED.
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Log.i("BLUETOOTH", "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                Log.i("BLUETOOTH", "devices:" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device);
                    if (isConnected) {
                        Log.i("BLUETOOTH", "connected:" + device.getName());
                        // Only names with one of the three product prefixes count; names ending in
                        // HID are kept out of the list, though the empty hint is still hidden for
                        // them.
                        if (device.getName() != null && (device.getName().startsWith("JCROBOT") || device.getName().startsWith("JCRGIMBAL") || device.getName().startsWith("STABILIZER"))) {
                            if (!device.getName().equals("STABILIZER_HID") && !device.getName().endsWith("HID")) {
                                synchronized (this) {
                                    deviceList.add(device);
                                }
                            }
                            mEmptyList.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from scan worker threads for every accepted result: finds the device by address,
     * updates its smoothed signal, then either appends it or refreshes its row on the UI thread.
     */
    private synchronized void addDevice(BluetoothDevice device, int rssi) {
        boolean deviceFound = false;
        for (BluetoothDevice listDev : deviceList) {
            // A repeat advertisement from a listed address matches here and only resets that
            // address's timeout counter.
            if (listDev.getAddress().equals(device.getAddress())) {
                deviceFound = true;
                timeOutValues.put(listDev.getAddress(), 0);
                break;
            }
        }

        // smooth the signal strength against the previously stored value
        if (devRssiValues.containsKey(device.getAddress())) {
            int oldRssi = devRssiValues.get(device.getAddress());
            // Exponential smoothing with weight 0.08 on the new sample: old -60 and new -80 give
            // -55.2 + -6.4 = -61.6, which the cast truncates to -61.
            rssi = (int) (oldRssi * 0.92 + rssi * 0.08);
            devRssiValues.put(device.getAddress(), rssi);
        } else {
            devRssiValues.put(device.getAddress(), rssi);
        }

        // Results arriving after the fragment is detached are dropped, since runOnUiThread needs
        // the activity.
        if (getActivity() != null) {
            // New devices are appended only while a scan runs, and the append happens on the UI
            // thread together with notifyDataSetChanged so the adapter sees the change.
            if (!deviceFound && mScanning) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The device named exactly STABILIZER_HID is not listed, but the empty
                        // hint is still hidden and the adapter refreshed.
                        synchronized (DeviceListFragment.this) {
                            if (!"STABILIZER_HID".equals(device.getName()) && !deviceList.contains(device)) {
                                deviceList.add(device);
                            }
                        }
                        mEmptyList.setVisibility(View.GONE);
                        deviceAdapter.notifyDataSetChanged();

                    }
                });
            } else if ((deviceList.size() > 0)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateView(deviceList.indexOf(device), device);
                    }
                });
            }
        }
    }

    private void addRemoteDevices() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg = "connection";
                RemoteConnection.getInstance().serverSend(msg.getBytes());
                RemoteConnection.getInstance().serverReceiver();
            }
        }).start();
    }

    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");

        if (src == null || src.length <= 0) {
            return null;
        } else {
            for (int i = 0; i < src.length; i++) {
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);

                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
        }

        return stringBuilder.toString();
    }

    private void handleSearch() {
        timeToAdd = false;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeToAdd = true;
            }
        }, 100);
    }

    /**
     * Binds the hint views and their click handlers; populateList runs after it and binds the list
     * itself.
     */
    private void initView(View view) {
        mEmptyList = view.findViewById(R.id.empty);
        tvSearch = view.findViewById(R.id.tv_search_tip);
        ivSearch = view.findViewById(R.id.iv_search);
        ivClose = view.findViewById(R.id.close);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "ivSearch clicked  " + mScanning);
                // A new scan starts only when none is running, and the empty hint is shown again
                // while it searches.
                if (!mScanning) {
                    scanLeDevice(true);
                    mEmptyList.setVisibility(View.VISIBLE);
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-argument getDialog is DialogFragment's own accessor, not the
                // three-argument method of this class.
                getDialog().dismiss();
            }
        });
    }

    /**
     * EventBus calls this on a background thread for each posted TimerIntervalEvent while this
     * object is registered; it only sets timeToAdd back to true.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void getRefreshedSignal(TimerIntervalEvent timerIntervalEvent) {
        timeToAdd = true;
        Log.i("refreshsignal", "refreshing");
        timerIntervalEvent.getMode();
    }

    private void onRefreshClicked(View view) {
        refresh();
    }

    /**
     * Creates a fresh list, fresh maps and an adapter over that same list, then attaches the
     * adapter; view must already be inflated, as onCreateDialog ensures.
     */
    private void populateList() {
        Log.d(TAG, "populateList");

        deviceList = new ArrayList<BluetoothDevice>();
        devRssiValues = new HashMap<String, Integer>();
        timeOutValues = new HashMap<String, Integer>();

        deviceAdapter = new DeviceAdapter(getContext(), deviceList);
        newDevicesListView = (ListView) view.findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(deviceAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);
    }

    /**
     * Hides the refresh icon and shows the progress bar for 3000 ms, after which runnable restores
     * both; mHandler must exist before the first call.
     */
    private void refresh() {
        ivRefresh.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        mHandler.postDelayed(runnable, 3000);
    }

    /**
     * With enable true, schedules an automatic stop after SCAN_PERIOD and then starts the LE scan;
     * with false, stops it at once.
     */
    private void scanLeDevice(final boolean enable) {
        Log.d(TAG, "scanLeDevice  " + enable);
        if (enable) {
            mHandler.removeCallbacks(scanStopRunnable);
            scanStopRunnable = new Runnable() {
                @Override
                public void run() {
                    // When the timed stop finds nothing, the search icon and tip appear so the
                    // user can start another scan through initView's handler.
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    if (deviceList.size() == 0) {
                        ivSearch.setVisibility(View.VISIBLE);
                        tvSearch.setVisibility(View.VISIBLE);
                        mEmptyList.setVisibility(View.GONE);
                    }
                }
            };
            mHandler.postDelayed(scanStopRunnable, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mHandler.removeCallbacks(scanStopRunnable);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        Log.d(TAG, "scanLeDevice function exit");
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ivRefresh.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    };


    /**
     * Builds and shows a new dialog rather than this instance: the listener is set directly, the
     * angle goes into arguments under "angle", and it is shown through a back-stack transaction
     * with an empty tag.
     */
    public DeviceListFragment getDialog(int degress, FragmentManager manager, OnConnectingListener onConnectingListener) {

        fragment = new DeviceListFragment();
        fragment.setOnConnectingListener(onConnectingListener);
        Bundle bundle = new Bundle();
        bundle.putInt("angle", degress);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.addToBackStack(null);
        fragment.show(transaction, "");
        return fragment;
    }

    /**
     * Builds the dialog in a fixed order: adapter, angle, inflated view, handler, spinner, hint
     * views, then the list, since refresh needs mHandler and populateList needs view.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Arguments must have been set, as getDialog does; without a bundle this call fails.
        int angel = getArguments().getInt("angle");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LoadDialogStyle);
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_device_list, null);
        ivRefresh = view.findViewById(R.id.iv_refresh);
        progressBar = view.findViewById(R.id.progressBar);
        ivRefresh.setOnClickListener(v -> onRefreshClicked(v));

        mHandler = new Handler();
        refresh();
        initView(view);
        populateList();
        // A zero angle leaves the view unrotated; any other value rotates the whole content by
        // that many degrees.
        if (angel != 0) view.setRotation((float) angel);
        // Hands the inflated view to SettingGimbalEvent subscribers, with the value 1, before the
        // view is attached to the dialog.
        EventBus.getDefault().post(new SettingGimbalEvent(1, view));
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.show();
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height both take three quarters of the screen width, so the dialog is square:
        // a 1080-pixel-wide screen gives 810 by 810.
        lp.width = (ScreenUtil.getScreenWidth() * 3) / 4;
        lp.height = (ScreenUtil.getScreenWidth() * 3) / 4;
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.setAttributes(lp);

        return dialog;
    }

    /**
     * Stops scanning and empties the list and both maps, then attaches a new adapter over the same
     * emptied list so the rows disappear.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        scanLeDevice(false);
        deviceAdapter = null;
        synchronized (this) {
            deviceList.clear();
            timeOutValues.clear();
            devRssiValues.clear();
        }
        deviceAdapter = new DeviceAdapter(getContext(), deviceList);
        newDevicesListView.setAdapter(deviceAdapter);
    }

    /**
     * Every resume restarts the scan and re-adds connected bonded devices to the list that onPause
     * emptied.
     */
    @Override
    public void onResume() {
        super.onResume();
        scanLeDevice(true);
        addConnectedDevices();
        EventBus.getDefault().register(this);
        addRemoteDevices();
    }

    /**
     * A Wi-Fi remote camera answered addRemoteDevices' "connection" with its address: the remote
     * control screen opens for it and the dialog closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteDeviceFound(DataServerEvent event) {
        startActivity(new Intent(getActivity(), RemoteControlActivity.class).putExtra("address", new String(event.getData())));
        dismiss();
    }

    /**
     * Cancels the timer if one was created, stops the scan and removes any pending spinner reset
     * so it cannot run after the dialog stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != timer) {
            timer.cancel();
        }
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        mHandler.removeCallbacks(runnable);
    }


    public void setOnConnectingListener(OnConnectingListener onConnectingListener) {
        this.onConnectingListener = onConnectingListener;
    }

    public void updateView(int index, BluetoothDevice device) {
        int start = newDevicesListView.getFirstVisiblePosition();
        if (index >= start) {
            int index_view = index - start;
            View view = newDevicesListView.getChildAt(index_view);
            int rssi = devRssiValues.get(device.getAddress());

            if (view == null) return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /**
     * Each scan result is handed to a new thread, so addDevice and the shared collections can be
     * reached from several threads at once.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The raw advertising bytes are parsed once for the manufacturer-data
                            // check below, and the manufacture string is read from the same bytes.
                            ScanRecord scanRecord1 = ScanRecord.parseFromBytes(scanRecord);
                            String manufacture = CameraConstants.getManufacture(scanRecord);
                            if (getActivity() == null){
                                return;
                            }
                            // A device advertising manufacturer data under id 89 is accepted only
                            // if that data, read as text in the default charset, starts with "JC";
                            // without such data, the name must be present and start with one of
                            // the three prefixes.
                            if (scanRecord1.getManufacturerSpecificData(89) != null) {
                                byte[] g_record = scanRecord1.getManufacturerSpecificData(89);
                                String record = new String(g_record);
                                if (!record.startsWith("JC")) {
                                    return;
                                }
                            } else if (device.getName() == null) {
                                return;
                            } else if (!device.getName().startsWith("JCROBOT") && !device.getName().startsWith("JCRGIMBAL") && !device.getName().startsWith("STABILIZER")) {
                                return;
                            }
                            // Only accepted devices get their manufacture string recorded by
                            // address, before being passed to addDevice.
                            CameraConstants.BLEDeviceManufactureMap.put(device.getAddress(), manufacture);
                            addDevice(device, rssi);
                        }
                    }).start();
                }
            };


    private AdapterView.OnItemClickListener mDeviceClickListener
            = new AdapterView.OnItemClickListener() {
        // arg2 is the row position, which indexes deviceList directly because the adapter wraps
        // that same list.
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            Log.d(TAG, "onItemClick: ");
            BluetoothDevice device = deviceList.get(arg2);
            Device.setBluetoothDevice(device);
            Log.e(TAG, (onConnectingListener != null) + "");
            // The scan stops before connecting; the listener runs first, then the BleEvent
            // carrying the address is posted and the dialog closed.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            if (onConnectingListener != null) {
                Log.d(TAG, "onItemClick: onConnecting");
                onConnectingListener.onConnecting();

            }
            EventBus.getDefault().post(new BleEvent(device.getAddress()));
            getDialog().dismiss();
        }
    };

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView tvname;
        private TextView tvpaired;
        private TextView tvip;
        private TextView tvrssi;
    }

    /**
     * Accepts a list of any element type: BluetoothDevice entries show their name and bond state,
     * and anything else is shown as text in the address field.
     */
    class DeviceAdapter extends BaseAdapter {
        List<?> devices;
        LayoutInflater inflater;


        public DeviceAdapter(Context context, List<?> devices) {
            inflater = LayoutInflater.from(context);
            this.devices = devices;
        }

        public int getCount() {
            return devices.size();
        }

        public Object getItem(int position) {
            return devices.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries the ViewHolder set as its tag when it was first
            // inflated below.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.device_connect_item1, null);
                viewHolder.tvname = (TextView) convertView.findViewById(R.id.name);
                viewHolder.tvpaired = (TextView) convertView.findViewById(R.id.paired);
                viewHolder.tvip = (TextView) convertView.findViewById(R.id.tv_ip);
                convertView.setTag(viewHolder);
            }
            if (devices.get(position) instanceof BluetoothDevice) {
                viewHolder.tvname.setVisibility(View.VISIBLE);
                viewHolder.tvpaired.setVisibility(View.VISIBLE);
                BluetoothDevice device = (BluetoothDevice) devices.get(position);
                viewHolder.tvname.setText(device.getName());

                // The paired label shows only for bonded devices; it is hidden explicitly because
                // a recycled row keeps its previous state.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    Log.i(TAG, "device::" + device.getName());
                    viewHolder.tvpaired.setVisibility(View.VISIBLE);
                    viewHolder.tvpaired.setText(R.string.paired);
                } else {
                    viewHolder.tvpaired.setVisibility(View.GONE);
                }
                viewHolder.tvip.setVisibility(View.GONE);

            } else {
                viewHolder.tvname.setVisibility(View.GONE);
                viewHolder.tvpaired.setVisibility(View.GONE);
                viewHolder.tvip.setVisibility(View.VISIBLE);
                // Entries that are not devices must be CharSequence, or this cast throws.
                viewHolder.tvip.setText((CharSequence) devices.get(position));
            }
            return convertView;
        }

    }

    /**
     * Called once when a row is tapped, before the BleEvent is posted and the dialog dismissed.
     */
    public interface OnConnectingListener {
        void onConnecting();
    }

}
