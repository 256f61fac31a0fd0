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

	/**
	 * Handles every announcement, including this package's own, and saves the list and record
	 * before any reply is sent.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals(CFConstants.INTENT_ACTION_EULA_RECEIVER)) {
			
			String destinationPackage = context.getPackageName();
			String packageInfoStr = intent.getExtras().getString(CFConstants.INTENT_KEY_NEW_PACKAGE_INFO);
			
			// The first token is the package name, the rest is its information
			StringTokenizer tok = new StringTokenizer(packageInfoStr);
			// The extra must hold at least one non-blank token, or nextToken throws.
			String appName = tok.nextToken();
			// The stored info keeps the separator after the name: "a.b 42 false" stores " 42
			// false".
			String appInfoStr = packageInfoStr.substring(appName.length());

			SharedPreferences prefs = context.getSharedPreferences(
    				CFConstants.CALL_FLAKES_SHARED_PREFERENCES, Context.MODE_PRIVATE);
			String installedPackagesStr = prefs.getString(
					CFConstants.PREF_KEY_INSTALLED_PACKAGES,
					"");
            
			// Add appName to installedPackagesStr, only if not already there
				if (!(" " + installedPackagesStr).contains(" " + appName + " ")) {
					// Each name is followed by one space, so the space-padded contains check above
					// matches whole names only.
					installedPackagesStr += appName + " ";
				}

			// Now we add the new app and the corresponding information to the local database
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(appName, appInfoStr);
			editor.putString(CFConstants.PREF_KEY_INSTALLED_PACKAGES,
					installedPackagesStr);
			// commit writes synchronously, so the calls below run after the record is saved.
			editor.commit();
			
			PackageHelper.refreshCallReceiverEnabling(context, null);
			
			CFFunctions.logD(CFConstants.TAG, "~~~ Package: " + destinationPackage + "."
					+ " Installed packages: <" + installedPackagesStr + ">");
			
			PackageHelper.listDatabase(context, prefs);
			
			// No reply when the announcement came from this package itself.
			if (!appName.equals(context.getPackageName())) {
				// Reply to the new package with the information of the local package
				String packageInfoLabel = context.getSharedPreferences(
						CFConstants.CALL_FLAKES_SHARED_PREFERENCES,
	    				Context.MODE_PRIVATE)
						.getString(destinationPackage, "");
				
				Intent intentResponse = new Intent(CFConstants.INTENT_ACTION_EULA_RESPONSE_RECEIVER);
				intentResponse.setAction(CFConstants.INTENT_ACTION_EULA_RESPONSE_RECEIVER);
				
				// The receiving package checks this to know the response is meant for it
				intentResponse.putExtra(
						CFConstants.INTENT_KEY_DESTINATION_PACKAGE, appName); 
				
				intentResponse.putExtra(
					    CFConstants.INTENT_KEY_PACKAGE_INFO, 
					    destinationPackage + " " + packageInfoLabel);
				// split drops trailing empty strings: "a b c " gives 3 names, sent as 2.
				intentResponse.putExtra(CFConstants.INTENT_KEY_APPS_INSTALLED,
						installedPackagesStr.split(" ").length - 1 );
				
				context.sendBroadcast(intentResponse);
			}
		}

	}

}
