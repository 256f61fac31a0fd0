/*
 * Holds the report service's configuration answer as public fields with no checks or defaults
 * beyond Java's, so each value arrives exactly as it is set.
 */
package unnamed;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The configuration the report service answers with.
 */
public class ConfigResponse {
	public boolean enabled;
	public int retryCount;
	public int intervalMinutes;
	public Collection<Object> blacklist;
	public String serverUrl;
	public long version;
	public URI reportUrl;
	public long delay;
	public List<String> primaryKeys;
	public Set<String> secondaryKeys;
}
