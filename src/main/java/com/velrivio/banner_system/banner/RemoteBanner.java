package com.velrivio.banner_system.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.velrivio.banner_system.store.BannerItem;
import com.velrivio.banner_system.util.MiscUtil;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The banner list from the banner server. The last good list is kept in one of the two
 * preference slots and its images in the hidden banner folder; a list is taken only once it and
 * all its images have arrived, so a server that can't be reached leaves the last good one in place.
 */
public class RemoteBanner extends LocalBanner {
	private static final String TAG = "BannerSystem";
	static final String LIST_URL = "http://m.adtrack.example/TW_WAP/banner/Banners.json?packageName=";

	public RemoteBanner(Context context) {
		super(context);
	}

	@Override
	protected String readList() {
		int slot = MiscUtil.getLastSuccessBannerSlotFromPref(context);
		// A slot counts only once its status is 1. A negative slot, or any other status, means
		// there is no list yet.
		if (slot < 0 || MiscUtil.getParseStatusFromPref(context, slot) != 1) return null;
		String list = MiscUtil.getBannerListFromPref(context, slot);
		// An empty stored list is treated as no list.
		return list.length() == 0 ? null : list;
	}

	@Override
	protected Bitmap readImage(String image) {
		// Images are looked up by the local file name derived from the banner's URL.
		String name = MiscUtil.genTargetLocalFile(image).getName();
		return MiscUtil.isRemoteBannerInLocal(name) ? MiscUtil.getBitmapFromLocal(context, name) : null;
	}

	/** Fetches the server's list and its images in the background. */
	public void processBannerList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String list = new String(get(LIST_URL + MiscUtil.getPackageName(context)), "UTF-8");
					// Writes to the slot not in use, so the list being read stays whole while the
					// new one arrives. Last good slot 0 gives slot 1; slot 1, or no slot yet,
					// gives slot 0.
					int slot = MiscUtil.getLastSuccessBannerSlotFromPref(context) == 0 ? 1 : 0;
					MiscUtil.setBannerListToPref(context, slot, list);
					MiscUtil.makeHomeDir();
					for (BannerItem item : parse(list)) download(item.image);
					// This line runs only when every image has downloaded; any exception skips it,
					// so the new slot is never marked good.
					MiscUtil.setParseStatusToPref(context, slot);
				} catch (IOException e) {
					Log.e(TAG, "processBannerList - IOException: " + e.getMessage());
				} catch (JSONException e) {
					Log.e(TAG, "processBannerList - JSONException: " + e.getMessage());
				}
			}
		}).start();
	}

	private static void download(String url) throws IOException {
		// An image that is already on disk is not fetched again.
		if (MiscUtil.isLocalFileExist(url)) return;
		// The image is written to a temporary file first, so a partial or non-image download never
		// takes the final name.
		File temp = MiscUtil.genTargetLocalTempFile(url);
		FileOutputStream out = new FileOutputStream(temp);
		out.write(get(url));
		out.close();
		if (!MiscUtil.isValidBitmap(temp)) {
			temp.delete();
			throw new IOException("not an image: " + url);
		}
		MiscUtil.normalizeFileName(temp.getName());
	}

	private static byte[] get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// 5 s to connect and 10 s per read; a stalled server ends in an IOException on the
		// background thread.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		try {
			// Any status other than 200 fails the fetch.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			return read(in);
		} finally {
			connection.disconnect();
		}
	}
}
