package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * The host of the ad modules: what the caller hands in, and the loading of a module named by an
 * AdConfig, which gets this host's PostitialControl.
 */
public class Postitial {
	/** Loads the configuration of a module. */
	public interface ConfigLoader {
		Object load(AdConfig config) throws AdException;
	}

	/** Gives the overlay's closing controller. */
	public interface OverlayClosing {
		AdSlot get();
	}

	/**
	 * Package-private, so the load task and the control made for each load can read them.
	 */
	final Context context;
	final ResultCallback appDoneCallback;
	final SettingsSource assetsLocationProvider;
	final Class overlayClass;
	final OverlayClosing overlayClosing;
	final ConfigLoader configLoader;

	public Postitial(Context context, ResultCallback appDoneCallback, SettingsSource assetsLocationProvider,
			Class overlayClass, OverlayClosing overlayClosing, ConfigLoader configLoader) {
		this.context = context;
		this.appDoneCallback = appDoneCallback;
		this.assetsLocationProvider = assetsLocationProvider;
		this.overlayClass = overlayClass;
		this.overlayClosing = overlayClosing;
		this.configLoader = configLoader;
	}

	/** Loads the module the config names on the executor. */
	public ModuleFuture loadModule(AdConfig config, Executor executor) {
		// Returned at once; its get() waits until the task completes it.
		ModuleFuture future = new ModuleFuture();
		// Each load gets its own control, bound to this host and the config being loaded.
		executor.execute(new ModuleLoadTask(this, config, new DeviceInfo(), new PostitialControl(this, config), future));
		return future;
	}
}
