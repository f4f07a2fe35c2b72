/*
 * Reports whether the device lacks a connected active network, using ConnectivityManager.
 */
package com.solvalia.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Network {

    private ConnectivityManager manager;

    public Network(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * A null active network counts as not connected.
     */
    public boolean notConnected() {
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo == null || !networkInfo.isConnected();
    }
}
