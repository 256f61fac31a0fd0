package net.mz.callflakessdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.StringTokenizer;

/**
 * Receives and processes the broadcast message responding to the one handled by ReceiverEULA.
 * Current package will update its database with the information passed from the other app.
 */
public class ReceiverEULAResponse extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String destinationPackage = intent.getExtras().getString(CFConstants.INTENT_KEY_DESTINATION_PACKAGE);

		// We check who has to process this package
		String packageName = context.getPackageName();
		// The response goes to every package; only the one named as destination stores it.
		if ((destinationPackage != null) && packageName.equals(destinationPackage)) {
			// We store the values in shared preferences
			String packageInfoStr = intent.getExtras().getString(CFConstants.INTENT_KEY_PACKAGE_INFO);
			StringTokenizer tok = new StringTokenizer(packageInfoStr);
			
			String appName = tok.nextToken();
			// Missing fields take defaults, so "x.y 42" is stored as "42 false false"; tokens
			// after the fourth are dropped.
			String appInstalledDate = (tok.hasMoreTokens()) ? tok.nextToken() : "0";
			String clearFlag = (tok.hasMoreTokens()) ? tok.nextToken() : "false";
			String appRecord = (tok.hasMoreTokens()) ? tok.nextToken() : "false";
			
			SharedPreferences prefs = context.getSharedPreferences(
    				CFConstants.CALL_FLAKES_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            String installedPackagesStr = prefs.getString(
            		CFConstants.PREF_KEY_INSTALLED_PACKAGES, 
            		"");
            	// Add appName to installedPackagesStr, only if not already there
				if (!(" " + installedPackagesStr).contains(" " + appName + " ")) {
					installedPackagesStr += appName + " ";
				}

			// Now we add the new app and the corresponding information to the local database
			SharedPreferences.Editor editor = prefs.edit();
			// Unlike the record saved by ReceiverEULA, this one has no leading separator.
			editor.putString(appName, 
					appInstalledDate + " " + clearFlag + " " + appRecord);
			editor.putString(CFConstants.PREF_KEY_INSTALLED_PACKAGES, installedPackagesStr);
			editor.commit();
			
			CFFunctions.logD(CFConstants.TAG, "~~~ Package: " + context.getPackageName() + "."
					+ " Installed packages: <" + installedPackagesStr + ">");
			PackageHelper.listDatabase(context, prefs);
			
			// Called only after commit has written the record and list synchronously.
			PackageHelper.refreshCallReceiverEnabling(context, null);
		}

	}

}
