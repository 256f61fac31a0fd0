package unnamed;

import android.view.View;

/**
 * Attaches the back-key listener to the shown ad view.
 */
final class KeyListenerTask implements Runnable {
	
	final AdInterstitialAdapter manager;
	final AdType adType;
	private View view;
	
	KeyListenerTask(AdInterstitialAdapter outer, AdType type, View v) {
		manager = outer;
		adType = type;
		view = v;
	}

	@Override
	public final void run() {
		final BackKeyListener listener = new BackKeyListener(this);

		this.view.setOnKeyListener(listener);
	}

}
