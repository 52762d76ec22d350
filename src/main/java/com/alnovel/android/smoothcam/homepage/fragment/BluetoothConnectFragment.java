/*
 * Runs the home-page Bluetooth screen: it checks whether a device is already connected, prompts
 * for Bluetooth and location, scans for devices, lists them and connects to the one tapped. Scan
 * state lives in BluetoothConnectViewModel as an integer status, and updateScanStatus turns it
 * into visibility and label changes. A shared Handler times scans out and moves connection events
 * from DeviceManageService onto its thread. Order matters: views are bound before initData
 * attaches observers, and initData runs before any scan starts. On each resume an event handler is
 * registered that either shows a failure toast or navigates to the connected screen.
 */
package com.alnovel.android.smoothcam.homepage.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.CameraActivity;
import com.alnovel.android.smoothcam.bean.BluetoothListBean;
import com.alnovel.android.smoothcam.bean.Device;
import com.alnovel.android.smoothcam.config.LocationManager;
import com.alnovel.android.smoothcam.homepage.HomePageActivity;
import com.alnovel.android.smoothcam.homepage.Rotate;
import com.alnovel.android.smoothcam.homepage.viewmodel.BluetoothConnectViewModel;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.view.BluetoothListView;
import com.alnovel.android.smoothcam.view.RippleIntroView;
import com.alnovel.android.smoothcam.vlog.widget.LoadingView;

import java.util.ArrayList;

import utils.sys.AppUtil;
import utils.sys.ToastUtil;

