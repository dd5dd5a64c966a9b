/*
 * Answers connectivity questions from the ConnectivityManager's active network. Both checks return
 * false when the service or the active network is missing.
 */
package com.calvitro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** True when a network is connected. */
	public static boolean isOnline(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/** True when the connected network is mobile data (not Wi-Fi). */
	public static boolean is3G(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// TYPE_MOBILE covers any mobile data connection, whatever its generation, so this is true
		// for every cellular link and false on Wi-Fi.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
