package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Small replacement for the GCM client library's registrar (not served). Google's GCM service is
 * plain here: a registration is answered, as the service answers, by a REGISTRATION broadcast to
 * this package carrying a new registration id.
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	/**
	 * Does nothing here; the GCM library throws where the device cannot use GCM.
	 */
	public static void checkDevice(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		registration.setPackage(context.getPackageName());
		registration.addCategory(context.getPackageName());
		registration.putExtra("registration_id", "plain-" + UUID.randomUUID());
		context.sendBroadcast(registration);
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString("regId", regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean("onServer", flag).commit();
	}

	public static void onDestroy(Context context) {
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
