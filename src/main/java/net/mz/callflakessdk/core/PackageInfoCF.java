package net.mz.callflakessdk.core;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Represents a package.
 */
public class PackageInfoCF {
	
	/**
	 * The name of this package.
	 */
	public String packageName;
	
	/**
	 * The install date of this package.
	 */
	public String installationDate;
	
	/**
	 * Whether the EULA has been accepted for this package.
	 */
	public String isEulaEnabled;
	
	/**
	 * Whether the call receiver is enabled for this package.
	 */
	public String isReceiverEnabled;
	
	/**
	 * Creates a package info.
	 */
	public PackageInfoCF() {
	}
	
	/**
	 * Parses a package info from a full string; missing values get defaults.
	 * 
	 * @param fullPackageInfo The full package info string.
	 */
	public PackageInfoCF(String fullPackageInfo) {
		// A missing key comes back as "", which yields no tokens, so all three fields get their
		// defaults.
		StringTokenizer tok = new StringTokenizer(fullPackageInfo);
		try {
			installationDate = tok.nextToken();
			isEulaEnabled = tok.nextToken();
			isReceiverEnabled = tok.nextToken();
		}
		catch (NoSuchElementException e) {
			// Tokens read before the failure are kept; for example "123 true" keeps both and sets
			// only isReceiverEnabled to "false".
			if (installationDate == null) installationDate = "" + 0;
			if (isEulaEnabled == null) isEulaEnabled = "" + false;
			if (isReceiverEnabled == null) isReceiverEnabled = "" + false;
		}
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	/**
	 * Returns a string representing the package info.
	 */
	@Override
	public String toString() {
		// packageName is never set by either constructor, so this prints "null" unless a caller
		// assigns it.
		return packageName + " " + toStringNoPackageName();
	}
	
	/**
	 * Returns a string representing the package info, excluding its package name.
	 * 
	 * @return The string.
	 */
	public String toStringNoPackageName() {
		return installationDate + " " + isEulaEnabled + " " + isReceiverEnabled;
	}
}
