/*
 * Replaces everything in the ad container with the given layout and hides the old ad view;
 * MoPubListener runs or posts it after a click.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

final class ViewSwapTask implements Runnable {
	
	private ViewGroup container;
	private View view;
	private RelativeLayout layout;

	ViewSwapTask(AdInterstitialAdapter manager, ViewGroup container, View view, RelativeLayout layout) {
		this.container = container;
		this.view = view;
		this.layout = layout;
	}

	@Override
	public final void run() {
		container.removeAllViews();
		view.setVisibility(View.GONE);
		// The layout keeps the MATCH_PARENT params that MoPubListener gave it.
		container.addView(layout);
		container.invalidate();
	}
}
