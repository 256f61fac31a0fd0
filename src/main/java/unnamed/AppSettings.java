/*
 * Holds settings as public fields beside a client id fixed at construction; each setter is an
 * overload chosen by argument type.
 */
package unnamed;

import java.net.URI;
import java.util.List;
import java.util.Set;

/**
 * The module's settings, as the caller hands them in; the configuration updates them.
 */
public class AppSettings {
	private final String clientId;
	public boolean configured;
	public String serverUrl;
	public URI reportUrl;
	public long version;
	public boolean enabled;
	public int retryCount;
	public int intervalMinutes;
	public long delay;
	public List<String> primaryKeys;
	public Set<String> secondaryKeys;

	public AppSettings(String clientId) {
		this.clientId = clientId;
	}

	public String getClientId() {
		return clientId;
	}

	public void apply(boolean configured) {
		this.configured = configured;
	}

	/**
	 * The overload is picked by the argument's static type: apply(5) sets intervalMinutes,
	 * apply(5L) sets delay and apply(true) sets configured, so a literal's type decides what
	 * changes.
	 */
	public void apply(int intervalMinutes) {
		this.intervalMinutes = intervalMinutes;
	}

	public void apply(long delay) {
		this.delay = delay;
	}

	public void save(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void save(URI reportUrl) {
		this.reportUrl = reportUrl;
	}

	public void store(long version) {
		this.version = version;
	}

	public void store(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * store(3) sets retryCount, while store(3L) sets version.
	 */
	public void store(int retryCount) {
		this.retryCount = retryCount;
	}

	public void put(List<String> primaryKeys) {
		this.primaryKeys = primaryKeys;
	}

	/**
	 * The list or set is kept as passed, not copied.
	 */
	public void put(Set<String> secondaryKeys) {
		this.secondaryKeys = secondaryKeys;
	}
}
