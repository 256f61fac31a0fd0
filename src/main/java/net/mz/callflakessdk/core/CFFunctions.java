package net.mz.callflakessdk.core;

import android.util.Log;

/**
 * Helper functions shared by the SDK's classes.
 */
final class CFFunctions {

	private CFFunctions() {
	}

	/**
	 * Logs a debug message while logging is enabled.
	 */
	static void logD(String tag, String msg) {
		// The caller still builds the message string even when logging is off.
		if (CFConstants.LOGGING_ENABLED) {
			Log.d(tag, msg);
		}
	}
}
