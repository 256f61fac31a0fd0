/*
 * Builds the cross-selling page as a frame with a full-size image layer and a 48 dp close button
 * over it. Callers take the frame from getView and the button from getCloseBotton and wire up
 * closing themselves.
 */
package com.velrivio.banner_system;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrivio.banner_system.store.BannerPage;

import java.io.IOException;
import java.io.InputStream;

/**
 * The cross-selling page: banner page 2 of the banner store, or a plain page when there is none,
 * with a close button in its top right corner.
 */
public class CrossSellingPageLayout {
	private final FrameLayout view;
	private final ImageView close;

	public CrossSellingPageLayout(Activity activity) {
		view = new FrameLayout(activity);
		view.setBackgroundColor(Color.rgb(70, 20, 60));
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The page is looked up for the activity's orientation at build time, so a landscape
		// activity gets the landscape page; without a store no lookup is made.
		BannerPage page = BannerConfiguration.bannerStore == null ? null
				: BannerConfiguration.bannerStore.getBannerPage(2, activity.getResources().getConfiguration().orientation);
		// Without a page the image stays empty and the purple background shows.
		if (page != null) image.setImageBitmap(page.image);
		view.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		close = new ImageView(activity);
		try {
			InputStream in = activity.getAssets().open("banners/close.png");
			close.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			// A missing close asset leaves a red square that can still be tapped.
			close.setBackgroundColor(Color.RED);
		}
		// 48 dp in pixels, truncated: density 2.0 gives 96, and 1.5 gives 72.
		int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
		view.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
	}

	public View getView() {
		return view;
	}

	public ImageView getCloseBotton() {
		return close;
	}
}
