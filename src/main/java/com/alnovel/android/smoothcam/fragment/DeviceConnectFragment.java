/*
 * Scans for Bluetooth LE devices whose names or advertised manufacturer data match a fixed set of
 * prefixes, lists them, connects the one the user picks through DeviceManageService and opens
 * CameraActivity. onCreate prepares the Bluetooth adapter and chooses the location permission,
 * onViewCreated builds the shared device list and the style-specific views, and onResume registers
 * a handler for the service's connection reports and may start a scan. Scan results flow through
 * handleScanResult and addDevice into deviceList, which DeviceAdapter displays, and each scan
 * stops itself after 3 s through scanFinished. Numeric codes passed to searchAinaAction drive the
 * animations of whichever Style is active.
 */
package com.alnovel.android.smoothcam.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.CameraActivity;
import com.alnovel.android.smoothcam.bean.Device;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.config.VersionManager;
import com.alnovel.android.smoothcam.connection.MobileTimeDelayConnection;
import com.alnovel.android.smoothcam.event.BackChangeEvent;
import com.alnovel.android.smoothcam.event.TimerIntervalEvent;
import com.alnovel.android.smoothcam.event.WindowEvent;
import com.alnovel.android.smoothcam.function.publictool.SearchViewAnimation;
import com.alnovel.android.smoothcam.function.publictool.Style;
import com.alnovel.android.smoothcam.function.welcome.PuctureRollUA2;
import com.alnovel.android.smoothcam.language.SPUtil;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.rxpermissions2.RxPermissions;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.tool.StateInformation;
import com.alnovel.android.smoothcam.util.RxTimerUtil;
import com.alnovel.android.smoothcam.view.LoadingDialog;
import com.alnovel.android.smoothcam.view.dialog.DoubleBtnDialog;
import com.alnovel.android.smoothcam.view.dialog.RequestPermissionDialog;

import io.reactivex.functions.Consumer;

import java.lang.reflect.InvocationTargetException;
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

import utils.sys.AppUtil;
import utils.sys.ToastUtil;

@SuppressLint("WrongConstant")
public class DeviceConnectFragment extends Fragment {
    public final static String TAG = "DeviceConnectFragment";
    /**
     * Request code for the system Bluetooth-enable prompt. clickSearch passes the literal 1, which
     * equals this value, so both prompts land in the same onActivityResult case, which starts a
     * scan once the user agrees.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_ENABLE_GPS = 2;
    private static final long SCAN_PERIOD = 5000; // ble scan interval
    /**
     * Created once per view in populateList and handed to DeviceAdapter as the same instance, so
     * it is emptied with clear() rather than replaced. Every add or clear must be followed by
     * notifyDataSetChanged on the UI thread for the ListView to stay in step.
     */
    private List<BluetoothDevice> deviceList;
    /**
     * Default SharedPreferences. requestAllPermissions stores "1" under CAMERA, AUDIO, STORAGE or
     * LOCATION when the user declines in its explanation dialog, and a stored value makes later
     * calls skip asking for that permission.
     */
    SharedPreferences preference;
    LocationManager locationManager; // Strategy manager for location information
    private boolean inFragment; // Indicates that the Fragment is showing the state of the foreground
    private View view;
    private Context mContext;
    private ListView devicesListView;
    private DeviceAdapter deviceAdapter;
    private Handler mHandler;
    private boolean mScanning; // Sign for the search
    private Map<String, Integer> devRssiValues; // Record the signal intensity of each device discovered when searching for devices
    private Map<String, Integer> timeOutValues; // Timeout counter of each discovered device, reset when the device is found again
    private boolean timeToAdd;

    private boolean hasEntered; // Whether the page has been rolled out
    private boolean isConnecting;   // Start the connection process to avoid repeated re-connection

    /** Prompt after searching for small words */
    private TextView tvHint;

    /** Search button */
    private Button butSearchAgain;
    /** where connected button */
    private Button disConnectBtn;

    /** Camera Button */
    private Button tvEnterCamera;
    /**
     * One-shot 10 s connection timeout started by checkDialog. It is cancelled when the service
     * reports a connection, in dismissDialog and in onStop. A cancelled java.util.Timer cannot be
     * rescheduled, so checkDialog creates a new one each time.
     */
    private Timer timer;

    /** For rotate */
    private LinearLayout parentlayout;
    /** For rotate */
    private LinearLayout lyout;
    private LinearLayout ll_main;
    private boolean hasStarted;
    private View mConnectedItemView;
    /** where connected device name */
    private TextView name;

    private SearchViewAnimation searchViewAinam;
    /**
     * Obtained from BluetoothManager in onCreate. A null adapter finishes the activity there,
     * before any scan can use it.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Fetched lazily on the first scan and reused. startScan and stopScan must receive the same
     * mScanCallback instance for the stop to take effect.
     */
    private BluetoothLeScanner mBleScanner;
    /**
     * Loading dialog shown while a connection attempt or camera launch is pending. It is built
     * once in checkDialog and dismissed by its timer, by dismissDialog or when the connected
     * report arrives.
     */
    private LoadingDialog tips;
    /** Permissions according to the system version */
    private String localPermission;


    private boolean shouldStart;

    /** kb adv Demo */
    private ImageView viewadv;
    private ImageView viewf;
    private ImageView ivBack;
    private ImageView ivBackSecond;
    private Animation rotateSecondAnim;
    private Animation rotateFirstAnim;
    private Animation rotateFirstAnim1;
    private Animation rotateFirstAnim2;
    private Animation outAnim;
    private Animation inAnim;
    /**
     * In the KB and UA1 styles, only the first switch into the searching state plays the three
     * distinct rotateFirst animations; every later switch uses rotateSecondAnim on all three
     * views.
     */
    private boolean first = true;
    /** end */


    /** Display connection status from [data] above */
    private int[] hintText = {R.string.tv_searching, R.string.yisouduodao, R.string.tv_search_fail};


    private PuctureRollUA2 picua2;
    private View ua2_view;
    /**
     * Popup used by the UA2 style in place of the inline list. It is non-null only between
     * initpupopWindow and hidePupopWidow.
     */
    private PopupWindow window;
    private ImageView iview_search;
    /**
     * True while the UA2 search icon is spinning. The icon's click handler ignores taps while it
     * is set, and any searchAinaAction code other than 3 clears it.
     */
    private boolean ua2_search;


    /**
     * Started on every onResume; onStop stops it again through RxTimerUtil.cancelInterval.
     */
    private void RefreshSignal() {
        RxTimerUtil.interval(100, 5);
    }

    /**
     * KB animation
     *
     * @param cmd
     */
    private void actionKB(int cmd) {
        // viewadv and the other ring views are only bound for the KB and UA1 styles, so every
        // other style returns here. Codes 0 to 2 switch to the found/connected picture and 3
        // switches back to the rotating search rings; 4 and 5 change nothing.
        if (viewadv == null) return;
        switch (cmd) {
            case 0:
            case 1:
            case 2: // there is a device connected
                // Only acts when the found picture is hidden, so repeated 0, 1 or 2 codes do not
                // replay the fade-in or restart the fade-out of the rings.
                if (!(viewadv.getVisibility() == View.INVISIBLE || viewadv.getVisibility() == View.GONE)) break;

                viewadv.setVisibility(View.VISIBLE);
                viewadv.startAnimation(inAnim);

                ivBack.setVisibility(View.INVISIBLE);
                ivBackSecond.setVisibility(View.INVISIBLE);

                viewf.setVisibility(View.INVISIBLE);


                // Clearing stops the endless rotation first so outAnim replaces it. A parent still
                // draws a child that has a running animation even while the child is INVISIBLE, so
                // the fade-out is seen before the views disappear.
                ivBack.clearAnimation();
                ivBackSecond.clearAnimation();
                viewf.clearAnimation();

                ivBack.startAnimation(outAnim);
                ivBackSecond.startAnimation(outAnim);
                viewf.startAnimation(outAnim);

                break;
            case 3: // search

                // Only acts when the found picture is showing, so a second code 3 during an
                // ongoing search does not restart the rotations.
                if (!(viewadv.getVisibility() == View.VISIBLE)) break;
                viewadv.setVisibility(View.INVISIBLE);
                viewadv.startAnimation(outAnim);

                ivBack.setVisibility(View.VISIBLE);
                ivBackSecond.setVisibility(View.VISIBLE);
                viewf.setVisibility(View.VISIBLE);

                if (first) {
                    ivBack.startAnimation(rotateFirstAnim);
                    ivBackSecond.startAnimation(rotateFirstAnim1);
                    viewf.startAnimation(rotateFirstAnim2);
                    first = false;
                } else {
                    ivBack.startAnimation(rotateSecondAnim);
                    ivBackSecond.startAnimation(rotateSecondAnim);
                    viewf.startAnimation(rotateSecondAnim);
                }
                break;
            case 4: // connect

                break;
            case 5: // Pause
                break;
        }
    }

