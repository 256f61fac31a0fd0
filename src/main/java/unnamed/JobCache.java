package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Entries on disk, one file each in the cache's folder, so they survive a restart.
 */
final class JobCache {
	private final File dir;
	private final SerializerAdapter serializer;
	private final EntryFactory entries;
	private final CacheListener listener;

	JobCache(File dir, SerializerAdapter serializer, EntryFactory entries, CacheListener listener) {
		this.dir = dir;
		this.serializer = serializer;
		this.entries = entries;
		this.listener = listener;
	}

	/** Stores the value under a new key and returns the key. */
	String add(Object value) {
		// Only caches made with an entry factory can add.
		String key = entries.newKey();
		put(key, value);
		return key;
	}

	void put(String key, Object value) {
		try {
			// The key becomes the file name in dir, so it must be a plain name. Putting under an
			// existing key replaces its entry.
			OutputStream out = new FileOutputStream(new File(dir, key));
			out.write(serializer.toBytes(value));
			out.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The value stored under the key, or null when there is none. */
	Object get(String key) {
		File file = new File(dir, key);
		// No file means no entry. A file that can't be read or deserialized throws instead.
		if (!file.exists()) return null;
		try {
			return serializer.fromBytes(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	void remove(String key) {
		// Removing a key that has no file does nothing.
		new File(dir, key).delete();
	}
}
