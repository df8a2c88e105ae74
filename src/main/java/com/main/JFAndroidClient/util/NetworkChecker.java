/*
 * Reduces the active network to a small int code, which NetBroadcastReceiver passes on to the
 * listener.
 */
package com.main.JFAndroidClient.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    /**
     * @return -1 无网络，0 移动网络，1 wifi
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network and a network that is still connecting
        // all give -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Any connected type other than wifi, not only cellular, gives 0.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
