/*
 * Holds the SDK's fixed strings, numbers and preference keys in one class that cannot be
 * instantiated. PackageHelper and PackageInfoCF read their preferences file name, key list and
 * logging switch from here, so renaming a value here changes where their stored data is looked up.
 */
package net.mz.callflakessdk.core;

/**
 * This class (and file) is responsible for maintaining static items like constants.
 */
final class CFConstants {

	/**
	 * Throwing here, not just hiding the constructor, also stops instances made through
	 * reflection.
	 */
	private CFConstants() {
		throw new UnsupportedOperationException("This class is non-instantiable");
	}

	// User agent
	public static final String USER_AGENT = "Mozilla/6.0 (Windows NT 6.2; WOW64; rv:16.0.1) Gecko/20121011 Firefox/16.0.1";
	
	// Shared preference keys
	public static final String PREFS_NAME_CALLFLAKES_SDK = "CallFlakesSDK";
	public static final String PREF_KEY_MASSIVE_IMPACT_KEY = "MI_KEY";
	
	// Logging
	public static final String TAG = "CallFlakesSDK";
	/**
	 * Unlike the other fields this one is not final, so it can be switched at run time;
	 * PackageHelper.listDatabase checks it before writing anything to the log.
	 */
	public static boolean LOGGING_ENABLED = true;
	
	// Receivers
	public static final String PHONE_STATE_RECEIVER_NAME = "net.mz.callflakessdk.core.ReceiverCall";
	public static final String PHONE_STATE_RECEIVER_NAME_EXTRA = "net.mz.callflakes.receivers.ReceiverCall";
	public static final String PHONE_CALL_FINISH_RECEIVER_NAME = "net.mz.callflakessdk.ActivityCallTerminate.FinishReceiver";
	
	// Screen dimensions adaptation
	public static final float DENSITY_SCALE_SHIFT = 0.5f;
	
	// Wake locks
	public static final String WAKELOCK_NAME_UNLOCK_SCREEN = "CallFlakesSDKScreenUnlock";
	
	// Post call screen
	public static final long MSECS_BEFORE_CALL_TERMINATE_AUTOHIDE = 20 * 1000;
	
	// Auto complete
	public static final long MSECS_BETWEEN_AUTOCOMPLETE_REQUESTS = 1000;
	
	// Call actions
	public static final int CALL_ACTION_CALL = 1;
	
	// Intents
	public static final int INTENT_ACTION_CALL_FINISHED = 1;
	public static final int REQUEST_CODE_PICK_CONTACT = 29272;
	public static final String INTENT_ACTION_SHARE = "SHARE";
	public static final String INTENT_KEY_CALL_FINISHED = "CALL_FINISHED";
	public static final String INTENT_KEY_CALLFLAKES_SDK = "CALLFLAKES_SDK";
	
	// Intent filters
	public static final String INTENT_ACTION_EULA_RECEIVER = "net.mz.callflakessdk.EULA_RECEIVER";
	public static final String INTENT_ACTION_EULA_RESPONSE_RECEIVER = "net.mz.callflakessdk.EULA_RESPONSE_RECEIVER";
	
	// Intent extras
	public static final String INTENT_KEY_PHONE_NUMBER = "PHONE_NUMBER";
	public static final String INTENT_KEY_DESTINATION_PACKAGE = "DESTINATION_PACKAGE";
	
	// EULA communication
	public static final String INTENT_FILTER_EULA_RESPONSE_RECEIVER = "net.mz.callflakessdk.EULA_RESPONSE_RECEIVER";
	public static final String INTENT_KEY_PACKAGE_INFO = "PACKAGE_INFO";
	public static final String INTENT_KEY_NEW_PACKAGE_INFO = "NEW_PACKAGE_INFO";
	
	// Autohide
	public static final int POST_CALL_SCREEN_APPEARANCES_COUNT_DEFAULT = 0;
	
	// Other
	public static final String INTENT_KEY_APPS_INSTALLED = "APPS_INSTALLED";
	public static final String PREF_KEY_DEVICE_ID = "DEVICE_ID";

	/**
	 * The private preferences file that PackageHelper reads and writes; it is a different file
	 * from PREFS_NAME_CALLFLAKES_SDK above.
	 */
	public static final String CALL_FLAKES_SHARED_PREFERENCES = "CallFlakesSharedPreferences";
	public static final String PREF_KEY_APP_LAUNCHED = "appLaunched";
	public static final String PREF_KEY_APP_VERSION = "appVersion";
	public static final String PREF_KEY_USER_ACCEPT_SHOWN = "USER_ACCEPT_SHOWN";
	
	public static final String PREF_KEY_ENABLE_POST_CALL_SCREEN = "ENABLE_POST_CALL_SCREEN";
	public static final String PREF_KEY_APP_NAME = "APP_NAME";
	public static final String PREF_KEY_APP_URL = "APP_URL";
	public static final String PREF_KEY_APP_SHARE_INTENT = "APP_SHARE_INTENT";
	public static final String PREF_KEY_APP_SHARE_INTENT_FLAGS = "APP_SHARE_INTENT_FLAGS";
	/**
	 * The stored value is a space-separated list of package names, and empty entries from the
	 * split are skipped. Each name is also a key in the same file whose value is "installDate
	 * eulaAccepted receiverEnabled". For example, "a.b c.d" leads to two lookups, each parsed by
	 * PackageInfoCF or by PackageHelper.refreshCallReceiverEnabling.
	 */
	public static final String PREF_KEY_INSTALLED_PACKAGES = "INSTALLED_PACKAGES";
	/**
	 * The base ends with "&", so query parameters can be appended without adding a separator.
	 */
	public static final String URL_AUTO_COMPLETE = "http://www.google.com/complete/search?hl=en&client=android&";
	public static final String URL_ESCAPE_MOBILE = "http://www.sdkvendor.example";
}
