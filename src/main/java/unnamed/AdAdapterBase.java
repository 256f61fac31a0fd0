package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import java.util.Set;

/**
 * Base of the ad adapters: keeps the caller's context, handler and callbacks. A click on the ad
 * expands it (expanding callback), a click that nothing closes in time contracts it again
 * (contracting callback), and back closes it (destroy callback).
 */
public abstract class AdAdapterBase implements AdComponentHost {
	private final Context context;
	private final Handler handler;
	private final ResultCallback initCallback, loadingCallback, destroyCallback, contractingCallback, expandingCallback;
	/**
	 * Both are false until the adapter sets them; only code in this package can set them.
	 */
	private boolean interstitialMode, landscapeMode;

	/**
	 * Every callback is stored as given; nothing here checks for null.
	 */
	protected AdAdapterBase(Context context, ResultCallback initCallback, ResultCallback loadingCallback,
			ResultCallback destroyCallback, ResultCallback contractingCallback, ResultCallback expandingCallback, Handler handler) {
		this.context = context;
		this.initCallback = initCallback;
		this.loadingCallback = loadingCallback;
		this.destroyCallback = destroyCallback;
		this.contractingCallback = contractingCallback;
		this.expandingCallback = expandingCallback;
		this.handler = handler;
	}

	public Context getContext() {
		return context;
	}

	public Handler getHandler() {
		return handler;
	}

	ResultCallback getClickCallback() {
		return expandingCallback;
	}

	ResultCallback getClickTimeoutCallback() {
		return contractingCallback;
	}

	ResultCallback getBackCallback() {
		return destroyCallback;
	}

	public boolean isInterstitialMode() {
		return interstitialMode;
	}

	void setInterstitialMode(boolean interstitialMode) {
		this.interstitialMode = interstitialMode;
	}

	public boolean isLandscapeMode() {
		return landscapeMode;
	}

	void setLandscapeMode(boolean landscapeMode) {
		this.landscapeMode = landscapeMode;
	}

	/**
	 * slotIds is a single string as the caller passes it; the result goes to callback, not to a
	 * return value.
	 */
	public abstract void loadAd(AdType adType, String slotIds, ViewGroup viewContainer, ResultCallback callback);

	/**
	 * These are raw Set types, so callers must cast the elements they take out.
	 */
	public abstract Set getAdTypeHandlers();

	public abstract Set getEventTrackers();

	public abstract Set getShowCallbacks();

	public abstract Set getHideCallbacks();

	public abstract boolean isPreloadable();
}
