/*
 * Reports the active connection as wifi, mobile or noNetwork, read from the ConnectivityManager.
 */
package com.selbevo.doctor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkKinds {

	/**
	 * 当前网络类型：wifi、mobile，或者 noNetwork
	 */
	public static String networkType(Context context, boolean isShowToast) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Any connected type other than wifi, such as ethernet, is reported as mobile.
		return info == null || !info.isConnected() ? "noNetwork"
				: info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
