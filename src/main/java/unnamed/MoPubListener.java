/*
 * Receives the interstitial SDK's callbacks for one SlotLoadTask and turns them into adapter
 * actions. A load is posted to the adapter's handler as an InterstitialShownTask, while a failure
 * reports a failed LoadResult at once on the calling thread. A click replaces the shown ad with a
 * black loading screen, using the adView that the show paths filled in.
 */
package unnamed;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

final class MoPubListener implements MoPubInterstitial.InterstitialAdListener {
	
	final SlotLoadTask slotTask;
	/**
	 * Set by ViewReadyCallback or DelayedViewShowTask when the ad is shown; the click handler
	 * removes this view from the container.
	 */
	View adView;

	MoPubListener(SlotLoadTask slotTask) {
		this.slotTask = slotTask;
	}

	@Override
	public final void onInterstitialClicked(MoPubInterstitial interstitial) {
		// The click callback fires before the screen is swapped.
		slotTask.manager.getClickCallback().onResult(null);

		// replace the ad with a black screen and a progress bar
		ViewContext viewContext = new ViewContext(slotTask.manager.getContext());
		RelativeLayout layout = new RelativeLayout(viewContext.context);
		layout.setId(ViewIds.LAYOUT_ID);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);

		layout.setBackgroundColor(Color.BLACK);

		ProgressBar progressBar = new ProgressBar(viewContext.context);
		progressBar.setId(ViewIds.PROGRESS_ID);

		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// The spinner takes no clicks or focus; it only shows progress.
		progressBar.setClickable(false);
		progressBar.setFocusable(false);
		progressBar.setFocusableInTouchMode(false);

		layout.addView(progressBar, progressBarParams);

		ViewSwapTask adSwap = new ViewSwapTask(slotTask.manager, slotTask.container, this.adView, layout);

		// On the main thread the swap runs at once; otherwise it is posted to the adapter's
		// handler.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			adSwap.run();
		} else {
			slotTask.manager.getHandler().post(adSwap);
		}
		
		// Seven seconds after the click, FallbackCloseTask fires the click-timeout callback;
		// nothing shown here cancels it.
		slotTask.manager.getHandler().postDelayed(new FallbackCloseTask(slotTask.manager), 7000);
	}

	@Override
	public final void onInterstitialDismissed(MoPubInterstitial interstitial) {
	}

	@Override
	public final void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) {
		// Reported directly from the SDK's calling thread, unlike a load, which is posted.
		this.slotTask.callback.onResult(new LoadResult(false, false, null));
	}

	@Override
	public final void onInterstitialLoaded(MoPubInterstitial interstitial) {

		slotTask.manager.getHandler().post(new InterstitialShownTask(this, interstitial));
	}

	@Override
	public final void onInterstitialShown(MoPubInterstitial interstitial) {

	}

}