public class BluetoothConnectFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "BluetoothConnectFragmen";

    /**
     * Request code for the enable-Bluetooth intent; onActivityResult only reacts to results
     * carrying this code.
     */
    private static final int REQUEST_ENABLE_BT = 0x01;

    private BluetoothConnectViewModel viewModel;
    private SharedPreferences preference;

    private RippleIntroView rippleIntroView;
    private TextView tvHint;
    private Button btEnterCamera;
    private TextView tvSearchAgain;
    private Group groupScanResult;
    private Group groupSearchAgain;

    private BluetoothListView bluetoothListView;
    private LoadingView loadingView;

    /**
     * Created at the start of onCreate, so it exists even when onCreate returns early because a
     * device is already connected.
     */
    private Handler handler;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for two uses: it is passed to startLeScan, and saveBluetoothDevice writes the
        // chosen device to it.
        preference = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();

        // With a live connection the fragment goes straight to the connected screen and skips the
        // rest of its setup.
        if (DeviceManageService.isConnected()) {
            navigateToConnected();
            return;
        }
        // Bluetooth and location are prompted for only when camera permission is already granted;
        // without it nothing is requested here.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A disabled adapter gets the system enable request. Only when Bluetooth is already on
            // is network location checked, so at most one prompt appears.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                if (!AppUtil.isNetworkLocEnable(getActivity()))
                    LocationManager.showLocationDialog(getActivity());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetooth_connect, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        // isFirst is a static flag that onStop clears, so the automatic scan runs only on the
        // first view creation before the fragment is first stopped.
        if (HomePageActivity.isFirst) {
            startScan();
        }
    }

    private void initView() {
        if (getView() == null) return;
        rippleIntroView = getView().findViewById(R.id.layout_ripple);
        btEnterCamera = getView().findViewById(R.id.bt_enter_camera);
        tvHint = getView().findViewById(R.id.tv_hint);
        tvSearchAgain = getView().findViewById(R.id.tv_search_again);
        btEnterCamera.setOnClickListener(this);
        tvSearchAgain.setOnClickListener(this);
        loadingView = getView().findViewById(R.id.loadingView);
        loadingView.setTextVisibility(View.GONE);
        groupScanResult = getView().findViewById(R.id.group_scan_result);
        groupSearchAgain = getView().findViewById(R.id.group_search_again);
        getView().findViewById(R.id.mask).setOnClickListener(this);

        // The list view and its listeners are set up only while the field is still null.
        if (bluetoothListView == null) {
            bluetoothListView = getView().findViewById(R.id.bluetooth_list_view);
            bluetoothListView.setOnItemClickListener((parent, view, position, id) -> {
                // On API 23 and above, permissions are checked in a fixed order: camera, then
                // audio, then storage. The first one missing shows its own toast and the tap is
                // ignored.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.show(getActivity(), R.string.request_camera_permission);
                        return;
                    } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.show(getActivity(), R.string.request_audio_permission);
                        return;
                    } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                        ToastUtil.show(getActivity(), R.string.request_storage_permission);
                        return;
                    }
                }
                // The position is used as an index into the view model's list, which is the same
                // list updateBluetoothList hands to the view.
                BluetoothListBean bluetoothListBean = viewModel.getBluetoothList().get(position);
                BluetoothDevice device = bluetoothListBean.device;
                Device.setBluetoothDevice(device);
                // The loading view stays visible until the next event from DeviceManageService
                // hides it.
                loadingView.setVisibility(View.VISIBLE);
                viewModel.connectDevice();
                viewModel.saveBluetoothDevice(preference, device);
            });
            bluetoothListView.setCameraClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CameraActivity.startActivity(BluetoothConnectFragment.this.getContext());
                }
            });
            bluetoothListView.setRefreshClickListener(new View.OnClickListener() {
                private void stopScanning(){
                    viewModel.stopLeScan();
                }
                @Override
                public void onClick(View v) {
                    viewModel.startLeScan(preference);
                    // A manual refresh scans for five seconds and then stops, and it never changes
                    // the status shown on screen.
                    handler.postDelayed(()->stopScanning(),5000);
                }
            });
        }
    }

    private void initData() {
        if (viewModel == null) {
            // Scoped to this fragment, so the same view model and its status survive view
            // recreation.
            viewModel = new ViewModelProvider(this).get(BluetoothConnectViewModel.class);
        }

        viewModel.observeOrientationChange(getViewLifecycleOwner(),
                this::onOrientationChanged);

        // Sets the current orientation right away so the observer can rotate the views for it.
        viewModel.setOrientation(getActivity().getResources().getConfiguration().orientation);

        viewModel.observeBluetoothListChange(getViewLifecycleOwner(),
                this::updateBluetoothList);

        viewModel.observeStatus(getViewLifecycleOwner(),
                this::updateScanStatus);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The observer reacts to the new value and rotates the views.
        viewModel.setOrientation(newConfig.orientation);
    }

    private void onOrientationChanged(Integer orientation) {
        // The observer can fire when there is no view, and then nothing is rotated.
        if (getView() == null) return;
        rotate(orientation);
    }

    /**
     * The argument is not used; the list is always read again from the view model.
     */
    private void updateBluetoothList(ArrayList bluetoothList) {
        bluetoothListView.setList(viewModel.getBluetoothList());
    }

    /**
     * Status 0 shows "not found" with search-again and an enter-camera button, 1 shows searching
     * with a cancel button, and 2 shows the scan results and hides both.
     */
    private void updateScanStatus(Integer status) {
        switch (status) {
            case 0:
                groupScanResult.setVisibility(View.GONE);
                tvHint.setText(R.string.device_not_found);
                groupSearchAgain.setVisibility(View.VISIBLE);
                btEnterCamera.setText(R.string.enter_into_camera);
                btEnterCamera.setVisibility(View.VISIBLE);
                break;
            case 1:
                groupScanResult.setVisibility(View.GONE);
                tvHint.setText(R.string.searching_device);
                groupSearchAgain.setVisibility(View.GONE);
                btEnterCamera.setText(R.string.cancel_searching);
                btEnterCamera.setVisibility(View.VISIBLE);
                break;

            case 2:
                groupScanResult.setVisibility(View.VISIBLE);
                groupSearchAgain.setVisibility(View.INVISIBLE);
                btEnterCamera.setVisibility(View.INVISIBLE);
                break;
            case 3:
                viewModel.getBluetoothList().size();
                break;
        }
    }

    /**
     * Runs from stopScanRunnable two seconds after startScan. It ends the scan and switches the UI
     * to the results state.
     */
    private void onScanTimeout() {
        viewModel.stopLeScan();
        viewModel.setStatus(2);
    }

    private void navigateToConnected() {
        ((HomePageActivity) getActivity()).showBottomBar();
        // The bottom bar is shown first, then the nav host moves to the connected destination.
        Navigation.findNavController(getActivity(), R.id.nav_host_fragment)
                .navigate(R.id.connected_fragment);
    }

    private void rotate(int orientation) {
        Rotate.rotateRipple(getContext(), orientation, rippleIntroView);
        Rotate.rotateHint(getContext(), orientation, tvHint);
        Rotate.rotateEnterCamera(getContext(), orientation, btEnterCamera);
        Rotate.rotateSearchAgain(getContext(), orientation, tvSearchAgain);
    }

    /**
     * Preconditions are checked in order: Bluetooth enabled, then network location. A missing one
     * triggers its prompt and aborts, so the scan must be started again afterwards;
     * onActivityResult does this after Bluetooth is turned on.
     */
    private void startScan() {
        if (getActivity() == null) return;

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return;
        }
        if (!AppUtil.isNetworkLocEnable(getActivity())) {
            LocationManager.showLocationDialog(getActivity());
            return;
        }

        viewModel.startLeScan(preference);
        viewModel.setStatus(1);
        // Example: starting a search at t=0 sets status 1, and at t=2000 ms onScanTimeout sets
        // status 2, unless stopScan has removed the callback first.
        handler.postDelayed(stopScanRunnable, 2000);
    }

    /**
     * Removing the pending timeout stops it from later overriding the cancel by switching the
     * status to 2.
     */
    private void stopScan() {
        viewModel.setStatus(0);
        viewModel.stopLeScan();
        handler.removeCallbacks(stopScanRunnable);
    }

    private Runnable stopScanRunnable = () -> onScanTimeout();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_enter_camera:
                // The button has two jobs: with status 0 it reads "enter camera" and opens the
                // camera; otherwise it reads "cancel searching" and stops the scan.
                if (viewModel.getStatus() == 0) {
                    CameraActivity.startActivity(getContext());
                } else {
                    stopScan();
                }
                break;
            case R.id.tv_search_again:
                startScan();
                break;
            case R.id.mask:
                // Tapping the mask drops back to status 0, which hides the result list and shows
                // search-again.
                viewModel.setStatus(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {

            try {
                // Any exception thrown while handling the result is logged rather than thrown.
                if (resultCode == getActivity().RESULT_OK) {
                    Toast.makeText(getActivity(), R.string.bluetooth_opened, Toast.LENGTH_SHORT).show();
                    startScan();
                } else {
                    Toast.makeText(getActivity(), R.string.bluetooth_request, Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                Log.d(TAG,e.getMessage());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DeviceManageService.isConnected()) {
            navigateToConnected();
        }
        // A new event handler is registered on every resume. Each event is posted to the handler
        // so the view changes run on the thread the handler was created on.
        DeviceManageService.registerEventHandler(new DeviceManageService.eventHandler() {
            @Override
            public void eventReport(String s) {
                super.eventReport(s);

                // Events that arrive after the fragment is detached are dropped.
                if(getActivity()==null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        // Event strings are matched exactly. Disconnect, disconnecting and lost
                        // events show a connect-fail toast, "connected" navigates away, and any
                        // other event only hides the loading view.
                        switch (s) {
                            case "Ble device disconnecting.":
                            case "Ble device disconnected.":
                            case "Ble device lost.":
                                Toast.makeText(getActivity(), R.string.connect_fail,Toast.LENGTH_SHORT).show();
                                break;
                            case "Ble device connected.":
                                navigateToConnected();
                                break;
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag stops later view creations from starting a scan automatically.
        HomePageActivity.isFirst = false;
    }

}
