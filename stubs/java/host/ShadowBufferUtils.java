/*
 * Robolectric shadow that runs the natives of libGDX's BufferUtils as Java. Each copy goes through
 * a native-order byte buffer, so the bytes land where the native copy would put them.
 */
package host;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the natives of libGDX's BufferUtils: direct buffers and byte copies in Java.
 */
@Implements(value = BufferUtils.class, isInAndroidSdk = false)
public class ShadowBufferUtils {

	/**
	 * This stub frees nothing and leaves the direct buffer to the garbage collector. libGDX
	 * releases the buffer's native memory here.
	 */
	@Implementation
	protected static void freeMemory(ByteBuffer buffer) {
	}

	@Implementation
	protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
		return ByteBuffer.allocateDirect(numBytes).order(ByteOrder.nativeOrder());
	}

	@Implementation
	protected static long getBufferAddress(Buffer buffer) {
		// This stub always gives 0, where libGDX gives the buffer's native address.
		return 0;
	}

	@Implementation
	public static void clear(ByteBuffer buffer, int numBytes) {
		for (int i = 0; i < numBytes; i++) buffer.put(i, (byte) 0);
	}

	@Implementation
	protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
		copy(src, offset << 2, dst, 0, numFloats << 2);
	}

	@Implementation
	protected static void copyJni(byte[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		copy(src, srcOffset, dst, dstOffset, numBytes);
	}

	@Implementation
	protected static void copyJni(char[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		copy(src, srcOffset, dst, dstOffset, numBytes);
	}

	@Implementation
	protected static void copyJni(short[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		copy(src, srcOffset, dst, dstOffset, numBytes);
	}

	@Implementation
	protected static void copyJni(int[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		copy(src, srcOffset, dst, dstOffset, numBytes);
	}

	@Implementation
	protected static void copyJni(long[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		copy(src, srcOffset, dst, dstOffset, numBytes);
	}

	@Implementation
	protected static void copyJni(float[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		copy(src, srcOffset, dst, dstOffset, numBytes);
	}

	@Implementation
	protected static void copyJni(double[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		copy(src, srcOffset, dst, dstOffset, numBytes);
	}

	@Implementation
	protected static void copyJni(Buffer src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		copy(src, srcOffset, dst, dstOffset, numBytes);
	}

	/** Copies numBytes from src (an array or a byte buffer) at byte srcOffset into dst at byte dstOffset. */
	private static void copy(Object src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		ByteBuffer bytes = ByteBuffer.allocate(numBytes).order(ByteOrder.nativeOrder());
		if (src instanceof ByteBuffer) {
			ByteBuffer s = ((ByteBuffer) src).duplicate();
			s.clear();
			s.limit(srcOffset + numBytes);
			s.position(srcOffset);
			bytes.put(s);
		} else if (src instanceof byte[]) {
			bytes.put((byte[]) src, srcOffset, numBytes);
		} else if (src instanceof char[]) {
			bytes.asCharBuffer().put((char[]) src, srcOffset >> 1, numBytes >> 1);
		} else if (src instanceof short[]) {
			bytes.asShortBuffer().put((short[]) src, srcOffset >> 1, numBytes >> 1);
		} else if (src instanceof int[]) {
			bytes.asIntBuffer().put((int[]) src, srcOffset >> 2, numBytes >> 2);
		} else if (src instanceof long[]) {
			bytes.asLongBuffer().put((long[]) src, srcOffset >> 3, numBytes >> 3);
		} else if (src instanceof float[]) {
			bytes.asFloatBuffer().put((float[]) src, srcOffset >> 2, numBytes >> 2);
		} else {
			bytes.asDoubleBuffer().put((double[]) src, srcOffset >> 3, numBytes >> 3);
		}
		bytes.clear();
		if (dst instanceof ByteBuffer) {
			ByteBuffer d = ((ByteBuffer) dst).duplicate();
			d.clear();
			d.position(dstOffset);
			d.put(bytes);
		} else if (dst instanceof FloatBuffer) {
			FloatBuffer d = ((FloatBuffer) dst).duplicate();
			d.clear();
			d.position(dstOffset >> 2);
			d.put(bytes.asFloatBuffer());
		} else if (dst instanceof ShortBuffer) {
			ShortBuffer d = ((ShortBuffer) dst).duplicate();
			d.clear();
			d.position(dstOffset >> 1);
			d.put(bytes.asShortBuffer());
		} else {
			IntBuffer d = ((IntBuffer) dst).duplicate();
			d.clear();
			d.position(dstOffset >> 2);
			d.put(bytes.asIntBuffer());
		}
	}
}
