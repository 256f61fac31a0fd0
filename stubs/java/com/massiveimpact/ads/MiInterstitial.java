package com.massiveimpact.ads;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.MiAdUrlGenerator;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * Plain stand-in for the ad SDK's interstitial (outside code, not served). Made from an activity,
 * its key is the manifest's application key.
 */
public class MiInterstitial extends MoPubInterstitial {
	private boolean postitial;
	private int width, height;

	public MiInterstitial(Activity activity) {
		super(activity, MiAdUrlGenerator.getMetadataApplicationId(activity));
	}

	public MiInterstitial(Context context, String key) {
		super(context, key);
	}

	public void setPostitial(boolean postitial) {
		this.postitial = postitial;
	}

	public void setKey(String key) {
		adUnitId = key;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
