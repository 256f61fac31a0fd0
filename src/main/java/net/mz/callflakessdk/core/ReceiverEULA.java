package net.mz.callflakessdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.StringTokenizer;

/**
 * Receives the broadcast message sent when a CallFlakes package is installed, stores the information of
 * the new package in the local database and answers the sender with the information of the local package.
 */
public class ReceiverEULA extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals("net.mz.callflakessdk.EULA_RECEIVER")) {
			
			String destinationPackage = context.getPackageName();
			String packageInfoStr = intent.getExtras().getString("NEW_PACKAGE_INFO");
			
			// The first token is the package name, the rest is its information
			StringTokenizer tok = new StringTokenizer(packageInfoStr);
			String appName = tok.nextToken();
			String appInfoStr = packageInfoStr.substring(appName.length());

			SharedPreferences prefs = context.getSharedPreferences(
    				"CallFlakesSharedPreferences", 0);
			String installedPackagesStr = prefs.getString(
					"INSTALLED_PACKAGES",
					"");
            
			// Add appName to installedPackagesStr, only if not already there
				if (!(" " + installedPackagesStr).contains(" " + appName + " ")) {
					installedPackagesStr += appName + " ";
				}

			// Now we add the new app and the corresponding information to the local database
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(appName, appInfoStr);
			editor.putString("INSTALLED_PACKAGES",
					installedPackagesStr);
			editor.commit();
			
			PackageHelper.refreshCallReceiverEnabling(context, null);
			
			CFFunctions.logD("CallFlakesSDK", "~~~ Package: " + destinationPackage + "."
					+ " Installed packages: <" + installedPackagesStr + ">");
			
			PackageHelper.listDatabase(context, prefs);
			
			if (!appName.equals(context.getPackageName())) {
				// Reply to the new package with the information of the local package
				String packageInfoLabel = context.getSharedPreferences(
						"CallFlakesSharedPreferences",
	    				0)
						.getString(destinationPackage, "");
				
				Intent intentResponse = new Intent("net.mz.callflakessdk.EULA_RESPONSE_RECEIVER");
				intentResponse.setAction("net.mz.callflakessdk.EULA_RESPONSE_RECEIVER");
				
				// The receiving package checks this to know the response is meant for it
				intentResponse.putExtra(
						"DESTINATION_PACKAGE", appName); 
				
				intentResponse.putExtra(
					    "PACKAGE_INFO", 
					    destinationPackage + " " + packageInfoLabel);
				intentResponse.putExtra("APPS_INSTALLED",
						installedPackagesStr.split(" ").length - 1 );
				
				context.sendBroadcast(intentResponse);
			}
		}

	}

}
