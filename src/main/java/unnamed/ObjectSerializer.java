/*
 * Turns one object into Java serialization bytes and back; each call makes its own streams, so
 * calls share no state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of cache entries.
 */
final class ObjectSerializer {
	byte[] serialize(Object value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(value);
		out.close();
		return bytes.toByteArray();
	}

	Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		// The finally closes the stream even when readObject throws on bad bytes or an unknown
		// class.
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
