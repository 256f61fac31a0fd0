/*
 * Adapts an interstitial ad network to the AdAdapterBase contract. loadAd posts a SlotLoadTask
 * onto the base class's handler, so slot parsing, SDK setup and the request all run there. The
 * size fields and the init flag are shared state: SlotLoadTask writes them and the showing code
 * reads them.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import java.util.Set;

public class AdInterstitialAdapter extends AdAdapterBase {

	static final Logger LOG = new Logger();

	private final AdEventTracker adEventTracker = new AdEventTracker();

	private boolean adLoaded;

	/**
	 * Ad size in dp. SlotLoadTask sets it from the ad type before each load, and ViewReadyCallback
	 * reads it to size the view.
	 */
	int adWidth, adHeight;

	/**
	 * Set by the first SlotLoadTask that finds a slot id, so the SDK init runs once per adapter.
	 */
	boolean appInitialized;

	public AdInterstitialAdapter(Context context,
			ResultCallback initCallback,
			ResultCallback loadingCallback,
			ResultCallback destroyCallback,
			ResultCallback contractingCallback,
			ResultCallback expandingCallback, Handler handler) {
		super(context, initCallback, loadingCallback, destroyCallback,
				contractingCallback, expandingCallback, handler);

	}

	@Override
	public final void loadAd(final AdType adType, String slotIds,
			final ViewGroup viewContainer,
			final ResultCallback callback) {
		this.adLoaded = false;

		getHandler().post(new SlotLoadTask(this, slotIds, adType, callback,
				viewContainer));
	}

	@Override
	public final Set getAdTypeHandlers() {
		Set set = new AdSet();
		set.add(new AdTypeHandler());
		return set;
	}

	@Override
	public final Set getEventTrackers() {
		Set set = new AdSet();
		set.add(this.adEventTracker);
		return set;
	}

	@Override
	public final Set getShowCallbacks() {
		return new AdSet();
	}

	@Override
	public final Set getHideCallbacks() {
		return new AdSet();
	}

	@Override
	public final boolean isPreloadable() {
		return false;
	}

}
