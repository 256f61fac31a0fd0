package com.mopub.mobileads;

/**
 * Plain stand-in for the ad network's error codes (outside code, not served).
 */
public enum MoPubErrorCode {
	/**
	 * The ad network's enum has many more codes.
	 */
	MISSING_AD_UNIT_ID
}
