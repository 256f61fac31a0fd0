/*
 * Posted seven seconds after an ad click; it fires the adapter's click-timeout callback with null,
 * whatever happened in between.
 */
package unnamed;

final class FallbackCloseTask implements Runnable {
	
	private AdInterstitialAdapter manager;

	FallbackCloseTask(AdInterstitialAdapter manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		manager.getClickTimeoutCallback().onResult(null);
	}

}
