/*
 * Answers whether a network is up, from the active network only; ServerTrack checks it before each
 * flush.
 */
package com.velrivio.banner_system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BannerDirectUrl {
	/**
	 * True when a network is connected.
	 */
	public static boolean connectionPresent(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which reads as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
