package unnamed;

import java.util.UUID;

/**
 * Makes the keys of new cache entries.
 */
final class EntryFactory {
	String newKey() {
		// Random UUIDs are hex and hyphens only, so each key is usable as JobCache's file name.
		return UUID.randomUUID().toString();
	}
}
