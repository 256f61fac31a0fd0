/*
 * Exposes selected fields of the Postitial host, plus an AdConfig, through the
 * PostitialControlObject interface. Most getters return host fields directly. The magic-string
 * provider is a new OverlayConfigLoader on each call, and the closing controller is fetched from
 * host.overlayClosing on each call.
 */
package unnamed;

import com.IQzone.android.configuration.PostitialControlObject;

final class PostitialControl implements PostitialControlObject {
	
	final Postitial host;
	final AdConfig config;
	
	PostitialControl(Postitial host, AdConfig config) {
		this.host = host;
		this.config = config;
	}

	@Override
	public final ResultCallback getAppDoneCallback() {
		return host.appDoneCallback;
	}

	@Override
	public final SettingsSource getAssetsLocationProvider() {
		return host.assetsLocationProvider;
	}

	@Override
	public final SettingsSource getMagicStringProvider() {
		return new OverlayConfigLoader(this);
	}

	@Override
	public final Class getOverlayBackingClass() {
		return host.overlayClass;
	}

	@Override
	public final AdSlot getOverlayClosingController() {
		return host.overlayClosing.get();
	}

}
