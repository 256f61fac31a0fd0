package com.mopub.mobileads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Plain stand-in (outside code, not served): the application's ad key, from the manifest's
 * meta-data "MIApplicationId".
 */
public class MiAdUrlGenerator {
	public static String getMetadataApplicationId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("MIApplicationId");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
