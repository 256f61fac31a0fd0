package unnamed;

import com.IQzone.android.configuration.PostitialControlObject;

/**
 * Hands the Postitial's callbacks, providers and overlay class to the configuration module.
 */
final class PostitialControl implements PostitialControlObject {
	
	final Postitial control;
	final AdConfig config;
	
	PostitialControl(Postitial inner, AdConfig conf) {
		control = inner;
		config = conf;
	}

	@Override
	public final ResultCallback getAppDoneCallback() {
		return control.appDoneCallback;
	}

	@Override
	public final SettingsSource getAssetsLocationProvider() {
		return control.assetsLocationProvider;
	}

	@Override
	public final SettingsSource getMagicStringProvider() {
		// A new loader is returned on each call, so the config is loaded when get is called, not
		// now.
		OverlayConfigLoader loader = new OverlayConfigLoader(this);
		return loader;
	}

	@Override
	public final Class getOverlayBackingClass() {
		return control.overlayClass;
	}

	@Override
	public final AdSlot getOverlayClosingController() {
		// Calls get on each request and does not cache the result.
		return control.overlayClosing.get();
	}

}
