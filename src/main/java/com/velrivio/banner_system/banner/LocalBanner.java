package com.velrivio.banner_system.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.velrivio.banner_system.store.BannerItem;
import com.velrivio.banner_system.store.BannerPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The banner list shipped with the app: assets/banners/Banners.json and its images.
 */
public class LocalBanner {
	private static final String TAG = "BannerSystem";
	protected final Context context;
	/**
	 * Every image handed out in a page, so that recycleBanners can free them all at once.
	 */
	private final List<Bitmap> shown = new ArrayList<Bitmap>();

	public LocalBanner(Context context) {
		this.context = context;
	}

	/** The banner list as JSON, or null when there is none. */
	protected String readList() {
		try {
			return new String(read(context.getAssets().open("banners/Banners.json")), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** The image a banner names, or null when it can't be had. */
	protected Bitmap readImage(String image) {
		try {
			byte[] bytes = read(context.getAssets().open("banners/" + image));
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IOException e) {
			return null;
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads the whole stream into memory and closes it.
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	/**
	 * Expects {"banners": [...]}; a missing "banners" field, or one that is not an array, throws
	 * JSONException.
	 */
	static List<BannerItem> parse(String list) throws JSONException {
		JSONArray banners = new JSONObject(list).getJSONArray("banners");
		List<BannerItem> items = new ArrayList<BannerItem>();
		for (int i = 0; i < banners.length(); i++) items.add(new BannerItem(banners.getJSONObject(i)));
		return items;
	}

	/** Every banner of the list, or null when there is no list. */
	public List<BannerItem> getAllBanners() {
		String list = readList();
		if (list == null) return null;
		try {
			return parse(list);
		} catch (JSONException e) {
			Log.e(TAG, "getAllBanners - JSONException: " + e.getMessage());
			return null;
		}
	}

	/** The banners of one size class, or null when there is no list. */
	public List<BannerItem> getBanners(String size) {
		List<BannerItem> all = getAllBanners();
		if (all == null) return null;
		List<BannerItem> banners = new ArrayList<BannerItem>();
		// Size classes must match exactly, case included; an empty result means the list has no
		// banner of that size.
		for (BannerItem item : all) if (item.size.equals(size)) banners.add(item);
		return banners;
	}

	/** The page with its image for a page id and orientation, or null when the list has none. */
	public BannerPage getBannerPage(int pageID, int orientation) {
		List<BannerItem> all = getAllBanners();
		if (all == null) return null;
		for (BannerItem item : all) {
			if (item.page == pageID && item.orientation == orientation) {
				Bitmap image = readImage(item.image);
				// A banner whose image can't be read is skipped, and a later banner for the same
				// page and orientation may be used.
				if (image == null) continue;
				// Each call decodes a fresh image and keeps it until recycleBanners frees it.
				shown.add(image);
				return new BannerPage(item, image);
			}
		}
		return null;
	}

	/** Frees the images of the pages handed out so far. */
	public void recycleBanners() {
		// Pages handed out before this call now hold recycled bitmaps and must not be drawn again.
		for (Bitmap bitmap : shown) bitmap.recycle();
		shown.clear();
	}
}
