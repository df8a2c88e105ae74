/*
 * Forwards each broadcast it receives, whatever its action, to the static BaseActivity.netListener
 * as NetworkChecker's code: -1 for no connection, 0 for another connected type, 1 for wifi. If no
 * listener is set, the broadcast is dropped.
 */
package com.main.JFAndroidClient.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.main.JFAndroidClient.base.BaseActivity;
import com.main.JFAndroidClient.util.NetworkChecker;

/**
 * 网络变化广播，把网络状态交给 BaseActivity.netListener
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    public interface NetworkChangeListener {
        void onNetChange(int networkState);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BaseActivity.netListener != null) {
            BaseActivity.netListener.onNetChange(NetworkChecker.getNetworkState(context));
        }
    }
}
