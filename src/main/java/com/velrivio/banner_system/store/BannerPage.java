package com.velrivio.banner_system.store;

import android.graphics.Bitmap;

/**
 * A banner page ready to show: the banner and its image.
 */
public class BannerPage {
	public final BannerItem item;
	public final Bitmap image;

	/**
	 * When LocalBanner makes the page, its recycleBanners frees this image.
	 */
	public BannerPage(BannerItem item, Bitmap image) {
		this.item = item;
		this.image = image;
	}
}
