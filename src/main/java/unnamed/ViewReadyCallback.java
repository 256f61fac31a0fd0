/*
 * Shows a loaded interstitial when the receiver of the load result invokes it; the argument is
 * ignored and null is always returned. On one device model the work goes to DelayedViewShowTask
 * 1250 ms later. Otherwise it shows the view at once, records it on the listener, reports the show
 * and sets the adapter's mode. It then adds the view centered at the ad's size and attaches the
 * back-key listener a second later.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

final class ViewReadyCallback implements ResultCallback {
	
	final InterstitialShownTask task;

	ViewReadyCallback(InterstitialShownTask task) {
		this.task = task;
	}

	@Override
	public final Object onResult(Object result) {
		final String manufacturer = android.os.Build.MANUFACTURER;
		final String model = android.os.Build.MODEL;

		// the Motorola MB865 gets the view after a delay
		if ((model.equals("MB865") && manufacturer.equals("motorola"))) {
			task.listener.slotTask.manager.getHandler().postDelayed(new DelayedViewShowTask(this), 1250);
		} else {
			final View theView = task.interstitial.showView();
			this.task.listener.adView = theView;

			task.interstitial.onCustomEventInterstitialShown();
			// Interstitial types win over landscape types; any other type turns both modes off.
			if (AbstractInterstitialHolder.interstitialTypes.contains(task.listener.slotTask.adType)) {
				task.listener.slotTask.manager.setInterstitialMode(true);

			} else if (AbstractInterstitialHolder.landscapeTypes.contains(task.listener.slotTask.adType)) {
				task.listener.slotTask.manager.setLandscapeMode(true);

			} else {
				task.listener.slotTask.manager.setLandscapeMode(false);
				task.listener.slotTask.manager.setInterstitialMode(false);
			}

			// The view takes the ad's dp size from SlotLoadTask, converted with dpToPx; a banner,
			// for instance, gets dpToPx(320) by dpToPx(50) pixels.
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					AdSetRegistry.dpToPx(task.listener.slotTask.manager.getContext().getResources(),
							task.listener.slotTask.manager.adWidth), AdSetRegistry.dpToPx(
							        task.listener.slotTask.manager.getContext().getResources(),
							        task.listener.slotTask.manager.adHeight));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			task.listener.slotTask.container.addView(theView, params);
			
			
			task.listener.slotTask.manager.getHandler().postDelayed(
					new KeyListenerTask(task.listener.slotTask.manager, task.listener.slotTask.adType, theView),
					1000);
		}

		return null;
	}

}
