package com.massiveimpact.ads;

import android.content.Context;

import com.mopub.mobileads.MiAdUrlGenerator;

/**
 * Plain stand-in for the ad SDK's start-up (outside code, not served): it keeps the application
 * key; there is no ad network to reach.
 */
public class MassiveImpact {
	private static String applicationKey;

	public static void init(Context context) {
		init(context, MiAdUrlGenerator.getMetadataApplicationId(context));
	}

	public static void init(Context context, String key) {
		applicationKey = key;
	}
}
