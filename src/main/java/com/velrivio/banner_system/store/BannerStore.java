/*
 * Serves banner pages and banner lists, taking remote banners first and falling back to local ones
 * whenever the remote source returns null. getInstance keeps one instance per Context. It returns
 * null when no local banner list exists, and on every call it has the remote source process its
 * list. Each getBannerPage call also starts a background GET to a page-specific URL, chosen by
 * page id and orientation, with package name, device id and page id appended.
 */
package com.velrivio.banner_system.store;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.velrivio.banner_system.banner.LocalBanner;
import com.velrivio.banner_system.banner.RemoteBanner;
import com.velrivio.banner_system.util.MiscUtil;
import com.velrivio.dev.AppInfo;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BannerStore {

	private static final boolean useRemote = true;
	
	private static final String PAGE1_PORT_URL = "http://m.adtrack.example/TW_WAP/ldp/LDP.html?id=26336";
	private static final String PAGE2_PORT_URL = "http://m.adtrack.example/TW_WAP/ldp/LDP.html?id=25811";
	private static final String PAGE7_PORT_URL = "http://m.adtrack.example/TW_WAP/ldp/LDP.html?id=25811";
	private static final String PAGE8_PORT_URL = "http://www.adpartner.example/TW_WAP/ldp/LDP.html?id=25813";
	private static final String PAGE1_LAND_URL = "http://m.adtrack.example/TW_WAP/ldp/LDP.html?id=26336";
	private static final String PAGE2_LAND_URL = "http://m.adtrack.example/TW_WAP/ldp/LDP.html?id=26773";
	private static final String PAGE7_LAND_URL = "http://m.adtrack.example/TW_WAP/ldp/LDP.html?id=26773";
	private static final String PAGE8_LAND_URL = "http://www.adpartner.example/TW_WAP/ldp/LDP.html?id=25813";
	
	private static final String TAG = "BannerSystem";
	private static BannerStore instance;
	/**
	 * This field is static, and the constructor's this.context assignment writes it. getInstance
	 * uses it to decide whether to rebuild.
	 */
	private static Context context;
	
	private LocalBanner localBanner;
	private RemoteBanner remoteBanner;
	
	private AsyncTask<String, Void, Void> sendDataTask;
	
	private BannerStore(Context context) {
		this.context = context;
		this.localBanner = new LocalBanner(context);
		this.remoteBanner = new RemoteBanner(context);
	}
	
	/**
	 * Contexts are compared by reference. Calling with A creates an instance, a second call with A
	 * reuses it, and a call with B replaces it.
	 */
	public static BannerStore getInstance(Context context) {
		if (!MiscUtil.isLocalBannerListExist(context)) {
			return null;
		}
		
		if (context != BannerStore.context) {
			BannerStore.instance = new BannerStore(context);
		}
		
		BannerStore.instance.processBannerList();
		
		return BannerStore.instance;
	}
	
	public BannerPage getBannerPage(int pageID, int orientation) {
		BannerPage bPage = remoteBanner.getBannerPage(pageID, orientation);
		// The report is sent before the fallback, so it goes out whether the page comes from
		// remote or local.
		sendDataToServer(pageID, orientation);
		
		if (bPage == null) {
			bPage = localBanner.getBannerPage(pageID, orientation);
		}
		
		return bPage;
	}
	
	public void recycleBanners() {
		remoteBanner.recycleBanners();
		localBanner.recycleBanners();
	}
	
	public List<BannerItem> getAllBanners() {
		List<BannerItem> returnBannerList = remoteBanner.getAllBanners();
		if (returnBannerList == null) {
			returnBannerList = localBanner.getAllBanners();
		}
		
		return returnBannerList;
	}
	
	public List<BannerItem> getBanners(String size) {
		List<BannerItem> returnBannerList = remoteBanner.getBanners(size);
		if (returnBannerList == null) {
			returnBannerList = localBanner.getBanners(size);
		}
		
		return returnBannerList;
	}
	
	/**
	 * Equivalent to getBanners("small").
	 */
	public List<BannerItem> getInGameBanners() {
		List<BannerItem> returnBannerList = remoteBanner.getBanners("small");
		if (returnBannerList == null) {
			returnBannerList = localBanner.getBanners("small");
		}
		
		return returnBannerList;
	}
	
	private void processBannerList() {
		remoteBanner.processBannerList();
	}
	
	/**
	 * Only page ids 1, 2, 7 and 8 have URLs. For any other id, such as 3, url stays empty and
	 * nothing is sent.
	 */
	private void sendDataToServer(int pageID, int orientation) {
		String url = "";
		
		// anything but portrait uses the landscape pages
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			switch (pageID) {
			case 1:
				url = PAGE1_PORT_URL;
				break;
			case 2:
				url = PAGE2_PORT_URL;
				break;
			case 7:
				url = PAGE7_PORT_URL;
				break;
			case 8:
				url = PAGE8_PORT_URL;
				break;
			}
		} else {
			switch (pageID) {
			case 1:
				url = PAGE1_LAND_URL;
				break;
			case 2:
				url = PAGE2_LAND_URL;
				break;
			case 7:
				url = PAGE7_LAND_URL;
				break;
			case 8:
				url = PAGE8_LAND_URL;
				break;
			}
		}
		
		if (!TextUtils.isEmpty(url)) {
			// send data to our server
			url += "&packageName=" + AppInfo.PACKAGE_NAME + "&deviceId=" + AppInfo.DEVICE_UDID + "&pageId=" + pageID;
			// A fresh task is made on each call because an AsyncTask instance can execute only
			// once. The field keeps only the latest one.
			sendDataTask = new SendDataTask();
			sendDataTask.execute(url);
		}
	}
	
	private class SendDataTask extends AsyncTask<String, Void, Void> {
		
		@Override
		protected Void doInBackground(String... params) {
			// URLs are fetched one after another. accessNetwork catches its own exceptions, so one
			// failure does not stop the rest.
			for (String url : params) {
				accessNetwork(url);
			}
			
			return null;
		}
		
		private void accessNetwork(String url) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				
				// java.net.URI throws on a raw space, so spaces are encoded first. Any other
				// illegal character still throws and is only logged.
				request.setURI(new URI(url.replace(" ", "%20")));
				
				HttpResponse response = client.execute(request);
				
				Log.d(BannerStore.TAG, "accessNetwork - status code: " + response.getStatusLine().getStatusCode() + ", url: " + url);
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				Log.e(BannerStore.TAG, "accessNetwork - Exception: " + e.getMessage());
			}
		}
		
	}
	
}
