/*
 * Registration runs on construction and is ended by end(). GCM_REGISTER_ID is set only when the
 * device was already registered both ways.
 */
package com.velrivio.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registers the device for push messages: with GCM, whose answer reaches GCMIntentService, and
 * with the push server through UtilServer. A device already registered is not registered again.
 */
public class RegisterGCM {
	public static String GCM_REGISTER_ID = null;
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String SERVICE_TYPE = "Game";
	public static final String SENDER_NAME = "Velrivio";
	/**
	 * ServicePushAlert reads these names; an intent with any other action is ignored there.
	 */
	public static final String EXTRA_LINK = "com.velrivio.gcm.LINK";
	public static final String EXTRA_TITLE = "com.velrivio.gcm.TITLE";
	public static final String EXTRA_SUBSCRIPT = "com.velrivio.gcm.SUBSCRIPT";
	public static final String EXTRA_TEXT = "com.velrivio.gcm.TEXT";
	public static final String ACTION_NOTIFY = "com.velrivio.gcm.NOTIFY";

	private final Context context;
	private Thread registering;

	public RegisterGCM(Context context) {
		this.context = context;
		// Throws when the device can't use GCM, so construction fails there.
		GCMRegistrar.checkDevice(context);
		final String regId = GCMRegistrar.getRegistrationId(context);
		if (TextUtils.isEmpty(regId)) {
			GCMRegistrar.register(context, SENDER_ID);
		} else if (!GCMRegistrar.isRegisteredOnServer(context)) {
			// Known to GCM but not to the push server: only the server call is made, on its own
			// thread so the constructor returns at once.
			registering = new Thread(new Runnable() {
				@Override
				public void run() {
					UtilServer.register(RegisterGCM.this.context, regId);
				}
			});
			registering.start();
		} else {
			GCM_REGISTER_ID = regId;
		}
	}

	public void end() {
		// interrupt only flags the thread; a server call already under way goes on unless it
		// checks the flag.
		if (registering != null) registering.interrupt();
		GCMRegistrar.onDestroy(context);
	}
}
