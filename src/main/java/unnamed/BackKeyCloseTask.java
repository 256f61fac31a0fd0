/*
 * Runs on the adapter's handler after the back key is released. It fires the back callback with
 * null, then resets the display mode from the ad type the same way the show paths do.
 */
package unnamed;

final class BackKeyCloseTask implements Runnable {
	
	private BackKeyListener listener;

	BackKeyCloseTask(BackKeyListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.task.manager.getBackCallback().onResult(null);
		// Interstitial types are checked first, so a type in both sets gets interstitial mode
		// only.
		if (AbstractInterstitialHolder.interstitialTypes.contains(listener.task.adType)) {
			listener.task.manager.setInterstitialMode(true);

		} else if (AbstractInterstitialHolder.landscapeTypes.contains(listener.task.adType)) {
			listener.task.manager.setLandscapeMode(true);

		} else {
			listener.task.manager.setLandscapeMode(false);
			listener.task.manager.setInterstitialMode(false);
		}
	}

}
