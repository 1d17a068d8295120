/*
 * Broadcast receiver that forwards each connectivity change to one static listener. It also offers
 * a static check that needs no Context.
 */
package com.jalnelix.hotline.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the listener set through MyApplication.setConnectivityListener whether the network is
 * connected, on each connectivity change broadcast.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static and single, so setting a new listener replaces the old one; while it is null,
     * broadcasts are dropped.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = NetworkUtils.isNetworkConnected(context);
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public static boolean isConnected() {
        // Uses the Application from MyApplication, so MyApplication.onCreate must have run first.
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network counts as not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
