package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Plain stand-in for the ad network's interstitial (outside code, not served). There is no ad
 * network: a load is answered later on the main thread, loaded when there is a key and failed when
 * there is none; showView() gives a plain full-size ad whose click is reported to the listener.
 */
public class MoPubInterstitial {
	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	protected final Context context;
	protected String adUnitId;
	private InterstitialAdListener listener;
	private boolean ready;

	public MoPubInterstitial(Context context, String adUnitId) {
		this.context = context;
		this.adUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ready = !TextUtils.isEmpty(adUnitId);
				if (listener == null) return;
				if (ready) listener.onInterstitialLoaded(MoPubInterstitial.this);
				else listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public boolean show() {
		// Only reports the shown callback; the ad network's show() opens the ad's full-screen
		// activity.
		if (!ready) return false;
		ready = false;
		onCustomEventInterstitialShown();
		return true;
	}

	public View showView() {
		TextView ad = new TextView(context);
		ad.setText("Ad");
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.BLACK);
		ad.setBackgroundColor(Color.rgb(255, 200, 0));
		ad.setFocusable(true);
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onInterstitialClicked(MoPubInterstitial.this);
			}
		});
		return ad;
	}

	public void onCustomEventInterstitialShown() {
		if (listener != null) listener.onInterstitialShown(this);
	}
}
