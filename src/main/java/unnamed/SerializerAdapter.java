package unnamed;

import java.io.IOException;

/**
 * Turns cache entries into bytes and back, failing with an IOException only.
 */
final class SerializerAdapter {
	private final ObjectSerializer serializer;

	SerializerAdapter(ObjectSerializer serializer) {
		this.serializer = serializer;
	}

	byte[] toBytes(Object value) throws IOException {
		return serializer.serialize(value);
	}

	Object fromBytes(byte[] bytes) throws IOException {
		try {
			return serializer.deserialize(bytes);
		} catch (ClassNotFoundException e) {
			// Missing classes become an IOException, so JobCache meets every read failure the same
			// way.
			throw new IOException(e);
		}
	}
}
