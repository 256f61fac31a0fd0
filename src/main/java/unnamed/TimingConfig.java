package unnamed;

/**
 * When the module reports: the caller hands it in, the configuration updates it.
 */
public class TimingConfig {
	public boolean enabled;
	public int retryCount;
	/**
	 * Milliseconds here, whereas ConfigResponse gives intervalMinutes.
	 */
	public long intervalMillis;
}
