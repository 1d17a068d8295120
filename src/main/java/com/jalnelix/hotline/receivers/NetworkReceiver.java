package com.jalnelix.hotline.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalnelix.hotline.service.MessageService;
import com.jalnelix.hotline.utils.NetworkUtils;

/**
* This class is BroadcastReceiver which is used to
 * check when the connectivity changes,and to notify
 * that so it can take appropriate action
*/
public class NetworkReceiver extends BroadcastReceiver {
    //Name of the extra that carries whether the network is connected
	public static final String EXTRA_DATA_NAME_NETWORK_CONNECTED = "com.jalnelix.hotline.NetworkConnected";
	/**
	 * Forwards connectivity changes to MessageService as an explicit start request and ignores
	 * other actions. The connected flag is read once when the broadcast arrives, so the service
	 * gets a snapshot of the state, not a live value.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		//Check is the broadcast is for connectivity changed or not
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            //if it is then prepare an intent to send on the connectivity changed status and select the receiver to be the service class
			Intent networkStatusIntent = new Intent("com.jalnelix.hotline.intent.action.NETWORK_STATUS", null, context, MessageService.class);
            //put some extra data to describe it more and by calling Static function {isNetworkConnected} if the network is connected or not
			networkStatusIntent.putExtra(EXTRA_DATA_NAME_NETWORK_CONNECTED, NetworkUtils.isNetworkConnected(context));
            //start service and pass to this service the created intent
			context.startService(networkStatusIntent);
		}
	}
}
