package net.mz.callflakessdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * When another package is removed, the local CallFlakes package will receive from the OS a broadcast message
 * and this receiver removes that package from the database.
 */
public class ReceiverPackageRemoved extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// For a "package:<package-name>" URI, the scheme-specific part is the package name

		CFFunctions.logD(CFConstants.TAG, "ReceiverPackageRemoved.onReceive called in "
				+ context.getPackageName());
		String  packageName = intent.getData().getEncodedSchemeSpecificPart();
		CFFunctions.logD(CFConstants.TAG, "ReceiverPackageRemoved.onReceive -> The uninstalled package is: " + packageName);
		
		SharedPreferences prefs = context.getSharedPreferences(
				CFConstants.CALL_FLAKES_SHARED_PREFERENCES, 
				Context.MODE_PRIVATE);
		// Now we check if we have to remove the uninstalled app from the database
		String installedPackagesStr = prefs.getString(
				CFConstants.PREF_KEY_INSTALLED_PACKAGES, 
				"");
		// The leading space makes only whole names match, and substring(1) drops it again:
		// removing "b" from "a b c " gives "a c ".
		if ((" " + installedPackagesStr).contains(" " + packageName + " ")) {
			installedPackagesStr = (" " + installedPackagesStr).replace(" " + packageName + " ", " ").substring(1);
			
			// Now we remove the app and its information from the local database
			SharedPreferences.Editor editor = prefs.edit();
			// A null value removes the key.
			editor.putString(packageName, null);
			editor.putString(CFConstants.PREF_KEY_INSTALLED_PACKAGES, installedPackagesStr);
			editor.commit();
		}
		
		// Logging and refreshing happen even when the package was not listed.
		CFFunctions.logD(CFConstants.TAG, "~~~ Package: " + context.getPackageName() + "."
				+ " Installed packages: <" + installedPackagesStr + ">");
		
		PackageHelper.listDatabase(context, prefs);

		// Nothing to reply back. 
		PackageHelper.refreshCallReceiverEnabling(context, packageName);
	}

}
