/*
 * Reads the device's wifi state through the application's WifiManager. Between
 * registerWifiReceiver and unregisterWifiReceiver, it logs the state carried by each
 * WIFI_STATE_CHANGED_ACTION broadcast. Both calls use the same context and receiver instance, so
 * each unregister must follow a register on that context.
 */
package org.egret.yyhy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

/** The wifi state, and a receiver that logs each wifi state change while it is registered. */
public class WifiUtil {
    private static final String TAG = "WifiUtil";
    private final Context context;

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the state extra logs WIFI_STATE_UNKNOWN.
            Log.i(TAG, "wifi state changed: "
                    + intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
        }
    };

    public WifiUtil(Context context) {
        this.context = context;
    }

    public int getWifiState() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getWifiState();
    }

    public void registerWifiReceiver() {
        context.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    public void unregisterWifiReceiver() {
        // Android throws IllegalArgumentException when the receiver is not registered, so call
        // this once per register.
        context.unregisterReceiver(wifiReceiver);
    }
}
