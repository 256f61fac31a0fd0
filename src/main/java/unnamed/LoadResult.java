package unnamed;

/**
 * The answer to a load: whether it succeeded, whether the ad was preloaded, and the callback that
 * shows the ad once the caller is ready (null when it failed).
 */
public final class LoadResult {
	public final boolean success;
	public final boolean preloaded;
	public final ResultCallback callback;

	/**
	 * callback is null when the load failed, so check success before calling it.
	 */
	public LoadResult(boolean success, boolean preloaded, ResultCallback callback) {
		this.success = success;
		this.preloaded = preloaded;
		this.callback = callback;
	}
}
