package com.velrivio.banner_system.ingamebanner;

/**
 * Listener for clicks on an in-game banner.
 */
public interface OnBannerClickListener {
	/**
	 * The listener gets no details of which banner was clicked.
	 */
	void onBannerClick();
}
