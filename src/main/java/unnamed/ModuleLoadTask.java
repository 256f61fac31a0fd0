/*
 * Loads the configured module class through DeviceInfo.loadModule with the host's context and the
 * control object, and stores it on the ModuleFuture. complete runs in finally, so the future is
 * completed even when loading throws, with module left unset.
 */
package unnamed;

import com.IQzone.android.configuration.PostitialControlObject;

final class ModuleLoadTask implements Runnable {
	
	private Postitial host;
	private AdConfig config;
	private DeviceInfo loader;
	private PostitialControlObject control;
	private ModuleFuture result;

	ModuleLoadTask(Postitial host, AdConfig config, DeviceInfo loader, PostitialControlObject control, ModuleFuture result) {
		this.host = host;
		this.config = config;
		this.loader = loader;
		this.control = control;
		this.result = result;
	}

	@Override
	public final void run() {
		try {
			result.module = loader.loadModule(this.config.getClassName(), host.context, control);
		} finally {
			result.complete();
		}
	}


}