    /**
     * ua2
     *
     * @param cmd
     */
    private void actionUA2(int cmd) {
        if (null == ua2_view || null == iview_search) {
            return;
        }
        // Code 3 means searching: the search icon spins and further taps on it are ignored. Any
        // other code stops the spin and lets the icon start a new search.
        if (3 == cmd) {
            ua2_search = true;
            Animation am = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
            iview_search.startAnimation(am);
        } else {
            ua2_search = false;
            iview_search.clearAnimation();
        }
    }

    /**
     * Generic animation
     *
     * @param cmd
     */
    private void actionNomal(int cmd) {
        // searchViewAinam stays null for the KB, UA1, UA2 and UA7 branches of initView, so those
        // styles return here. Code 5 pauses the animation; every other code is passed straight to
        // start_search_sucess.
        if (null == searchViewAinam) return;
        if (5 == cmd) {
            searchViewAinam.onPause();
        } else {
            searchViewAinam.start_search_sucess(cmd);
        }
    }

    /**
     * Calculate the corresponding connection status [KB] [NORMAL] [UA2]
     *
     * @param cmd
     */
    private void searchAinaAction(int cmd) {
        // Each handler checks its own views and returns when they are not bound for the active
        // style, so the normal and KB handlers can be called for every style; only UA2 is gated
        // here. Codes used in this class: 0 connected, 1 idle and not connected, 3 searching, 5
        // pause.
        actionNomal(cmd);
        actionKB(cmd);
        if (Style.style == Style.styles.UA2) {
            actionUA2(cmd);
        }
    }

