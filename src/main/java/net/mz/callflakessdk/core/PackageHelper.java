package net.mz.callflakessdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.StringTokenizer;

/**
 * Provides a set of helper functions to ease the use of package info objects.
 */
public class PackageHelper {
	
	/**
	 * Updates the stored call receiver flag of the current package so that it is enabled
	 * only if the current package is the newest one with an accepted EULA.
	 * 
	 * @param context The current context.
	 * @param packageRemoved The package just being removed.
	 */
	public static void refreshCallReceiverEnabling(Context context, String packageRemoved) {
		// Only this package's own entry is ever rewritten; the other entries are only read.
		String currentPackage = context.getPackageName();
		CFFunctions.logD(CFConstants.TAG, "PackageHelper.disablePostCallManagerIfitsNotTheNewest -> Package: " + currentPackage);
		
		// Read shared preferences
		SharedPreferences prefs = context.getSharedPreferences(CFConstants.CALL_FLAKES_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		String newestPackage = null;
		long maxDate = 0;
		
		// Find the newest package with an accepted EULA, ignoring the removed one
		for (String thisPackage : prefs.getString(CFConstants.PREF_KEY_INSTALLED_PACKAGES, "").split(" ")) {
			if (thisPackage.length() != 0) {
				String fullPackageInfo = prefs.getString(thisPackage, "");
				StringTokenizer tok = new StringTokenizer(fullPackageInfo);
				
				// An entry that is missing or has fewer than two tokens throws
				// NoSuchElementException here, and a date that is not a number throws
				// NumberFormatException.
				Long thisPackageDate = Long.parseLong(tok.nextToken());
				Boolean thisPackageEulaEnabled = Boolean.parseBoolean(tok.nextToken());
				
				// The removed package is passed over so that a package still present can take over
				// the receiver.
				if (!thisPackage.equals(packageRemoved) && thisPackageEulaEnabled) {
					// On equal dates the package listed first is kept, because only a strictly
					// later date replaces it.
					if (newestPackage == null || maxDate < thisPackageDate) {
						newestPackage = thisPackage;
						maxDate = thisPackageDate;
					}
				}
			}
		}
		
		// If at least one package exists
		if (newestPackage != null) {
			CFFunctions.logD(CFConstants.TAG, "PackageHelper.disablePostCallManagerIfitsNotTheNewest -> of the " + currentPackage + " package: newest EULA accepted package is " + newestPackage);
			
			// For example, dates A=100 and B=200 with both EULAs accepted give B only, and A's
			// flag is stored as false.
			boolean shouldEnableCallReceiver = currentPackage.equals(newestPackage);
			
			// Get package info
			String fullPackageInfo = prefs.getString(currentPackage, "");
			if (fullPackageInfo.length() != 0) {
				StringTokenizer tok = new StringTokenizer(fullPackageInfo);
				String installationDate = tok.nextToken();
				String eulaAccepted = tok.nextToken();
				// Here the entry must have all three tokens; a two-token entry throws.
				boolean receiverEnabled = Boolean.parseBoolean(tok.nextToken());
				
				// If the stored receiver state differs from the wanted one...
				if (shouldEnableCallReceiver != receiverEnabled) {
					// Edit shared preferences
					SharedPreferences.Editor editor = prefs.edit();
					// Keeps the first two tokens as stored and replaces only the third, so the
					// "date eula receiver" order must not change.
					editor.putString(currentPackage, (installationDate + " " + eulaAccepted + " " + shouldEnableCallReceiver));
					editor.commit();
				}
			}
		}
	}
	
	/**
	 * Returns a package with the given package name.
	 * 
	 * @param context The current context.
	 * @param packageName The package name.
	 * @return The package info.
	 */
	public static PackageInfoCF getPackageInfo(Context context, String packageName) {
		SharedPreferences prefs = context.getSharedPreferences(CFConstants.CALL_FLAKES_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		String fullPackageInfo = prefs.getString(packageName, "");
		return new PackageInfoCF(fullPackageInfo);
	}
	
	/**
	 * Returns the installation time of an installed package.
	 * 
	 * @param packageManager The package manager.
	 * @param packageName The package name.
	 * @return The installation time.
	 */
	public static long getInstallTime(PackageManager packageManager, String packageName) {
		// Both sources give 0 on failure: the package manager's install time comes first, the
		// APK's time is the fallback; when both fail the result is 0.
		return firstNonZero(installTimeFromPackageManager(packageManager, packageName), apkUpdateTime(packageManager, packageName));
	}
	
	private static long apkUpdateTime(PackageManager packageManager, String packageName) {
		long time = 0;
		
		try {
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
			File apkFile = new File(appInfo.sourceDir);
			if (apkFile.exists()) {
				time = apkFile.lastModified();
			}
		}
		catch (Exception e) {
			// Ignore
		}
		
		return time;
	}
	
	private static long installTimeFromPackageManager(PackageManager packageManager, String packageName) {
		long time = 0;
		
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			// Looked up by reflection, so a missing field only ends up in the catch and leaves 0.
			Field field = PackageInfo.class.getField("firstInstallTime");
			time = field.getLong(packageInfo);
		}
		catch (Exception e) {
			// Ignore
		} 
		
		return time;
	}
	
	private static long firstNonZero(long... dates) {
		try {
			for (long date : dates) {
				if (date > 0) {
					return date;
				}
			}
		} catch (Exception e) {
			// Ignore
		}
		
		return 0;
	}
	
	/**
	 * Logs the database to LogCat.
	 * 
	 * @param context The context.
	 * @param prefs The preferences.
	 */
	public static void listDatabase(Context context, SharedPreferences prefs) {
		if (CFConstants.LOGGING_ENABLED) {
			CFFunctions.logD(CFConstants.TAG, "~~~~~~~~~~ START " + context.getPackageName() + " ~~~~~~~~");
			for (String thisPackage : prefs.getString(CFConstants.PREF_KEY_INSTALLED_PACKAGES, "").split(" ")) {
				if (thisPackage.length() != 0) {
					String fullPackageInfo = prefs.getString(thisPackage, "");
					CFFunctions.logD(CFConstants.TAG, "~~~~ " + thisPackage + " " + fullPackageInfo);
				}
			}
			CFFunctions.logD(CFConstants.TAG, "~~~~~~~~~~ END " + context.getPackageName() + " ~~~~~~~~");
		}
	}
}
