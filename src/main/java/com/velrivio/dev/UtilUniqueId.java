package com.velrivio.dev;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stable id for this device: made once and kept in the SDK's preferences.
 */
public class UtilUniqueId {
	/**
	 * Synchronized so that two first calls can't each make and store a different id.
	 */
	public static synchronized String getId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("velrivio-sdk-data", Context.MODE_PRIVATE);
		String id = prefs.getString("com.velrivio.sdk.udid", null);
		// Clearing the app's data makes a new id.
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("com.velrivio.sdk.udid", id).commit();
		}
		return id;
	}
}
