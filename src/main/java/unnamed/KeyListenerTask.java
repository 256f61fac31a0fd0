/*
 * Attaches a BackKeyListener to a shown ad view. Both show paths post this with a one-second
 * delay, and the listener reads the adapter and ad type kept here.
 */
package unnamed;

import android.view.View;

final class KeyListenerTask implements Runnable {
	
	final AdInterstitialAdapter manager;
	final AdType adType;
	private View view;
	
	KeyListenerTask(AdInterstitialAdapter manager, AdType adType, View view) {
		this.manager = manager;
		this.adType = adType;
		this.view = view;
	}

	@Override
	public final void run() {
		this.view.setOnKeyListener(new BackKeyListener(this));
	}

}
