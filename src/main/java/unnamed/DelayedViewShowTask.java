/*
 * Performs the delayed show path that ViewReadyCallback schedules for one device model. It takes
 * the interstitial's view and records it on the listener so a later click can swap it out, reports
 * the show and sets the adapter's mode from the ad type. It then adds the view full size with a
 * top margin chosen by type, and after one second attaches the back-key listener.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

final class DelayedViewShowTask implements Runnable {
	
	private ViewReadyCallback parent;

	DelayedViewShowTask(ViewReadyCallback parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		final View theView = parent.task.interstitial.showView();
		parent.task.listener.adView = theView;

		parent.task.interstitial.onCustomEventInterstitialShown();

		// Same mode rule as the immediate path: interstitial types first, then landscape types,
		// otherwise both modes off.
		if (AbstractInterstitialHolder.interstitialTypes.contains(parent.task.listener.slotTask.adType)) {
			parent.task.listener.slotTask.manager.setInterstitialMode(true);

		} else if (AbstractInterstitialHolder.landscapeTypes.contains(parent.task.listener.slotTask.adType)) {
			parent.task.listener.slotTask.manager.setLandscapeMode(true);

		} else {
			parent.task.listener.slotTask.manager.setLandscapeMode(false);
			parent.task.listener.slotTask.manager.setInterstitialMode(false);
		}

		// Unlike the immediate path, the view fills the container rather than taking the ad's dp
		// size; only the top margin depends on the type.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Top margin in dp, converted with dpToPx: 125 for interstitials, 340 for medium
		// rectangles, 640 for banners; any other type keeps zero margins.
		if ((parent.task.listener.slotTask.adType.equals(AdType.STATIC_INTERSTITIAL) || parent.task.listener.slotTask.adType
				.equals(AdType.RICH_MEDIA_INTERSTITIAL))) {

			params.setMargins(
					0,
					AdSetRegistry.dpToPx(parent.task.listener.slotTask.manager.getContext().getResources(),
							125), 0, 0);
		} else if (parent.task.listener.slotTask.adType
				.equals(AdType.STATIC_MED_RECT)
				|| parent.task.listener.slotTask.adType
						.equals(AdType.RICH_MEDIA_MED_RECT)) {

			params.setMargins(
					0,
					AdSetRegistry.dpToPx(parent.task.listener.slotTask.manager.getContext().getResources(),
							340), 0, 0);

		} else if ((parent.task.listener.slotTask.adType.equals(AdType.STATIC_BANNER) || parent.task.listener.slotTask.adType
				.equals(AdType.RICH_MEDIA_BANNER))) {
			params.setMargins(
					0,
					AdSetRegistry.dpToPx(parent.task.listener.slotTask.manager.getContext().getResources(),
							640), 0, 0);
		}

		parent.task.listener.slotTask.container.addView(theView, params);
		parent.task.listener.slotTask.container.invalidate();

		// The back key is handled only once this posted KeyListenerTask has run, one second later.
		parent.task.listener.slotTask.manager.getHandler().postDelayed(
				new KeyListenerTask(parent.task.listener.slotTask.manager, parent.task.listener.slotTask.adType, theView),
				1000);		
	}

}
