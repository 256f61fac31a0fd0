package com.velrivio.banner_system;

import com.velrivio.banner_system.store.BannerStore;

/**
 * Settings shared by the banner system's pages and ad views.
 */
public class BannerConfiguration {
	/**
	 * The page layouts read bannerStore only in their constructors, so set it before any page is
	 * built.
	 */
	public static boolean DEBUG = true;
	/** Set by StartBannerSystem; null when the app ships no banner list. */
	public static BannerStore bannerStore = null;
	/** Null: the in-game banner takes its key from the app's meta-data. */
	public static String MASSIVEIMPACT_API_KEY = null;
	/** Seconds between two refreshes of the in-game banner. */
	public static int MASSIVEIMPACT_REFRESH_TIME = 30;
}
