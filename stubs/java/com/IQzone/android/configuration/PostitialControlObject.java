package com.IQzone.android.configuration;

import unnamed.AdSlot;
import unnamed.ResultCallback;
import unnamed.SettingsSource;

/**
 * Small replacement for the ad framework's configuration interface (outside code, not served): what
 * a loaded module gets from the host that loads it.
 */
public interface PostitialControlObject {
	ResultCallback getAppDoneCallback();

	SettingsSource getAssetsLocationProvider();

	SettingsSource getMagicStringProvider();

	Class getOverlayBackingClass();

	AdSlot getOverlayClosingController();
}
