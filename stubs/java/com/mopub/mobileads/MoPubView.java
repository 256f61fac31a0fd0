package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Plain stand-in for the ad network's banner view (outside code, not served). There is no ad
 * network: a load is answered later on the main thread, with a plain banner when the view has a
 * key and a failure when it has none. A click on the banner is reported to the listener.
 */
public class MoPubView extends FrameLayout {
	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	protected String adUnitId;
	private BannerAdListener listener;

	public MoPubView(Context context) {
		super(context);
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (TextUtils.isEmpty(adUnitId)) {
					listener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
					return;
				}
				removeAllViews();
				TextView ad = new TextView(getContext());
				ad.setText("Ad");
				ad.setGravity(Gravity.CENTER);
				ad.setTextColor(Color.WHITE);
				ad.setBackgroundColor(Color.rgb(0, 90, 160));
				ad.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onBannerClicked(MoPubView.this);
					}
				});
				addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				listener.onBannerLoaded(MoPubView.this);
			}
		});
	}
}
