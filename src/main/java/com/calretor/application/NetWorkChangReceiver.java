/*
 * On each broadcast, asks ConnectivityManager for the active network. If there is none, or it is
 * not connected, it calls onDisConnect on the registered NetCallback. Nothing is reported when the
 * connection comes back.
 */
package com.calretor.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化: tells its NetCallback when the connection is lost.
 */
public class NetWorkChangReceiver extends BroadcastReceiver {
    private NetCallback netCallback;

    public void setNetCallback(NetCallback netCallback) {
        this.netCallback = netCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // If no callback has been set, the broadcast is ignored.
        if ((info == null || !info.isConnected()) && netCallback != null) {
            netCallback.onDisConnect();
        }
    }

    public interface NetCallback {
        void onDisConnect();
    }
}
