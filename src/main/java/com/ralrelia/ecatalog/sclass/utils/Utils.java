/*
 * Maps the system's active network to one of three int codes, for callers deciding whether to go
 * online.
 */
package com.ralrelia.ecatalog.sclass.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
	public static final int TYPE_NOT_CONNECTED = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;

	/** TYPE_NOT_CONNECTED without a connected network, else TYPE_MOBILE or TYPE_WIFI. */
	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return TYPE_NOT_CONNECTED;
		}
		// Any connected type other than mobile, such as Wi-Fi or Ethernet, is reported as
		// TYPE_WIFI.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? TYPE_MOBILE : TYPE_WIFI;
	}
}
