package unnamed;

import com.IQzone.android.configuration.PostitialControlObject;

/**
 * Loads a module by its configured class name and stores it in the future.
 */
final class ModuleLoadTask implements Runnable {
	
	private Postitial host;
	private AdConfig config;
	private DeviceInfo loader;
	private PostitialControlObject control;
	private ModuleFuture result;

	ModuleLoadTask(Postitial outer, AdConfig conf, DeviceInfo ldr, PostitialControlObject ctrl, ModuleFuture f) {
		host = outer;
		config = conf;
		loader = ldr;
		control = ctrl;
		result = f;
	}

	@Override
	public final void run() {
		try {
			final String message = "loading module from classpath:" + this.config.getClassName();
			AdComponentHost module = loader.loadModule(this.config.getClassName(), host.context, control);
			result.module = module;
		} finally {
			result.complete();
		}
	}


}
