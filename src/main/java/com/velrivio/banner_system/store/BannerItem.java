package com.velrivio.banner_system.store;

import org.json.JSONObject;

/**
 * One banner of a banner list: its image, its size class ("small" for in-game banners), the link it
 * opens, and the page it fills (0 for none) in an orientation (1 portrait, 2 landscape).
 */
public class BannerItem {
	public final String id;
	public final String size;
	public final String image;
	public final String link;
	public final int page;
	public final int orientation;

	public BannerItem(JSONObject json) {
		// Missing string fields become empty strings, never null.
		id = json.optString("id");
		size = json.optString("size");
		image = json.optString("image");
		link = json.optString("link");
		// A missing page gives 0, so the banner fills no page.
		page = json.optInt("page");
		// Defaults to 1, which is Configuration.ORIENTATION_PORTRAIT, the value getBannerPage
		// compares against.
		orientation = json.optInt("orientation", 1);
	}
}