    private void addConnectedDevices() {
        Log.i(TAG, "fx addConnectedDevices");
        // Callers start this on a new thread, but the whole body is posted to the UI thread, so
        // the reflection calls and every deviceList change happen on the main thread.
        if (null == getActivity()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter mBleAdapter = BluetoothAdapter.getDefaultAdapter();
                Method getConnectionStateMethod = null;
                try {
                    // getConnectionState is not part of the public BluetoothAdapter API, so it is
                    // looked up by reflection and made accessible; its result is compared with 2
                    // below.
                    getConnectionStateMethod = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", null);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                getConnectionStateMethod.setAccessible(true);
                int state = 0;
                try {
                    state = (int) getConnectionStateMethod.invoke(mBleAdapter, null);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                if (state == 2) {// 2: connected
                    Set<BluetoothDevice> devices = mBleAdapter.getBondedDevices();
                    // Once one GP-prefixed device has been taken as the current device, the next
                    // loop iteration returns, so at most one device is auto-connected per call.
                    final Boolean[] isConnecteds = {false};
                    for (BluetoothDevice device : devices) {
                        if (isConnecteds[0]) return;
                        if (device.getName() != null && (bluetoothDeviceStartsWith(device, "JCROBOT") || bluetoothDeviceStartsWith(device, "JCRGIMBAL") || bluetoothDeviceStartsWith(device, "STABILIZER")
                                || bluetoothDeviceStartsWith(device, "GP9")
                                || bluetoothDeviceStartsWith(device, "GP7")
                                || bluetoothDeviceStartsWith(device, "GP5"))) {
                            // This reflective isConnected result is only logged; the auto-connect
                            // test below calls isBleConnected instead.
                            Method isConnectedMethod = null;
                            try {
                                isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", null);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            }
                            isConnectedMethod.setAccessible(true);
                            boolean connect_state = false;
                            try {
                                connect_state = (boolean) isConnectedMethod.invoke(device, null);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "getBondedDevices = " + device.getName() + " connect_state = " + connect_state);
                            // A connected bonded device with a GP prefix becomes the current
                            // device when no device is selected yet or the selected one is also
                            // GP-prefixed. GP7 and GP9 go through connectL7Pro and GP5 through
                            // connectS5Pro, both of which end in connectBLE.
                            if ((bluetoothDeviceStartsWith(device, "GP9")
                                    || bluetoothDeviceStartsWith(device, "GP7")
                                    || bluetoothDeviceStartsWith(device, "GP5"))
                                    && isBleConnected(device) && (Device.getDevice() == null
                                        || bluetoothDeviceStartsWith(Device.getDevice(), "GP9")
                                        || bluetoothDeviceStartsWith(Device.getDevice(), "GP7")
                                        || bluetoothDeviceStartsWith(Device.getDevice(), "GP5")
                                        )) {
                                Device.setBluetoothDevice(device);
                                isConnecteds[0] = true;
                                if (bluetoothDeviceStartsWith(Device.getDevice(), "GP7") || bluetoothDeviceStartsWith(Device.getDevice(), "GP9") ) {
                                    connectL7Pro();
                                    Log.d(TAG, "Connect L7Pro = " + device.getName());
                                } else {
                                    connectS5Pro();
                                }
                            } else if (!device.getName().toLowerCase().equals("STABILIZER".toLowerCase())&&!device.getName().endsWith("HID")) {
                                deviceList.add(device);
                            }
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    private void addDevice(BluetoothDevice device, int rssi) {
        // Called from the scan path for devices not yet in deviceList. It returns early before
        // onViewCreated has created the list and maps.
        if (device == null) return;
        boolean deviceFound = false;
        timeToAdd = false;
        if (deviceList == null) return;
        // Addresses are compared, not objects, and a match resets that device's timeout counter to
        // 0.
        for (BluetoothDevice listDevice : deviceList) {
            if (listDevice != null && listDevice.getAddress().equals(device.getAddress())) {
                timeOutValues.put(listDevice.getAddress(), 0);
                deviceFound = true;
                break;
            }
        }
        // Smooth the signal strength with the previously recorded value
        if (devRssiValues.containsKey(device.getAddress())) {
            // Exponential smoothing that keeps 92 % of the old value: a previous -60 and a new -80
            // give -80*0.08 + -60*0.92 = -61.6, which the int cast truncates to -61. The first
            // reading for an address is stored unchanged.
            rssi = (int) (rssi * 0.08 + devRssiValues.get(device.getAddress()) * 0.92);
        }
        devRssiValues.put(device.getAddress(), rssi);
        if (getActivity() == null) return;
        // New devices are appended only while a scan runs. The list change and notify are posted
        // to the UI thread because the adapter reads deviceList there. A device named exactly
        // STABILIZER_HID is never listed but still triggers a refresh.
        if (!deviceFound && mScanning) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!"STABILIZER_HID".equals(device.getName())) {
                        deviceList.add(device);
                        updateDeviceNum();
                    }
                    deviceAdapter.notifyDataSetChanged();
                }
            });
        } else if (deviceList.size() > 0 && mScanning) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (devicesListView != null) {
                        updateView(deviceList.indexOf(device), device);
                        updateDeviceNum();
                    }
                }
            });
        }
    }

    /**
     * A device without a name never matches any prefix.
     */
    private boolean bluetoothDeviceStartsWith(BluetoothDevice device, String startsWith) {
        return device.getName() != null && device.getName().startsWith(startsWith);
    }

    private void changeViewStatus() {//Processor that changes the status of the device
        // Does nothing while a scan runs, leaving the UI to scanFinished. Otherwise it resets to
        // the not-connected state: camera button shown, connected row hidden, the search-failed
        // hint (index 2) and the list visible. The KB style skips animation code 1.
        if (mScanning) {
            return;
        }
        tvEnterCamera.setVisibility(View.VISIBLE);
        if (mConnectedItemView != null) mConnectedItemView.setVisibility(View.GONE);
        if (Style.style != Style.styles.KB) {
            searchAinaAction(1);
        }
        if (isAdded() && tvHint != null)
            tvHint.setText(getHintText(2));
        if (devicesListView != null)
            devicesListView.setVisibility(View.VISIBLE);
    }



    private void checkDialog() {
        Log.i(TAG, "fx checkDialog");
        if (!inFragment) {
            // Only show the dialog while the fragment is in the foreground
            return;
        }
        // The dialog is built once and reused. Each call cancels the previous Timer and keeps
        // only the new one in the timer field.
        if (tips == null) tips = new LoadingDialog().builder(getActivity());
        tips.show();
        if (timer != null) timer.cancel();
        timer = new Timer();
        // Runs on the Timer's own thread after 10 s. It clears isConnecting in every case, and
        // only if the dialog is still up, meaning no connected report came, dismisses it; while
        // still attached it then shows a retry toast on the UI thread and drops the pending
        // connection through the service.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isConnecting = false;
                if (tips.isShowing()) {
                    tips.dismiss();
                    if (null != getActivity()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(getContext(),R.string.tip_retry_connect);
                            }
                        });
                        DeviceManageService.getService().disconnectBleDevice();
                    }
                }
            }
        }, 10 * 1000);
    }

    private void clickSearch() {
        // Order of checks: Bluetooth off asks the system to enable it (onActivityResult then
        // starts the scan), location services off shows the location dialog, and only after both
        // is a scan considered. A tap during a running scan does nothing.
        if (!(BluetoothAdapter.getDefaultAdapter().isEnabled())) {
            // Bluetooth turned off
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        } else if (!AppUtil.isNetworkLocEnable(getActivity())) {
            // Navigation service
            com.alnovel.android.smoothcam.config.LocationManager.showLocationDialog(getActivity());
        } else {
            if (!mScanning) //Only triggered when not searching
            {
                // When connected this only disconnects. The scan then starts from the service's
                // "Ble device disconnected." report in the handler registered by onResume, unless
                // a connection attempt is in progress.
                if (DeviceManageService.isConnected()) //If connected, disconnect first
                    DeviceManageService.getService().disconnectBleDevice();
                else {//Not connected: start searching
                    // addConnectedDevices posts its work to the UI thread, so it runs after
                    // scanBLeDevice below has cleared deviceList, and the bonded devices it adds
                    // survive that clear.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            addConnectedDevices();
                        }
                    }).start();
                    scanBLeDevice(true);
                }
                if (null != mConnectedItemView) {
                    mConnectedItemView.setVisibility(View.GONE);
                }
                if (null != devicesListView) {
                    devicesListView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void connectBLE() {
        // isConnecting stays true until the "connected" event arrives, the attempt fails or the
        // 10 s timeout runs out. Until then a "disconnected"
        // report is ignored, so a drop during the attempt does not restart scanning.
        isConnecting = true;
        // startService returns before the service is created, so getService may still be null on
        // the next check, which then counts as a failed attempt.
        if (DeviceManageService.getService() == null) {
            getActivity().startService(new Intent(getActivity(), DeviceManageService.class));
        }
        // With no selected device, the connect call is skipped and only the 10 s timeout dialog
        // runs. A service that is not running yet or a false result shows a toast and no dialog.
        if (Device.getDevice() != null && (DeviceManageService.getService() == null
                || DeviceManageService.getService().connectBLEDevice(
                Device.getDevice().getAddress()) == false)) {
            isConnecting = false;
            Toast.makeText(getActivity(), R.string.connect_fail, Toast.LENGTH_SHORT).show();
        } else {
            checkDialog();
        }


    }

    private void connectL7Pro() {
        // Requires a selected device. It overwrites the tag that handleScanResult stored for this
        // address with MANUFACTURE_TAG_S7PRO before connectBLE runs.
        CameraConstants.BLEDeviceManufactureMap.put(Device.getDevice().getAddress(),
                CameraConstants.MANUFACTURE_TAG_S7PRO);
        connectBLE();
        Log.d(TAG,"connectS7Pro");
    }

    private void connectS5Pro() {
        CameraConstants.BLEDeviceManufactureMap.put(Device.getDevice().getAddress(),
                CameraConstants.MANUFACTURE_TAG_S5PRO);
        connectBLE();
        Log.d(TAG,"connectS5Pro");
    }

    private void connectedL7proViewChange() {
        // Precondition: Device.getDevice() is non-null, and in the else branch mConnectedItemView
        // is too; showConnectedView, the caller, checks both. GP-prefixed devices hide the
        // disconnect button and show the tv_connected_l7pro label instead.
        if (null != mConnectedItemView && Device.getDevice().getName()!=null && (bluetoothDeviceStartsWith(Device.getDevice(), "GP9")||bluetoothDeviceStartsWith(Device.getDevice(),"GP7")||bluetoothDeviceStartsWith(Device.getDevice(),"GP5"))) {
            disConnectBtn.setVisibility(View.GONE);
            mConnectedItemView.findViewById(R.id.tv_connected_l7pro).setVisibility(View.VISIBLE);
        } else {
            disConnectBtn.setVisibility(View.VISIBLE);
            mConnectedItemView.findViewById(R.id.tv_connected_l7pro).setVisibility(View.GONE);
        }
    }

    private void dismissDialog() {
        Log.i(TAG, "fx dismissDialog");
        // Also cancels the timeout timer, so a dismissed dialog is never followed by the retry
        // toast and disconnect.
        if (tips != null) {
            tips.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    private void enterSystemBle() {
        // Opens the system Bluetooth settings in a new task; used for GP devices from the
        // disconnect button and by showConnectDialog.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private Criteria getCriteria() {
        // Coarse, low-power criteria with no altitude, bearing, speed or cost; getLocation passes
        // them to getBestProvider with only enabled providers allowed.
        Criteria criteria = new Criteria();
        //Setting location accuracy
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // Set whether the altitude is needed:  false: not required
        criteria.setAltitudeRequired(false);
        //Whether to set the direction function is needed: false: not required
        criteria.setBearingRequired(false);
        //Set whether there is cost:  false: no cost
        criteria.setCostAllowed(false);
        //Set the power requirement
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        //Set whether you need to return to the speed information:  false: not needed
        criteria.setSpeedRequired(false);
        return criteria;
    }

    /**
     * Get the prompts based on the connection status
     *
     * @param data index into the hint texts
     * @return
     */
    private String getHintText(int data) {
        // Returns null while detached, which setText shows as empty text. Indices: 0 is the
        // searching hint, 1 the hint used when devices were found, 2 the search-failed hint.
        if (getActivity() == null) return null;
        if (!isAdded()) return null;
        return getActivity().getResources().getString(hintText[data]);
    }

    private void getLocation() {
        // Stores the last known coordinates in StateInformation without requesting a fresh fix.
        // Missing permission, no provider or no cached location leaves the previous values
        // unchanged.
        Context context = getActivity();
        if (null == context) return;
        String context_mobileServivce = Context.LOCATION_SERVICE;
        // Get the instance of the locationManager
        locationManager = (LocationManager) context.getSystemService(context_mobileServivce);
        // Get the supported location provider based on the criteria
        String provider = locationManager.getBestProvider(getCriteria(), true);

        if (ContextCompat.checkSelfPermission(getActivity(),localPermission)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(),
                localPermission)
                != PackageManager.PERMISSION_GRANTED
        ) {

            return;
        }
        // With no enabled provider getBestProvider returns null, and getLastKnownLocation rejects
        // null with IllegalArgumentException, which is swallowed so location stays null.
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(provider);
        } catch (IllegalArgumentException e) {
        }

        if (null == location) return;
        StateInformation.Longitude = location.getLongitude();
        StateInformation.Latitude = location.getLatitude();

    }

    /**
     * Handle the scanned BLE equipment, don't broadcast in the background page, and ignore it
     *
     * @param result
     */
    private void handleScanResult(ScanResult result) {
        // Drops results while the fragment is in the background and devices already in deviceList.
        // A result passes the filter either through manufacturer id 89 data whose text starts with
        // "JC", or, without that data, through a non-null address and a name with one of the
        // listed prefixes.
        ScanRecord record = result.getScanRecord();
        BluetoothDevice dd = result.getDevice();
        if (!inFragment) return;
        if (!deviceList.contains(dd)) {
            int rssi = result.getRssi();
            String mac = null;

            if (record.getManufacturerSpecificData() != null) {

                // Only the last manufacturer entry survives the loop. Its bytes are decoded with
                // the platform default charset and stored as the device's tag below, or null is
                // stored when the record has none.
                for (int i = 0; i < record.getManufacturerSpecificData().size(); i++) {
                    byte[] manufacture_bytes = (byte[]) result.getScanRecord().getManufacturerSpecificData().valueAt(i);
                    mac = new String(manufacture_bytes);
                }
            }

            if (record.getManufacturerSpecificData(89) != null) {
                byte[] manufacture_bytes = (byte[]) record.getManufacturerSpecificData(89);
                String mac_ = new String(manufacture_bytes);
                boolean startsWith = mac_.startsWith("JC");
                if (!startsWith) return;
            } else if (dd == null || dd.getName() == null || dd.getAddress() == null) {
                return;
            } else if (!bluetoothDeviceStartsWith(dd, "JCROBOT") && !bluetoothDeviceStartsWith(dd, "JCRGIMBAL") && !bluetoothDeviceStartsWith(dd, "STABILIZER")
                    && !bluetoothDeviceStartsWith(dd, "GP9")
                    && !bluetoothDeviceStartsWith(dd, "GP7")
                    && !bluetoothDeviceStartsWith(dd, "GP5")

            ) {
                return;
            }
            // Written before addDevice, so the tag exists even when addDevice returns early;
            // connectL7Pro and connectS5Pro later overwrite it for the chosen device.
            CameraConstants.BLEDeviceManufactureMap.put(dd.getAddress(), mac);
            addDevice(dd, rssi);
        }
    }

    private void hidePupopWidow() {
        // Closes the UA2 popup and nulls every view field it bound, so shared code such as
        // scanFinished and addDevice skips them through its null checks. BackChangeEvent(2) pairs
        // with the BackChangeEvent(1) posted on opening.
        if (null != window) {
            window.dismiss();
            window = null;
        }
        tvHint = null;
        devicesListView = null;
        name = null;
        mConnectedItemView = null;
        iview_search = null;
        ua2_view = null;
        ua2_search = false;
        EventBus.getDefault().post(new BackChangeEvent(2));
    }

    private void initListView(View view) {
        // Used for both the main layout and the UA2 popup. devicesListView points at the list
        // bound last, and both share deviceAdapter.
        devicesListView = (ListView) view.findViewById(R.id.new_devices);
        devicesListView.setAdapter(deviceAdapter);
        devicesListView.setOnItemClickListener(mDeviceClickListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        butSearchAgain = (Button) view.findViewById(R.id.but_search_again);
        butSearchAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Location permission is only checked at runtime on Android 6.0 and later. Without
                // it an explanation dialog comes first, and granting through RxPermissions
                // continues exactly like a tap with the permission already granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            localPermission) != PackageManager.PERMISSION_GRANTED) {
                        RequestPermissionDialog mRequestLocationPermission = new RequestPermissionDialog(getActivity());
                        mRequestLocationPermission.setDialogTitleTv(getResources().getString(R.string.request_permission_content_location));
                        mRequestLocationPermission.setRightBtnText(R.string.confirm);
                        mRequestLocationPermission.show();
                        mRequestLocationPermission.setDialogListener(new RequestPermissionDialog.DialogListener() {
                            @Override
                            public void onClickLeftBtn() {
                                ToastUtil.show(getActivity(), R.string.request_location_permission);
                            }

                            @Override
                            public void onClickRightBtn() {
                                // Recomputed with the same rule as onCreate: fine location on
                                // Android 10 and later, coarse below.
                                String localPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                                        Manifest.permission.ACCESS_FINE_LOCATION :
                                        Manifest.permission.ACCESS_COARSE_LOCATION;
                                new RxPermissions(getActivity())
                                        .request(localPermission)
                                        .subscribe(new Consumer<Boolean>() {
                                            @Override
                                            public void accept(Boolean granted) {
                                                if (!granted) {
                                                    ToastUtil.show(getActivity(), R.string.request_location_permission);
                                                } else if (Style.style == Style.styles.UA2) {//UA2
                                                    initpupopWindow();
                                                } else {
                                                    // Clearing the current device lets
                                                    // addConnectedDevices adopt a connected GP-prefixed
                                                    // bonded device, which it only does when no device
                                                    // or a GP device is selected.
                                                    Device.setBluetoothDevice(null);
                                                    clickSearch();
                                                }
                                            }
                                        });
                            }
                        });
                    } else if (Style.style == Style.styles.UA2) {//UA2
                        initpupopWindow();
                    } else {
                        Device.setBluetoothDevice(null);
                        clickSearch();
                    }
                } else if (Style.style == Style.styles.UA2) {//UA2
                    initpupopWindow();
                } else {
                    Device.setBluetoothDevice(null);
                    clickSearch();
                }

            }
        });
        // Wraps the list from populateList, so onViewCreated must call populateList before
        // initView.
        deviceAdapter = new DeviceAdapter(getContext(),
                deviceList);
        tvEnterCamera = view.findViewById(R.id.but_enter_camera);
        // UA2 leaves the hint, list and connected row unbound here; initpupopWindow binds them to
        // the popup instead, and until then the null checks elsewhere skip them.
        if (Style.style != Style.styles.UA2) {
            butSearchAgain.setBackgroundResource(Style.btn_search_back_drawable);
            tvHint = (TextView) view.findViewById(R.id.tv_hint);
            tvHint.setTextColor(Style.search_hint_text_color);
            tvEnterCamera.setBackgroundResource(Style.btn_enter_back_drawable);
            initListView(view);

            mConnectedItemView = view.findViewById(R.id.item_connected);
            name = (TextView) view.findViewById(R.id.name);
            // Tapping the connected row asks for missing permissions first, then pauses the search
            // animation, shows the 10 s dialog and opens the camera 1 s later.
            mConnectedItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestAllPermissions(new Runnable() {
                        @Override
                        public void run() {
                            searchAinaAction(5);
                            checkDialog();
                            startCamera();
                        }
                    });
                }
            });
            disConnectBtn = mConnectedItemView.findViewById(R.id.disconnect);
            if (Style.style == Style.styles.UA3) {
                disConnectBtn.setBackgroundResource(R.drawable.button_shape_red);
            }
            disConnectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // GP devices, compared here by whole name rather than by prefix, are sent to
                    // the system Bluetooth settings instead of being disconnected by the service.
                    if (DeviceManageService.isConnected()) {
                        if (Device.getDevice() != null
                                && (Device.getDevice().getName().equals("GP9")
                                || Device.getDevice().getName().equals("GP7")
                                || Device.getDevice().getName().equals("GP5")
                        )) {
                            enterSystemBle();//Go to the configuration interface
                        } else {
                            DeviceManageService.getService().disconnectBleDevice();
                        }
                    }
                    // Runs right after the disconnect request: if the service still reports a
                    // connection, clickSearch issues another disconnect instead of scanning.
                    clickSearch();
                    // When no scan was started the hint shows the search-failed text.
                    if (!mScanning) tvHint.setText(getHintText(2));
                }
            });
        }

        // Same flow as the connected row, without pausing the animation.
        tvEnterCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAllPermissions(new Runnable() {
                    @Override
                    public void run() {
                        checkDialog();
                        startCamera();
                    }
                });
            }
        });


        // Per-style setup: KB and UA1 load the ring animations used by actionKB, UA2 prepares the
        // picture roll and leaves searchViewAinam null, and the other styles except UA7 bind
        // SearchViewAnimation; UA3, UA6 and UA7 also set a fixed background colour.
        if (Style.style != Style.styles.NORMAL) {
            if (Style.style == Style.styles.KB || Style.style == Style.styles.UA1) {
                viewadv = (ImageView) view.findViewById(R.id.kb_icon_adv);
                ivBack = (ImageView) view.findViewById(R.id.kb_icon_iback);
                ivBackSecond = (ImageView) view.findViewById(R.id.kb_icon_iback1);
                viewf = (ImageView) view.findViewById(R.id.kb_icon_ifront);
                rotateSecondAnim = AnimationUtils.loadAnimation(getContext(), R.anim.search_rotate_second);
                rotateSecondAnim.setInterpolator(new LinearInterpolator());

                rotateFirstAnim = AnimationUtils.loadAnimation(getContext(), R.anim.search_rotate_first);
                rotateFirstAnim1 = AnimationUtils.loadAnimation(getContext(), R.anim.search_rotate_first1);
                rotateFirstAnim2 = AnimationUtils.loadAnimation(getContext(), R.anim.search_rotate_first2);

                rotateFirstAnim.setInterpolator(new LinearInterpolator());

                outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.search_fail_out);
                inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.search_fail_in);


            } else if (Style.style == Style.styles.UA2) {
                searchViewAinam = null;
                // The roll is given four copies of the same drawable.
                List<Integer> xxids = new ArrayList<>();
                xxids.add(R.drawable.ua2_icon_yuntai1);
                xxids.add(R.drawable.ua2_icon_yuntai1);
                xxids.add(R.drawable.ua2_icon_yuntai1);
                xxids.add(R.drawable.ua2_icon_yuntai1);

                picua2 = view.findViewById(R.id.ua2_picture_roll);
                picua2.addPicture(xxids);
                picua2.prepare();
            } else if (Style.style == Style.styles.UA3) {
                searchViewAinam = (SearchViewAnimation) view.findViewById(R.id.seart_ciew_animation);
                LinearLayout llMain = (LinearLayout) view.findViewById(R.id.ll_main);
                llMain.setBackgroundColor(Color.parseColor("#D9212A"));
            }  else if (Style.style == Style.styles.UA6) {
                searchViewAinam = (SearchViewAnimation) view.findViewById(R.id.seart_ciew_animation);
                ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
                ll_main.setBackgroundColor(Color.parseColor("#ff1B1B1B"));
                ImageView ivLeft = view.findViewById(R.id.ivLeft);
                ivLeft.setImageResource(R.drawable.icon_shouji1);
                ImageView ivRight = view.findViewById(R.id.ivRight);
                ivRight.setImageResource(R.drawable.icon_yuntai);
                tvEnterCamera.setTextColor(Color.parseColor("#ff1B1B1B"));
            }else if (Style.style == Style.styles.UA7) {
                ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
                ll_main.setBackgroundColor(Color.parseColor("#ffFF6600"));
            } else {
                searchViewAinam = (SearchViewAnimation) view.findViewById(R.id.seart_ciew_animation);
            }


        } else {
            searchViewAinam = (SearchViewAnimation) view.findViewById(R.id.seart_ciew_animation);
        }
        // The test_network row is always hidden. Its click handler, which opens this app's details
        // page in system settings, is only attached for three Build.BRAND values.
        LinearLayout testNetwork = (LinearLayout) view.findViewById(R.id.test_network);
        testNetwork.setVisibility(View.GONE);
        String manufacturer = Build.BRAND;
        if (manufacturer.equals("Xiaomi") || manufacturer.equals("Redmi") || manufacturer.equals("xiaomi")) {
            testNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent localIntent = new Intent();
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    localIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    startActivity(localIntent);

                }
            });
        }

    }

    /**
     * UA2
     */
    private void initpupopWindow() {
        // Opens the UA2 device popup at the bottom of the screen and rebinds devicesListView,
        // tvHint, mConnectedItemView and name to its views, so the shared scan and connection code
        // updates the popup.
        EventBus.getDefault().post(new BackChangeEvent(1));
        ua2_view = LayoutInflater.from(getActivity())
                .inflate(R.layout.ua2_pupop_window, null, false);
        initListView(ua2_view);
        ua2_view.setFocusable(true);
        ua2_view.setFocusableInTouchMode(true);
        window = new PopupWindow(ua2_view, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        // The later setFocusable(false) replaces the focusable flag passed to the constructor, so
        // the popup does not take key focus.
        window.setFocusable(false);
        window.setOutsideTouchable(false);
        window.setTouchable(true);
        window.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        window.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A colour-0 drawable gives the popup a transparent background.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setAnimationStyle(R.style.showPopAnimation);
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        ImageView closeView = ua2_view.findViewById(R.id.ua2_close_pup);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePupopWidow();
            }
        });

        iview_search = ua2_view.findViewById(R.id.ua2_icon_search);
        iview_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a running search are ignored; actionUA2 clears the flag for any code
                // other than 3.
                if (ua2_search) {

                } else {
                    ua2_search = true;
                    clickSearch();
                }
            }
        });
        tvHint = ua2_view.findViewById(R.id.tv_hint);
        mConnectedItemView = ua2_view.findViewById(R.id.rl_content);
        // Tapping the connected row opens the camera immediately and closes the popup, without the
        // permission flow used in the other styles.
        mConnectedItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAinaAction(5);
                CameraActivity.startActivity(getContext());
                hidePupopWidow();
            }
        });
        name = (TextView) ua2_view.findViewById(R.id.name);

        Button disconnectButton = ua2_view.findViewById(R.id.disconnect);
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceManageService.isConnected()) {
                    DeviceManageService.getService().disconnectBleDevice();
                }
            }
        });

        // When already connected the row is shown at once; the list stays visible only for
        // GP-prefixed devices.
        if (DeviceManageService.isConnected()) {
            mConnectedItemView.setVisibility(View.VISIBLE);


            if (Device.getDevice() != null) {
                name.setText(Device.getDevice().getName());
                if (!(bluetoothDeviceStartsWith(Device.getDevice(), "GP9") || bluetoothDeviceStartsWith(Device.getDevice(),"GP7") || bluetoothDeviceStartsWith(Device.getDevice(),"GP5"))) {
                    devicesListView.setVisibility(View.GONE);
                }
            }
        }
    }

    private boolean isBleConnected(BluetoothDevice device) {
        // getMethod finds the public isConnected method by reflection. Any reflection failure is
        // logged and reported as not connected.
        Method method = null;
        try {
            method = device.getClass().getMethod("isConnected");
            method.setAccessible(true);
            boolean isConnected = (boolean) method.invoke(device);
            return isConnected;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isOurProduct(BluetoothDevice device) {
        // && binds tighter than ||, so the HID exclusion applies only to the STABILIZER prefix:
        // STABILIZER_HID gives false, while a JCROBOT-prefixed name ending in HID gives true.
        // GP-prefixed names never match.
        return null != device && device.getName() != null && (bluetoothDeviceStartsWith(device, "JCROBOT") || bluetoothDeviceStartsWith(device, "JCRGIMBAL") || bluetoothDeviceStartsWith(device, "STABILIZER") && !device.getName().endsWith("HID")
        );
    }

    /**
     * Fresh list and maps on every view creation; must run before initView, which hands the list
     * to DeviceAdapter.
     */
    private void populateList() {
        // Initialize list
        deviceList = new ArrayList<>();
        devRssiValues = new HashMap<>();
        timeOutValues = new HashMap<>();
    }

    private static void removePairedOldName(BluetoothDevice device) {
        // Unbonds every bonded device whose name is longer than 5 characters and whose first 4
        // characters begin the new device's name, which must also be longer than 5. Example: new
        // ABCD5678 and bonded ABCD1234 share ABCD, so the bonded one is removed; a bonded entry
        // for the device itself matches too. Failures are only logged.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (null == adapter) return;
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        String oldName = device.getName();
        for (BluetoothDevice bluetoothDevice : bondedDevices) {
            String bondedNmae = bluetoothDevice.getName();
            if (oldName == null || bondedNmae == null) continue;
            if (bondedNmae.length() > 5 && oldName.length() > 5) {
                if (oldName.startsWith(bondedNmae.substring(0, 4))) {
                    try {
                        Method m = bluetoothDevice.getClass()
                                .getMethod("removeBond");
                        m.invoke(bluetoothDevice);
                    } catch (Exception e) {
                        Log.e("DeviceConnectFragment", "error = "+e.getMessage());
                    }
                }
            }
        }

    }

    final void requestAllPermissions(Runnable onClick) {
        // Asks for at most one permission per call, in the order camera, audio, storage, location,
        // skipping any the app already has or whose decline flag is stored. Granting continues
        // with the next one by calling itself again; when nothing is left, or below Android 6.0,
        // onClick runs on the UI thread. Declining or denying shows a toast and onClick does not
        // run.
        String s=null;
        int type=0;
        String permission=null;
        RequestPermissionDialog mDoubleBtnDialog = new RequestPermissionDialog(getActivity());
        mDoubleBtnDialog.setRightBtnText(R.string.confirm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && preference.getString("CAMERA",null) == null) {
                permission = Manifest.permission.CAMERA;
                type = R.string.request_camera_permission;
                s = getResources().getString(R.string.request_permission_content_camera);
            } else if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && preference.getString("AUDIO",null) == null) {
                permission = Manifest.permission.RECORD_AUDIO;
                type = R.string.request_audio_permission;
                s = getResources().getString(R.string.request_permission_content_mic);
            } else if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && preference.getString("STORAGE",null) == null) {
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                type = R.string.request_storage_permission;
                s = getResources().getString(R.string.request_permission_content_photos);
            } else if (ContextCompat.checkSelfPermission(getActivity(),localPermission)
                    != PackageManager.PERMISSION_GRANTED && preference.getString("LOCATION",null) == null) {
                permission = localPermission;
                type = R.string.request_location_permission;
                s = getResources().getString(R.string.request_permission_content_location);
            }
            if (permission != null) {
                String finalPermission = permission;
                int finalType = type;
                mDoubleBtnDialog.setDialogListener(new RequestPermissionDialog.DialogListener() {
                    @Override
                    public void onClickLeftBtn() {
                        // Declining here stores a flag, so this permission is never asked again,
                        // and later calls go on to the next one or run onClick.
                        SharedPreferences.Editor editor = preference.edit();
                        if(finalType == R.string.request_camera_permission){
                            editor.putString("CAMERA","1");
                            editor.apply();
                        }else if(finalType == R.string.request_audio_permission){
                            editor.putString("AUDIO","1");
                            editor.apply();
                        }else if(finalType == R.string.request_storage_permission){
                            editor.putString("STORAGE","1");
                            editor.apply();
                        }else if(finalType == R.string.request_location_permission){
                            editor.putString("LOCATION","1");
                            editor.apply();
                        }
                        ToastUtil.show(getActivity(), finalType);
                    }

                    @Override
                    public void onClickRightBtn() {
                        new RxPermissions(getActivity())
                                .request(finalPermission)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) {
                                        // A system denial only shows a toast; no flag is stored,
                                        // so the explanation dialog appears again on the next
                                        // attempt.
                                        if (!granted) {
                                            ToastUtil.show(getActivity(),finalType);
                                        } else {
                                            requestAllPermissions(onClick);
                                        }
                                    }
                                });
                    }
                });
                mDoubleBtnDialog.setDialogTitleTv(s);
                mDoubleBtnDialog.show();
                return;
            }
        }
        // Skipped when the fragment is detached, so onClick is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(onClick);
        }
    }

    // Start searching for Bluetooth devices, modifying back to Button when the search is stopped
    private void scanBLeDevice(final boolean enable) {
        if (enable) {
            // Code 3 starts the searching animation. The list, RSSI and timeout maps are emptied
            // even if a scan is already running, but startScan is only called once per scan.
            searchAinaAction(3);
            //Clear the search device cache list, reset the timeout values, stop searching after 3s
            deviceList.clear();
            deviceAdapter.notifyDataSetChanged();
            timeOutValues.clear();
            devRssiValues.clear();
            if (tvHint != null)
                tvHint.setText(getHintText(0));
            if (!mScanning) {
                mScanning = true;
                if (mBleScanner == null) {
                    mBleScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                mBleScanner.startScan(mScanCallback);
            }
            // Each call posts its own stop. A call during a running scan does not extend it,
            // because the stop posted by the first call still runs scanFinished about 3 s after
            // that start.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanBLeDevice(false);
                }
            }, 3 * 1000);

        } else {
            scanFinished();
        }
    }

    private void scanFinished() {
        // Ends a scan and moves the UI to its result: stops the scanner, shows the search button,
        // list and count, and picks hint and animation from whether anything was found and whether
        // the service is connected.
        Log.d(TAG, "scanFinished ");
        if (null != getActivity()) {
            Log.d(TAG, "getActivity().isDestroyed() = " + getActivity().isDestroyed());
        }
        mScanning = false;// Search stopped

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // stopScan only runs while Bluetooth is on; with Bluetooth off the service connection is
        // dropped instead.
        if (adapter.isEnabled()) {
            if (mBleScanner != null) mBleScanner.stopScan(mScanCallback);
        } else {
            if (DeviceManageService.getService() != null) {
                DeviceManageService.getService().disconnectBleDevice();
            }
        }
        butSearchAgain.setVisibility(View.VISIBLE);

        updateDeviceNum();
        if (devicesListView != null) devicesListView.setVisibility(View.VISIBLE);
        if (!DeviceManageService.isConnected()) {
            tvEnterCamera.setVisibility(View.VISIBLE);
        }

        // Nothing found and not connected gives the failure hint and code 1; connected gives
        // "connect to" plus the device name, or NONE without a device, and code 0. With devices
        // found, the found hint shows only when not connected, with code 1 or 0 to match.
        if (deviceList.size() == 0) {// Nothing found
            if (!DeviceManageService.isConnected()) {//Not connected


                searchAinaAction(1);
                if (tvHint != null)
                    tvHint.setText(getHintText(2));
            } else {// Connected
                if (Device.getDevice() == null) {
                    if (isAdded() && tvHint != null)
                        tvHint.setText(getResources().getString(R.string.connect_to) + " NONE");
                } else if (isAdded() && tvHint != null)
                    tvHint.setText(getResources().getString(R.string.connect_to) + Device.getDevice().getName());

                searchAinaAction(0);
            }
        } else {// Devices found
            if (tvHint != null && !DeviceManageService.isConnected())
                tvHint.setText(getHintText(1));

            if (!DeviceManageService.isConnected()) {//Not connected
                searchAinaAction(1);
            } else {
                searchAinaAction(0);
            }

        }
    }

    private void showConnectDialog(BluetoothDevice device) {

        // Shows the explanation dialog until the user ticks its check box, which stores the
        // opt-out through SPUtil; afterwards the system Bluetooth settings open directly. Inside
        // the dialog only the right button opens them.
        if(SPUtil.getInstance(getActivity()).isShowEnterSystemBleTips()) {
            DoubleBtnDialog mDoubleBtnDialog = new DoubleBtnDialog(getActivity());
            mDoubleBtnDialog.setBackground(R.drawable.bg_radius_10_black);
            mDoubleBtnDialog.setDialogTitleTv(String.format(getString(R.string.connect_ble_by_system),device.getName()));
            mDoubleBtnDialog.setTitleVisible(true);
            mDoubleBtnDialog.setRightBtnText(R.string.enter_setup);
            mDoubleBtnDialog.show();
            mDoubleBtnDialog.setDialogListener(new DoubleBtnDialog.DialogListener() {
                @Override
                public void onClickLeftBtn() {

                }

                @Override
                public void checked(boolean checked) {
                    if(checked){
                        SPUtil.getInstance(getActivity()).noConBleTip();
                    }
                }

                @Override
                public void onClickRightBtn() {
                    enterSystemBle();
                }
            });
        }else {
            enterSystemBle();
        }
    }

    private void showConnectedView() {
        // Returns without a current device. Otherwise it shows the connected row with the device
        // name, the "connect to" hint and animation code 0.
        if (Device.getDevice() == null) return;
        if (mConnectedItemView != null) mConnectedItemView.setVisibility(View.VISIBLE);

        if (mConnectedItemView != null && disConnectBtn != null) connectedL7proViewChange();
        if (null != name) {
            name.setText(Device.getDevice().getName());
        }
        if (tvHint != null && isAdded())
            tvHint.setText(getResources().getString(R.string.connect_to) + Device.getDevice().getName());
        searchAinaAction(0);
        // Removing the current device from deviceList, by address equality, keeps it from
        // appearing in both the connected row and the list.
        deviceList.remove(Device.getDevice());
        deviceAdapter.notifyDataSetChanged();
    }

    private void showcamera() {
        // Refreshes the stored location, then after 200 ms checks Bluetooth and location services
        // in the same order as clickSearch. When both are on, non-UA2 styles check bonded
        // connected devices and start a scan, while UA2 waits for its popup.
        getLocation();
        // new Handler() binds to the calling thread's looper; called from onResume that is the
        // main thread, so the delayed checks and the scan run there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter mBleAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!(mBleAdapter.isEnabled())) {// Switch off
                    Log.i(TAG, "onClick - BT not enabled yet");
                    Intent enableBtIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else if (!AppUtil.isNetworkLocEnable(getActivity())) {
                    // not GPS navigation services
                    com.alnovel.android.smoothcam.config.LocationManager.showLocationDialog(getActivity());
                } else {
                    if (Style.style == Style.styles.UA2) {//UA2

                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                addConnectedDevices();
                            }
                        }).start();
                        scanBLeDevice(true);
                    }
                }
            }
        }, 200);
    }

    private void startCamera() {
        // Delayed by 1 s through mHandler and skipped if the fragment has been detached by then;
        // the dialog shown by the caller stays up until it is dismissed elsewhere.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) return;
                CameraActivity.startActivity(getContext());
            }
        }, 1000);
    }

    private void updateDeviceNum() {
        if (getActivity() == null) return;
        // Only the UA3 and NORMAL layouts show the count. It reads 1 while connected, whatever the
        // list holds, and otherwise deviceList's size, for example "(3)" for three listed devices.
        if (Style.style == Style.styles.UA3 || Style.style == Style.styles.NORMAL) {
            LinearLayout tvNum = view.findViewById(R.id.ll_device);
            TextView deviceNum = view.findViewById(R.id.tv_device);
            tvNum.setVisibility(View.VISIBLE);
            if (isAdded())
                deviceNum.setText(getActivity().getResources().getString(R.string.device_list) + "(" +
                        (DeviceManageService.isConnected() ? 1 : deviceList.size()) + ")");
        }
    }

    /**
     * Entry point for a device connected outside this fragment's own connect flow. Names equal to
     * "stabilizer" in any letter case or ending in HID are ignored; others become the current
     * device and are connected with the S7PRO tag for GP7 and GP9 prefixes and the S5PRO tag for
     * everything else.
     */
    public void connectedBleInSystem(BluetoothDevice device){
        Log.d(TAG,"connectedBleInSystem: "+device.getName());
        if(device.getName()==null) return;
        if (!device.getName().toLowerCase().equals("STABILIZER".toLowerCase())&&!device.getName().endsWith("HID")) {
            Device.setBluetoothDevice(device);
            if (bluetoothDeviceStartsWith(device, "GP7")||bluetoothDeviceStartsWith(device,"GP9")) {
                connectL7Pro();
            } else {
                connectS5Pro();
            }
        }
    }

    public void disConnectedBroacast(){
        // Drops the service connection only when one is reported; otherwise does nothing.
        Log.d(TAG,"disConnectedInSystem: ");
        if (DeviceManageService.isConnected()) {
            DeviceManageService.getService().disconnectBleDevice();
        }
    }

    /** List adapter for the found and bonded devices */
    class DeviceAdapter extends BaseAdapter {
        LayoutInflater inflater;
        /**
         * Holds the fragment's deviceList itself, so changes show after notifyDataSetChanged
         * without passing a new list.
         */
        List<?> items;

        public DeviceAdapter(Context context, List<?> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @SuppressLint("ViewHolder")
        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            // Reuses the ViewHolder stored in the tag of a recycled row and inflates only when
            // convertView is null. BluetoothDevice items show name and bond state: bonded devices
            // get the paired label and no signal icon, others the signal icon. Any other item is
            // cast to CharSequence and shown in tv_ip.
            ViewHolder vh;
            if (v != null) {
                vh = (ViewHolder) v.getTag();
            } else {
                vh = new ViewHolder();
                v = inflater.inflate(R.layout.device_connect_item2, null);
                vh.tvname = (TextView) v.findViewById(R.id.name);
                vh.tvpaired = (TextView) v.findViewById(R.id.paired);

                vh.tvip = (TextView) v.findViewById(R.id.tv_ip);
                vh.ivrssi = (ImageView) v.findViewById(R.id.iv_rssi);
                v.setTag(vh);
            }
            if (i < items.size() && items.get(i) instanceof BluetoothDevice) {
                vh.tvname.setVisibility(View.VISIBLE);
                vh.tvpaired.setVisibility(View.VISIBLE);
                BluetoothDevice device = (BluetoothDevice) items.get(i);
                String name = device.getName();
                vh.tvname.setText(name);
                int state = device.getBondState();
                if (state == BluetoothDevice.BOND_BONDED) {
                    vh.tvpaired.setVisibility(View.VISIBLE);
                    vh.tvpaired.setText(R.string.paired);

                    vh.ivrssi.setVisibility(View.GONE);

                } else {
                    vh.tvpaired.setVisibility(View.GONE);

                    vh.ivrssi.setVisibility(View.VISIBLE);

                }
                vh.tvip.setVisibility(View.GONE);
            } else {
                vh.tvname.setVisibility(View.GONE);
                vh.tvpaired.setVisibility(View.GONE);
                vh.tvip.setVisibility(View.VISIBLE);
                vh.tvip.setText((CharSequence) items.get(i));

            }
            return v;
        }

        private class ViewHolder {
            private TextView tvname;
            private TextView tvip;
            private TextView tvrssi;
            private TextView tvpaired;
            private ImageView ivrssi;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGimInfo(CommProtocolCmd.appPush ap) {
    }

    /**
     * Moves the UI to the post-scan state like scanFinished, but without stopping the scanner and
     * with code 0 whenever devices were found; onPause removes any pending post of it from
     * mHandler.
     */
    private Runnable scanRunnable = new Runnable() {
        public void run() {
            Log.i(TAG, "fx scanRunnable");
            mScanning = false;
            butSearchAgain.setVisibility(View.VISIBLE);

            updateDeviceNum();
            devicesListView.setVisibility(View.VISIBLE);
            if (!DeviceManageService.isConnected()) {
                tvEnterCamera.setVisibility(View.VISIBLE);
            }
            if (deviceList.size() == 0) {// Nothing found
                if (!DeviceManageService.isConnected()) {//Not connected
                    searchAinaAction(1);
                    if (tvHint == null) return;
                    tvHint.setText(getHintText(2));
                } else {// Connected
                    if (!isAdded()) return;
                    tvHint.setText(getResources().getString(R.string.connect_to) + Device.getDevice().getName());
                }

            } else {// Devices found
                if (tvHint != null && !DeviceManageService.isConnected()) {
                    tvHint.setText(getHintText(1));
                }

                searchAinaAction(0);
            }

        }
    };

    /**
     * Delivered on a background thread; sets timeToAdd, which addDevice resets to false.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void getRefreshedSignal(TimerIntervalEvent event) {
        timeToAdd = true;
        event.getMode();
    }


    /**
     * Callback after discovering Ble device
     *
     * @param result
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        // Every single result goes through handleScanResult; batch results and scan failures only
        // reach the base class.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            handleScanResult(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }
    };

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                final int position, long id) {
            // position indexes deviceList directly, which matches the adapter because both share
            // the same list.
            final BluetoothDevice device = deviceList.get(position);
            if (device == null)
                return;
            requestAllPermissions(new Runnable() {
                @Override
                public void run() {
                    // Tapping the device that is already connected opens the camera, closing the
                    // UA2 popup, when its name has one of the listed prefixes, and otherwise does
                    // nothing; it never reconnects.
                    if (DeviceManageService.isConnected() && Device.getDevice() != null
                            && Device.getDevice().getName() != null
                            && Device.getDevice().equals(device)) {
                        if (bluetoothDeviceStartsWith(Device.getDevice(), "JCROBOT")
                                || bluetoothDeviceStartsWith(Device.getDevice(), "JCRGIMBAL")
                                || bluetoothDeviceStartsWith(Device.getDevice(), "STABILIZER")
                                || bluetoothDeviceStartsWith(device, "GP9")
                                || bluetoothDeviceStartsWith(device, "GP7")
                                || bluetoothDeviceStartsWith(device, "GP5")
                        ) {
                            checkDialog();
                            startCamera();
                            if (Style.style == Style.styles.UA2) {//UA2
                                hidePupopWidow();
                            }
                        }
                        return;
                    }

                    // GP-prefixed devices are not connected through connectBLE: any current
                    // connection is dropped, similarly named old bonds are removed and createBond
                    // starts system pairing.
                    if (device.getName() != null && (bluetoothDeviceStartsWith(device, "GP9")
                    ||bluetoothDeviceStartsWith(device, "GP7")
                    ||bluetoothDeviceStartsWith(device, "GP5"))) {
                        if (DeviceManageService.isConnected()) {
                            DeviceManageService.getService().disconnectBleDevice();
                        }

                        Device.setBluetoothDevice(device);
                        if (Device.getDevice() != null) {
                            removePairedOldName(device);
                            device.createBond();
                        } else
                            checkDialog();
                    } else {
                        // Other devices drop any current connection and connect through
                        // connectBLE, which shows the 10 s timeout dialog.
                        if (DeviceManageService.isConnected()) {
                            DeviceManageService.getService().disconnectBleDevice();
                        }

                        Device.setBluetoothDevice(device);
                        if (Device.getDevice() != null) {
                            connectBLE();
                        } else {
                            checkDialog();
                        }
                    }

                }
            });

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "fx onActivityResult");
        // Both enable prompts use request code 1. On success a scan starts 200 ms later on the
        // main looper; on refusal only a toast is shown.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        Toast.makeText(getActivity(),
                                R.string.bluetooth_opened, Toast.LENGTH_SHORT).show();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scanBLeDevice(true);
                            }
                        }, 200);
                    } else {
                        Log.d(TAG, "BT not enabled");
                        Toast.makeText(getActivity(),
                                R.string.bluetooth_request, Toast.LENGTH_SHORT)
                                .show();

                    }
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
                break;
            default:
                Log.e(TAG, "wrong request code");
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        // Android 10 and later require fine location for BLE scan results, so the permission is
        // chosen once here and reused by every check in this class.
        localPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                Manifest.permission.ACCESS_FINE_LOCATION :
                Manifest.permission.ACCESS_COARSE_LOCATION;
        // Registered here and unregistered in onDestroy, matching the fragment's create and
        // destroy lifetime.
        EventBus.getDefault().register(this);
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {//Not support ble
            Toast.makeText(getContext(), R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        if (null == getActivity()) return;
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        // Below Android 12, every bonded device that isOurProduct accepts is unbonded on each
        // creation through the reflected removeBond; failures are logged and the loop goes on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : devices) {
                if (isOurProduct(device)) {
                    try {
                        Method m = device.getClass()
                                .getMethod("removeBond");
                        m.invoke(device);
                    } catch (Exception e) {
                        Log.e(TAG, "onCreate: ", e);
                    }
                }
            }
        }

        // Created on the main thread, so the scan stop and the camera launch posted through it run
        // there.
        mHandler = new Handler();
        preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // UA2 uses its own layout; the other styles get the shared layout with the Style header
        // added at the top and the hint block pushed down by Style.prompt_height.
        if (Style.style == Style.styles.UA2) { //UA2
            view = inflater.inflate(R.layout.ua2_fragent_search_device, container, false);
        } else {


            view = inflater.inflate(R.layout.fragment_device_connect, container,
                    false);

            parentlayout = (LinearLayout) view.findViewById(R.id.parentLinnearyout);
            View currentheader = Style.getView(getActivity());
            parentlayout.addView(currentheader);


            lyout = (LinearLayout) view.findViewById(R.id.device_search_tip_layout);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lyout.getLayoutParams();
            mlp.setMargins(0, Style.prompt_height, 0, 0);
            lyout.setLayoutParams(mlp);

        }

        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing inFragment first makes handleScanResult drop results still arriving; the scan
        // is then stopped through scanFinished and the animation paused.
        inFragment = false;
        scanBLeDevice(false);
        mHandler.removeCallbacks(scanRunnable);
        updateDeviceNum();
        searchAinaAction(5);
    }

    /** Resume method is executed when the page enters the foreground */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Marks the fragment as foreground, which handleScanResult, checkDialog and the connected
        // report check.
        inFragment = true;
        RefreshSignal();
        butSearchAgain.setVisibility(View.VISIBLE);

        // Connected shows the connected row and ends on the paused connected animation; not
        // connected resets the views and, if location permission is granted, starts a scan through
        // showcamera.
        if (DeviceManageService.isConnected()) {
            // Returning here also skips registering the service event handler below.
            if(Device.getDevice() == null) return;
            shouldStart = false;
            // Processing devices that are connected
            if (devicesListView != null && (Device.getDevice() == null ||
                    !(bluetoothDeviceStartsWith(Device.getDevice(), "GP9")
                    || bluetoothDeviceStartsWith(Device.getDevice(),"GP7")
                    || bluetoothDeviceStartsWith(Device.getDevice(),"GP5")
            ))) {
                // The list is hidden for connected non-GP devices and stays visible for
                // GP-prefixed ones.
                devicesListView.setVisibility(View.INVISIBLE);
            }
            tvEnterCamera.setVisibility(View.VISIBLE);
            showConnectedView();
            // Code 0 sets the connected state, then 5 pauses the animation.
            searchAinaAction(0);
            searchAinaAction(5);
        } else {// Equipment not connected
            shouldStart = true;
            changeViewStatus();
            if (devicesListView != null)
                devicesListView.setVisibility(View.VISIBLE);


            searchAinaAction(1);

            searchAinaAction(5);

            // Without location permission no automatic scan starts; the search button asks for it.
            if (ContextCompat.checkSelfPermission(getActivity(),localPermission) == PackageManager.PERMISSION_GRANTED) {
                showcamera();
            }
        }

        // Registered again on every resume; the service's message strings are matched exactly.
        DeviceManageService.registerEventHandler(new DeviceManageService.eventHandler() {

            /** Handles the connection state reports of the service */
            @Override
            public void eventReport(String message) {
                super.eventReport(message);
                if (getActivity() == null) return;

                switch (message) {
                    case "Ble device connected.":
                        // A connected report ends the attempt: isConnecting is cleared at once so
                        // later disconnect reports trigger a rescan, and the UI work is posted to
                        // the main thread.
                        isConnecting = false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (timer != null)
                                    timer.cancel();
                                dismissDialog();
                                shouldStart = true;
                                MobileTimeDelayConnection.getInstance().startThread();
                                VersionManager.getInstance().update(getContext());
                                showConnectedView();
                                // The connected view is updated even in the background, but the
                                // camera only opens automatically while the fragment is in front
                                // and the device has no GP prefix.
                                if (!inFragment) return;
                                if (Device.getDevice() == null ||
                                        !(bluetoothDeviceStartsWith(Device.getDevice(), "GP9")
                                                || bluetoothDeviceStartsWith(Device.getDevice(),"GP7")
                                                || bluetoothDeviceStartsWith(Device.getDevice(),"GP5")
                                        )
                                ) {
                                    CameraActivity.startActivity(getContext());
                                }
                            }
                        });
                        break;
                    case "Ble device disconnected.":
                        // A drop during a connection attempt is ignored. Otherwise connected
                        // bonded devices are checked again and a new scan starts, with the list
                        // work running after the scan's clear as in clickSearch.
                        if (isConnecting) {
                            return;
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                addConnectedDevices();
                            }
                        }).start();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                scanBLeDevice(true);
                            }
                        });
                        break;
                    case "Ble device lost.":
                        // A lost device resets the views to the not-connected state without
                        // starting a new scan.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                dismissDialog();
                                changeViewStatus();
                                updateDeviceNum();
                            }
                        });
                        break;
                }
            }
        });
        updateDeviceNum();
    }

    @Override
    public void onStop() {

        super.onStop();
        // Stops the pending connect timeout and dialog before leaving, and the interval that
        // RefreshSignal started in onResume.
        hasStarted = false;

        if (timer != null) timer.cancel();
        dismissDialog();
        RxTimerUtil.cancelInterval();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // populateList must come first because initView builds DeviceAdapter on deviceList.
        populateList();
        initView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWindowFocusChanged(WindowEvent event) {
        // Set once, on the first focus gain; later events leave it true.
        if (event.isHasFocus() && !hasEntered) {
            hasEntered = true;
        }
    }

    public void requestLocationPermission() {

    }

    public void updateView(int pos, final BluetoothDevice btDevice) {
        if (btDevice == null)
            return;
        // getChildAt counts only the rows on screen, so the list index is shifted by the first
        // visible position: index 7 with row 5 at the top gives child 2. A negative offset, from a
        // row scrolled above or -1 from indexOf, or a row that is not on screen returns.
        int visiblePos = devicesListView.getFirstVisiblePosition();
        int offset = pos - visiblePos;
        if (offset < 0) return;
        View view = devicesListView.getChildAt(offset);
        if (view == null) return;
    }

}
