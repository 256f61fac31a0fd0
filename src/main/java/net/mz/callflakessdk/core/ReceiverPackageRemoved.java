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

		CFFunctions.logD("CallFlakesSDK", "ReceiverPackageRemoved.onReceive called in "
				+ context.getPackageName());
		String  packageName = intent.getData().getEncodedSchemeSpecificPart();
		CFFunctions.logD("CallFlakesSDK", "ReceiverPackageRemoved.onReceive -> The uninstalled package is: " + packageName);
		
		SharedPreferences prefs = context.getSharedPreferences(
				"CallFlakesSharedPreferences", 
				0);
		// Now we check if we have to remove the uninstalled app from the database
		String installedPackagesStr = prefs.getString(
				"INSTALLED_PACKAGES", 
				"");
		if ((" " + installedPackagesStr).contains(" " + packageName + " ")) {
			installedPackagesStr = (" " + installedPackagesStr).replace(" " + packageName + " ", " ").substring(1);
			
			// Now we remove the app and its information from the local database
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(packageName, null);
			editor.putString("INSTALLED_PACKAGES", installedPackagesStr);
			editor.commit();
		}
		
		CFFunctions.logD("CallFlakesSDK", "~~~ Package: " + context.getPackageName() + "."
				+ " Installed packages: <" + installedPackagesStr + ">");
		
		PackageHelper.listDatabase(context, prefs);

		// Nothing to reply back. 
		PackageHelper.refreshCallReceiverEnabling(context, packageName);
	}

}
