/*
 * Wraps an interstitial ad whose load starts in the constructor and whose outcome is passed on to
 * an optional MiInterstitialAdListener. Both a successful load and a failure reach the same
 * onComplete callback, so it marks the end of loading rather than an available ad. showBanner
 * shows the ad only when it is ready. Clicks go to sendReq, which builds a tracker URL from its
 * arguments, the device id and the app version, and sends a GET on a background thread when a
 * connection is present.
 */
package com.velrivio.banner_system;

import android.app.Activity;
import android.util.Log;

import com.velrivio.dev.AppInfo;
import com.massiveimpact.ads.MiInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MiInterstitialAdView extends MiInterstitial {
	private Activity activity;
	public interface MiInterstitialAdListener {
		public void onComplete(MoPubInterstitial viewAd);
	}
	/**
	 * Set through setAdListener; while it is null, load results are only logged.
	 */
	private MiInterstitialAdListener mAdListen = null;			// banner ad listen
	
	public MiInterstitialAdView(Activity activity) {
		super(activity);
		this.activity = activity;
		
		Log.d("VelrivioBanner","MiInterstitialAd start load");
		// Loading starts before any listener can be attached, so a result that arrives while
		// mAdListen is still null is only logged.
		load();
		
		// Set the listener to use the callbacks below.
		setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

			@Override
			public void onInterstitialClicked(MoPubInterstitial interstitial) {
				// report the click to the tracker
				sendReq("0","0",3,AppInfo.appPageID);
			}

			@Override
			public void onInterstitialDismissed(MoPubInterstitial interstitial) {
				Log.d("VelrivioBanner","MiInterstitialAd onInterstitialDismissed");
			}

			@Override
			public void onInterstitialFailed(MoPubInterstitial interstitial,
					MoPubErrorCode errorCode) {
				Log.d("VelrivioBanner","MiInterstitialAd onInterstitialFailed");
				// Failure also calls onComplete, so callers must use showBanner's return value or
				// isReady to learn whether an ad exists.
				if(mAdListen != null)
					mAdListen.onComplete(interstitial);
			}

			@Override
			public void onInterstitialLoaded(MoPubInterstitial interstitial) {
				Log.d("VelrivioBanner","MiInterstitialAd onInterstitialLoaded");
				if(mAdListen != null)
					mAdListen.onComplete(interstitial);
				
			}

			@Override
			public void onInterstitialShown(MoPubInterstitial interstitial) {
				Log.d("VelrivioBanner","MiInterstitialAd onInterstitialShown");
			}
			
			
		});
	}
	
	public void setAdListener(MiInterstitialAdListener adListener) {
		mAdListen = adListener;
	}

	/** show the banner ad if it is ready
	 * @return  whether the banner was shown
	 */
	public boolean showBanner()
	{
		Log.d("VelrivioBanner", "MiInterstitialAd showBanner");
		
		// When the ad is not ready, nothing is shown and nothing is reloaded here.
		if(isReady())
		{
			show();
			
			return true;
		}
		else
			return false;
	}
	/**
	 * Does nothing without a connection; the request runs on its own thread because Android
	 * forbids network calls on the main thread.
	 */
	public void sendReq(final String AppKey, final String RequestId,final int Impression,final int PageID){
		if (BannerDirectUrl.connectionPresent(activity)){
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection urlConnection = null;
					String urlLink = "";
					
					try{
						// Path segments follow the argument order, then device id and app version;
						// a click from the constructor gives .../0/0/3/<pageID>/<udid>/<version>.
						urlLink = "http://t.bannertracker.example:8080/bannerLog/"+AppKey+"/"+RequestId+"/"+Impression+"/"+PageID+"/"+AppInfo.DEVICE_UDID+"/"+AppInfo.APP_VERSION;

						URL url = new URL(urlLink);
						urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setConnectTimeout(5000);
						urlConnection.connect();
						// Reading the response code sends the request and waits for the reply; the
						// body is never read, and the 5000 ms timeout covers only connecting.
						urlConnection.getResponseCode(); 
						
						if(BannerConfiguration.DEBUG)
							Log.d("VelrivioBanner","MI Tracker"+urlLink);
					}catch(MalformedURLException e){
						e.printStackTrace();
					}catch(IOException e){
						e.printStackTrace();
					}finally{
						// Runs on success or error to release the connection; failures are only
						// printed and never retried.
						if(urlConnection != null){
							try{
								urlConnection.disconnect();
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				}
			});
			t.start();
		}
	}
	
}
