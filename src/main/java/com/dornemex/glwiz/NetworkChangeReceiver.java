/*
 * Whenever it receives a broadcast, it checks whether Wi-Fi or mobile data is connected and sends
 * out one of three action strings naming the current link. Wi-Fi takes precedence over mobile.
 * Receivers registered for those actions learn the connection type without querying
 * ConnectivityManager themselves.
 */
package com.dornemex.glwiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// getNetworkInfo returns null on devices without that network type, so a null counts as
		// not connected.
		boolean isWifiConn = (wifi != null && wifi.isConnected());
		boolean isMobileConn = (mobile != null && mobile.isConnected());

		// Broadcast the current connection type, preferring Wi-Fi over mobile
		if (isWifiConn) {
			context.sendBroadcast(new Intent("CONNECTED_WIFI"));
		} else if (isMobileConn) {
			context.sendBroadcast(new Intent("CONNECTED_MOBILE"));
		} else {
			context.sendBroadcast(new Intent("CONNECTED_NOT"));
		}

	}
}
