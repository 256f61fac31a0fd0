/*
 * Robolectric shadows for libGDX's FreeType bindings. Every handle they return is a fixed small
 * number rather than a native address, and every accessor ignores the handle it is given.
 */
package host;

import com.badlogic.gdx.graphics.g2d.freetype.FreeType;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the FreeType natives that FreeTypeFontGenerator calls: every character is a plain
 * glyph, a solid box half as wide and three quarters as tall as the pixel size. Sizes are in
 * FreeType's 26.6 fixed point where FreeType uses it.
 */
@Implements(value = FreeType.class, isInAndroidSdk = false)
public class ShadowFreeType {
	/** The pixel size last set on the (single) face. */
	static int pixelSize = 15;

	static int glyphWidth() {
		return Math.max(1, pixelSize / 2);
	}

	static int glyphRows() {
		return Math.max(1, pixelSize * 3 / 4);
	}

	@Implementation
	protected static long initFreeTypeJni() {
		return 1;
	}

	@Implementation
	protected static void doneFreeType(long library) {
	}

	@Implementation
	protected static long newMemoryFace(long library, ByteBuffer data, int dataSize, int faceIndex) {
		// Any non-empty data opens a face here, and the bytes are never read.
		return dataSize > 0 ? 2 : 0;
	}

	@Implementation
	protected static void doneFace(long face) {
	}

	@Implementation
	protected static boolean setPixelSizes(long face, int pixelWidth, int pixelHeight) {
		// Only the height is kept and the width is ignored, where FreeType sizes by both.
		pixelSize = pixelHeight;
		return true;
	}

	@Implementation
	protected static boolean loadChar(long face, int charCode, int loadFlags) {
		return true;
	}

	@Implementation
	protected static boolean renderGlyph(long slot, int renderMode) {
		return true;
	}

	@Implementation
	protected static int getCharIndex(long face, int charCode) {
		// Every code has a glyph here, whose index is the code itself. FreeType gives 0 for a
		// character the face lacks.
		return charCode;
	}

	@Implementation
	protected static int getKerning(long face, int leftGlyph, int rightGlyph, int kernMode) {
		return 0;
	}

	@Implements(className = "com.badlogic.gdx.graphics.g2d.freetype.FreeType$Face", isInAndroidSdk = false)
	public static class ShadowFace {
		@Implementation
		protected static int getFaceFlags(long face) {
			return 0;
		}

		@Implementation
		protected static int getMaxAdvanceWidth(long face) {
			return glyphWidth() + 1;
		}

		@Implementation
		protected static int getNumGlyphs(long face) {
			return 95;
		}

		@Implementation
		protected static long getGlyph(long face) {
			return 3;
		}

		@Implementation
		protected static long getSize(long face) {
			return 4;
		}
	}

	@Implements(className = "com.badlogic.gdx.graphics.g2d.freetype.FreeType$Size", isInAndroidSdk = false)
	public static class ShadowSize {
		@Implementation
		protected static long getMetrics(long address) {
			return 5;
		}
	}

	@Implements(className = "com.badlogic.gdx.graphics.g2d.freetype.FreeType$SizeMetrics", isInAndroidSdk = false)
	public static class ShadowSizeMetrics {
		@Implementation
		protected static int getAscender(long metrics) {
			return glyphRows() << 6;
		}

		@Implementation
		protected static int getDescender(long metrics) {
			return -(pixelSize / 4) << 6;
		}

		@Implementation
		protected static int getHeight(long metrics) {
			return pixelSize << 6;
		}
	}

	@Implements(className = "com.badlogic.gdx.graphics.g2d.freetype.FreeType$GlyphSlot", isInAndroidSdk = false)
	public static class ShadowGlyphSlot {
		@Implementation
		protected static long getMetrics(long slot) {
			return 6;
		}

		@Implementation
		protected static int getFormat(long slot) {
			return 0;
		}

		@Implementation
		protected static long getBitmap(long slot) {
			return 7;
		}

		@Implementation
		protected static int getBitmapLeft(long slot) {
			return 0;
		}

		@Implementation
		protected static int getBitmapTop(long slot) {
			return glyphRows();
		}
	}

	@Implements(className = "com.badlogic.gdx.graphics.g2d.freetype.FreeType$GlyphMetrics", isInAndroidSdk = false)
	public static class ShadowGlyphMetrics {
		@Implementation
		protected static int getHeight(long metrics) {
			return glyphRows() << 6;
		}

		@Implementation
		protected static int getHoriAdvance(long metrics) {
			return (glyphWidth() + 1) << 6;
		}
	}

	@Implements(className = "com.badlogic.gdx.graphics.g2d.freetype.FreeType$Bitmap", isInAndroidSdk = false)
	public static class ShadowBitmap {
		@Implementation
		protected static int getRows(long bitmap) {
			return glyphRows();
		}

		@Implementation
		protected static int getWidth(long bitmap) {
			return glyphWidth();
		}

		@Implementation
		protected static int getPitch(long bitmap) {
			return glyphWidth();
		}

		@Implementation
		protected static ByteBuffer getBuffer(long bitmap) {
			ByteBuffer buffer = ByteBuffer.allocateDirect(glyphWidth() * glyphRows());
			while (buffer.hasRemaining()) buffer.put((byte) 0xff);
			buffer.clear();
			return buffer;
		}
	}
}
