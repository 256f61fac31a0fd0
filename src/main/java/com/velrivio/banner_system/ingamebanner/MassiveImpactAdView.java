/*
 * Shows a 320x50 ad banner that reloads on its own timer and reports each load, failure, click and
 * timer tick to a tracking server. The constructor sets the API key, turns off the view's built-in
 * refresh and calls setupContent, which creates a Handler and a SwitchContent timer and loads the
 * first ad. Each timer tick is posted through the handler, sends a tracking request and calls
 * reloadContent. The initFirst flag is shared by loadContent and reloadContent, so the immediate
 * first tick does not repeat a load that just happened. pause cancels the timer, and resume starts
 * a new one.
 */
package com.velrivio.banner_system.ingamebanner;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.velrivio.banner_system.BannerConfiguration;
import com.velrivio.banner_system.BannerDirectUrl;
import com.velrivio.dev.AppInfo;
import com.massiveimpact.ads.MassiveImpact;
import com.massiveimpact.ads.MiAdView;
import com.mopub.mobileads.MiAdUrlGenerator;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class MassiveImpactAdView extends MiAdView implements AdViewModule {
   
	private Handler handler = null;
	final String VelrivioNullAdId = "0";
	Context context;
	private OnBannerClickListener mOnBannerClickListener = null;
	private boolean initFirst = false;
	private SwitchContent reloadContent = null;
	
	public MassiveImpactAdView(Context context, String MIApiKey) {
		super(context);
		MassiveImpact.init(context);
		this.context = context;
		
		// With a null key, the key comes from MiAdUrlGenerator.getMetadataApplicationId and setKey
		// is not called; only a passed-in key is given to the view.
		if(MIApiKey == null)
			BannerConfiguration.MASSIVEIMPACT_API_KEY = MiAdUrlGenerator.getMetadataApplicationId(context);
		else {
			BannerConfiguration.MASSIVEIMPACT_API_KEY = MIApiKey;
			 setKey(BannerConfiguration.MASSIVEIMPACT_API_KEY);
		}
		
		// The SwitchContent timer drives reloads, so the view's own refresh stays off to avoid two
		// refresh sources.
		setAutorefreshEnabled(false);
		setSize(320, 50);
		
		setupContent();
        
        this.setBannerAdListener(new BannerAdListener() {
			
			@Override
			public void onBannerLoaded(MoPubView banner) {
				sendReq(BannerConfiguration.MASSIVEIMPACT_API_KEY, VelrivioNullAdId, 2, AppInfo.appPageID);
			}
			
			@Override
			public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
				sendReq(BannerConfiguration.MASSIVEIMPACT_API_KEY, VelrivioNullAdId, 0, AppInfo.appPageID);
			}
			
			@Override
			public void onBannerExpanded(MoPubView banner) {
				if(BannerConfiguration.DEBUG)
					Log.d("VelrivioBanner", "MassiveImpactAdView onBannerExpanded");
			}
			
			@Override
			public void onBannerCollapsed(MoPubView banner) {
				if(BannerConfiguration.DEBUG)
					Log.d("VelrivioBanner", "MassiveImpactAdView onBannerCollapsed");
			}
			
			@Override
			public void onBannerClicked(MoPubView banner) {
				sendReq(BannerConfiguration.MASSIVEIMPACT_API_KEY, VelrivioNullAdId, 3, AppInfo.appPageID);
				AppInfo.sendTrack(context, "AdEvent=ClickAD");
				if (mOnBannerClickListener != null) mOnBannerClickListener.onBannerClick();
			}
		});
		if(BannerConfiguration.DEBUG)
			Log.d("VelrivioBanner", "MassiveImpactAdView Initialize");
	}

    public MassiveImpactAdView(Context context) {
    	this(context, BannerConfiguration.MASSIVEIMPACT_API_KEY);
	}
    
    /**
     * Runs only when a connection is present, and does the request on a new thread so the caller
     * never blocks. Example: key "k", request "0", impression 2, page 5 gives the path
     * bannerLog/k/0/2/5/ followed by the device id and app version. Errors are printed and
     * swallowed, and the connection is disconnected in finally whether or not the request
     * succeeded.
     */
    public void sendReq(final String AppKey, final String RequestId, final int Impression, final int PageID) {
        
        if(BannerDirectUrl.connectionPresent(context)) {
			
			Thread t = new Thread(new Runnable() {

				public void run() {
					HttpURLConnection urlConnection = null;
					try {
						String urlLink = "http://t.adtrack.example:8080/bannerLog/" +
										 AppKey + "/" +
										 RequestId + "/" +
										 Impression + "/" +
										 PageID + "/" +
										 AppInfo.DEVICE_UDID + "/" +
										 AppInfo.APP_VERSION;
						URL url = new URL(urlLink);
						urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setConnectTimeout(5000);
						urlConnection.connect();
						// Reading the response code makes the request actually go out. The body is
						// ignored.
						urlConnection.getResponseCode();
						if(BannerConfiguration.DEBUG)
							Log.d("VelrivioBanner", "MI Tracker" + urlLink);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (urlConnection != null) {
							 try {
								 urlConnection.disconnect();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
					}
				}
			});
			t.start();
		}
	}
    
    public void setOnBannerClickListener(OnBannerClickListener listener) {
		mOnBannerClickListener = listener;
	}
    public void resume() {
		setupContent();
	}
	
	public void pause() {
        
        // Cancelling the timer stops further ticks and ends its thread; the field is cleared so the
        // next resume builds a new task and timer.
        if(reloadContent != null)
        	reloadContent.timer.cancel();
        reloadContent = null;
	}
	
	/**
	 * Loads only while initFirst is false. Setting it lets the first timer tick skip its load.
	 */
	public void loadContent() {
		
		if (!initFirst) {
			loadAd();
			initFirst = true;
		    Log.d("VelrivioBanner", "MassiveImpactAdView loadContent");
		}
	}
   
	public int getid() {
		return 0;
	}
    public void setupContent() {

		// Handler() binds to the looper of the calling thread, here the thread that built the
		// view, so ticks are replayed there.
		if(handler == null)
			handler = new Handler();

		// The task is null only before the first call or after pause, so calling resume twice does
		// not start a second timer. The refresh time is in seconds: 30 gives a 30000 ms period.
		if (reloadContent == null)
			reloadContent = new SwitchContent(context,
					BannerConfiguration.MASSIVEIMPACT_REFRESH_TIME * 1000);

		loadContent();
	}
    // The first timer tick only clears the flag set by loadContent, so the ad is not loaded twice.
    private void reloadContent() {	
		if (initFirst == true)
			initFirst = false;
		else {
			loadAd();
			Log.d("VelrivioBanner", "MassiveImpactAdView reloadContent");
		}
	}
    /**
     * Schedules itself in its constructor with zero delay, so the first tick comes at once. A
     * TimerTask can be scheduled only once, which is why pause drops it and a new one is built.
     */
    protected class SwitchContent extends TimerTask {
        Context context;
		Timer timer;
				
		public SwitchContent(Context context, int millseconds) {
			this.context = context;

			timer = new Timer();
			timer.schedule(SwitchContent.this, 0, millseconds);
		}
		@Override
		public void run() {
			// run executes on the Timer's own thread. Posting moves the tracking call and loadAd
			// onto the handler's thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					sendReq(BannerConfiguration.MASSIVEIMPACT_API_KEY, VelrivioNullAdId, 10, AppInfo.appPageID);
					AppInfo.setBannerRequest();
					reloadContent();
				}
			});
		}
    }
 
}
