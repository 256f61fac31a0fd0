package unnamed;

import java.util.concurrent.CountDownLatch;

/**
 * The module that ModuleLoadTask loads, once it is done (null when it could not be loaded).
 */
public final class ModuleFuture {
	volatile AdComponentHost module;
	private final CountDownLatch done = new CountDownLatch(1);

	void complete() {
		done.countDown();
	}

	public AdComponentHost get() throws InterruptedException {
		// Blocks until complete() is called; the module may then be null.
		done.await();
		return module;
	}
}
