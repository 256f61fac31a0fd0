/*
 * Runs on the adapter's handler once the interstitial has loaded and reports success to the slot's
 * callback. The view is shown only when the receiver invokes the ViewReadyCallback carried in that
 * LoadResult.
 */
package unnamed;

import com.mopub.mobileads.MoPubInterstitial;

final class InterstitialShownTask implements Runnable {
	
	final MoPubListener listener;
	final MoPubInterstitial interstitial;
	
	InterstitialShownTask(MoPubListener listener, MoPubInterstitial interstitial) {
		this.listener = listener;
		this.interstitial = interstitial;
	}

	@Override
	public final void run() {
		LoadResult result = new LoadResult(true, false, new ViewReadyCallback(this));
		
		listener.slotTask.callback.onResult(result);
	}

}
