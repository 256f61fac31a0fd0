package com.velrivio.banner_system;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrivio.banner_system.store.BannerPage;

/**
 * The landing page: banner page 1 of the banner store, or a plain page when there is none.
 */
public class LandingPageLayout extends FrameLayout {
	private final ImageView image;

	public LandingPageLayout(Activity activity) {
		super(activity);
		setBackgroundColor(Color.rgb(20, 30, 70));
		image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// With no store, or no page 1 for the current orientation, only the background colour
		// shows.
		BannerPage page = BannerConfiguration.bannerStore == null ? null
				: BannerConfiguration.bannerStore.getBannerPage(1, activity.getResources().getConfiguration().orientation);
		if (page != null) image.setImageBitmap(page.image);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Lets go of the page's image before the banners are recycled. */
	public void release() {
		// Drawing a recycled bitmap throws, so call this before LocalBanner.recycleBanners frees
		// the image.
		image.setImageDrawable(null);
	}
}
