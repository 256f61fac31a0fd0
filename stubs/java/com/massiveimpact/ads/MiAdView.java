package com.massiveimpact.ads;

import android.content.Context;

import com.mopub.mobileads.MiAdUrlGenerator;
import com.mopub.mobileads.MoPubView;

/**
 * Plain stand-in for the ad SDK's banner (outside code, not served). Its key defaults to the
 * manifest's application key.
 */
public class MiAdView extends MoPubView {
	private boolean autorefresh = true;

	public MiAdView(Context context) {
		super(context);
		adUnitId = MiAdUrlGenerator.getMetadataApplicationId(context);
	}

	public void setKey(String key) {
		adUnitId = key;
	}

	public void setAutorefreshEnabled(boolean enabled) {
		autorefresh = enabled;
	}

	public void setSize(int width, int height) {
		setMinimumWidth(width);
		setMinimumHeight(height);
	}
}
