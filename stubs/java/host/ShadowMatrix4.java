package host;

import com.badlogic.gdx.math.Matrix4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the natives of libGDX's Matrix4: the same column-major 4x4 math in Java.
 */
@Implements(value = Matrix4.class, isInAndroidSdk = false)
public class ShadowMatrix4 {

	@Implementation
	public static void mul(float[] a, float[] b) {
		float[] r = new float[16];
		for (int col = 0; col < 4; col++)
			for (int row = 0; row < 4; row++) {
				float s = 0;
				for (int k = 0; k < 4; k++) s += a[k * 4 + row] * b[col * 4 + k];
				r[col * 4 + row] = s;
			}
		System.arraycopy(r, 0, a, 0, 16);
	}

	@Implementation
	public static void mulVec(float[] m, float[] v) {
		mulVec(m, v, 0, 1, 3);
	}

	@Implementation
	public static void mulVec(float[] m, float[] v, int offset, int count, int stride) {
		for (int i = 0; i < count; i++) transform(m, v, offset + i * stride, false, false);
	}

	@Implementation
	public static void prj(float[] m, float[] v) {
		prj(m, v, 0, 1, 3);
	}

	@Implementation
	public static void prj(float[] m, float[] v, int offset, int count, int stride) {
		for (int i = 0; i < count; i++) transform(m, v, offset + i * stride, true, false);
	}

	@Implementation
	public static void rot(float[] m, float[] v) {
		rot(m, v, 0, 1, 3);
	}

	@Implementation
	public static void rot(float[] m, float[] v, int offset, int count, int stride) {
		for (int i = 0; i < count; i++) transform(m, v, offset + i * stride, false, true);
	}

	private static void transform(float[] m, float[] v, int o, boolean project, boolean rotateOnly) {
		float x = v[o], y = v[o + 1], z = v[o + 2];
		float w = rotateOnly ? 0 : 1;
		float rx = x * m[0] + y * m[4] + z * m[8] + w * m[12];
		float ry = x * m[1] + y * m[5] + z * m[9] + w * m[13];
		float rz = x * m[2] + y * m[6] + z * m[10] + w * m[14];
		float d = project ? 1f / (x * m[3] + y * m[7] + z * m[11] + m[15]) : 1f;
		v[o] = rx * d;
		v[o + 1] = ry * d;
		v[o + 2] = rz * d;
	}

	@Implementation
	public static float det(float[] m) {
		float det = 0;
		for (int c = 0; c < 4; c++) det += m[c * 4] * cofactor(m, 0, c);
		return det;
	}

	@Implementation
	public static boolean inv(float[] m) {
		float det = det(m);
		if (det == 0) return false;
		float[] r = new float[16];
		for (int row = 0; row < 4; row++)
			for (int col = 0; col < 4; col++) r[row * 4 + col] = cofactor(m, row, col) / det;
		System.arraycopy(r, 0, m, 0, 16);
		return true;
	}

	/** Cofactor of the element at (row, col), the matrix being stored column-major. */
	private static float cofactor(float[] m, int row, int col) {
		float[] s = new float[9];
		int n = 0;
		for (int c = 0; c < 4; c++) {
			if (c == col) continue;
			for (int r = 0; r < 4; r++) if (r != row) s[n++] = m[c * 4 + r];
		}
		float minor = s[0] * (s[4] * s[8] - s[7] * s[5]) - s[3] * (s[1] * s[8] - s[7] * s[2]) + s[6] * (s[1] * s[5] - s[4] * s[2]);
		return ((row + col) % 2 == 0) ? minor : -minor;
	}
}
