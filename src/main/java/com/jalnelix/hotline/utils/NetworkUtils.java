/*
 * Reports whether the active network is connected; ConnectivityReceiver calls it on each
 * broadcast.
 */
package com.jalnelix.hotline.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network yields false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
