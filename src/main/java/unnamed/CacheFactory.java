package unnamed;

import java.io.File;

final class CacheFactory {
	private CacheFactory() {
	}

	/** A cache that makes its own keys for the entries added to it. */
	static JobCache createCache(File dir, SerializerAdapter serializer, EntryFactory entries, CacheListener listener) {
		return new JobCache(dir, serializer, entries, listener);
	}

	/** A cache whose entries are stored under keys that the caller gives. */
	static JobCache createCache(File dir, SerializerAdapter serializer, CacheListener listener) {
		// Without an entry factory this cache can't make keys, so only put with the caller's key
		// works; add needs one.
		return new JobCache(dir, serializer, null, listener);
	}
}
