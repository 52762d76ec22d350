package com.alnovel.android.smoothcam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import utils.network.NetWorkUtil;

/**
 * A screen that follows the network: while it exists, onNetChange(available) is called each time
 * the network comes or goes (UpgradeActivity reloads the firmware versions when it comes back).
 */
public class BasicActivity extends BaseActivity {
    private Boolean netAvailable;

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean available = NetWorkUtil.isNetworkAvailable(context);
            // The broadcast is sticky: the one delivered on registering only records the state.
            if (netAvailable != null && netAvailable != available) {
                netAvailable = available;
                onNetChange(available);
            }
            netAvailable = available;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netAvailable = NetWorkUtil.isNetworkAvailable(this);
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }

    /**
     * Called on the main thread when the network becomes available (true) or is lost (false).
     */
    public void onNetChange(boolean netWorkState) {
    }
}
