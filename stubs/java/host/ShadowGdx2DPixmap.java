package host;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libGDX's native gdx2d pixmaps: PNG and JPEG are decoded with javax.imageio, pixels
 * live in a direct buffer in the pixmap's own format, and the drawing operations are plain Java.
 * Colors come and go as RGBA8888 ints, as in gdx2d.
 */
@Implements(value = Gdx2DPixmap.class, isInAndroidSdk = false)
public class ShadowGdx2DPixmap {
	private static final int[] BYTES_PER_PIXEL = {0, 1, 2, 3, 4, 2, 2};
	/** Pixmaps are made on the render thread and on the game's own download threads. */
	private static final Map<Long, Pix> PIXMAPS = new ConcurrentHashMap<Long, Pix>();
	private static long nextAddress = 1;
	private static int blend = 1;
	private static String failure = "";

	private static final class Pix {
		final ByteBuffer pixels;
		final int width, height, format;

		Pix(int width, int height, int format) {
			this.width = width;
			this.height = height;
			this.format = format;
			pixels = ByteBuffer.allocateDirect(width * height * BYTES_PER_PIXEL[format]).order(ByteOrder.nativeOrder());
		}

		int get(int x, int y) {
			if (x < 0 || y < 0 || x >= width || y >= height) return 0;
			int i = (y * width + x) * BYTES_PER_PIXEL[format];
			switch (format) {
			case 1: return 0xffffff00 | (pixels.get(i) & 0xff);
			case 2: { int l = pixels.get(i) & 0xff; return l << 24 | l << 16 | l << 8 | (pixels.get(i + 1) & 0xff); }
			case 3: return (pixels.get(i) & 0xff) << 24 | (pixels.get(i + 1) & 0xff) << 16 | (pixels.get(i + 2) & 0xff) << 8 | 0xff;
			case 4: return (pixels.get(i) & 0xff) << 24 | (pixels.get(i + 1) & 0xff) << 16
					| (pixels.get(i + 2) & 0xff) << 8 | (pixels.get(i + 3) & 0xff);
			case 5: { int v = pixels.getShort(i) & 0xffff;
				return ((v >> 11) * 255 / 31) << 24 | (((v >> 5) & 0x3f) * 255 / 63) << 16 | ((v & 0x1f) * 255 / 31) << 8 | 0xff; }
			default: { int v = pixels.getShort(i) & 0xffff;
				return ((v >> 12) * 17) << 24 | (((v >> 8) & 0xf) * 17) << 16 | (((v >> 4) & 0xf) * 17) << 8 | (v & 0xf) * 17; }
			}
		}

		void set(int x, int y, int color) {
			if (x < 0 || y < 0 || x >= width || y >= height) return;
			int i = (y * width + x) * BYTES_PER_PIXEL[format];
			int r = color >>> 24, g = (color >> 16) & 0xff, b = (color >> 8) & 0xff, a = color & 0xff;
			switch (format) {
			case 1: pixels.put(i, (byte) a); break;
			case 2: pixels.put(i, (byte) ((r + g + b) / 3)); pixels.put(i + 1, (byte) a); break;
			case 3: pixels.put(i, (byte) r); pixels.put(i + 1, (byte) g); pixels.put(i + 2, (byte) b); break;
			case 4: pixels.put(i, (byte) r); pixels.put(i + 1, (byte) g); pixels.put(i + 2, (byte) b); pixels.put(i + 3, (byte) a); break;
			case 5: pixels.putShort(i, (short) ((r >> 3) << 11 | (g >> 2) << 5 | (b >> 3))); break;
			default: pixels.putShort(i, (short) ((r >> 4) << 12 | (g >> 4) << 8 | (b >> 4) << 4 | (a >> 4)));
			}
		}

		/** Draws one pixel with the current blending: source over destination, or a plain copy. */
		void blend(int x, int y, int color) {
			int a = color & 0xff;
			if (blend == 0 || a == 255) {
				set(x, y, color);
				return;
			}
			int d = get(x, y);
			int out = 0;
			for (int shift = 8; shift < 32; shift += 8) {
				int c = ((color >>> shift) & 0xff) * a + ((d >>> shift) & 0xff) * (255 - a);
				out |= (c / 255) << shift;
			}
			set(x, y, out | Math.min(255, a + (d & 0xff) * (255 - a) / 255));
		}
	}

	private static synchronized ByteBuffer register(long[] nativeData, Pix pix) {
		long address = nextAddress++;
		PIXMAPS.put(address, pix);
		nativeData[0] = address;
		nativeData[1] = pix.width;
		nativeData[2] = pix.height;
		nativeData[3] = pix.format;
		return pix.pixels;
	}

	@Implementation
	protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat) {
		try {
			// Only images that javax.imageio can read are decoded here, so formats that gdx2d's
			// stb_image decoder accepts but imageio does not, such as TGA, fail and leave a
			// failure reason instead.
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(buffer, offset, len));
			if (image == null) {
				failure = "unknown image format";
				return null;
			}
			// A requested format of 0 always gives RGBA8888 here, whatever the file holds, while
			// gdx2d keeps the image's own format in that case.
			Pix pix = new Pix(image.getWidth(), image.getHeight(), requestedFormat == 0 ? 4 : requestedFormat);
			for (int y = 0; y < pix.height; y++)
				for (int x = 0; x < pix.width; x++) {
					int argb = image.getRGB(x, y);
					pix.set(x, y, argb << 8 | argb >>> 24);
				}
			return register(nativeData, pix);
		} catch (Exception e) {
			// The failure reason here is the exception's text or a fixed message, not gdx2d's own
			// decoder message.
			failure = e.toString();
			return null;
		}
	}

	@Implementation
	protected static ByteBuffer newPixmap(long[] nativeData, int width, int height, int format) {
		return register(nativeData, new Pix(width, height, format));
	}

	@Implementation
	protected static void free(long pixmap) {
		PIXMAPS.remove(pixmap);
	}

	@Implementation
	protected static void clear(long pixmap, int color) {
		Pix p = PIXMAPS.get(pixmap);
		for (int y = 0; y < p.height; y++)
			for (int x = 0; x < p.width; x++) p.set(x, y, color);
	}

	@Implementation
	protected static void setPixel(long pixmap, int x, int y, int color) {
		PIXMAPS.get(pixmap).blend(x, y, color);
	}

	@Implementation
	protected static int getPixel(long pixmap, int x, int y) {
		return PIXMAPS.get(pixmap).get(x, y);
	}

	@Implementation
	protected static void drawLine(long pixmap, int x, int y, int x2, int y2, int color) {
		int steps = Math.max(Math.abs(x2 - x), Math.abs(y2 - y));
		for (int i = 0; i <= steps; i++) {
			float t = steps == 0 ? 0 : i / (float) steps;
			setPixel(pixmap, Math.round(x + (x2 - x) * t), Math.round(y + (y2 - y) * t), color);
		}
	}

	@Implementation
	protected static void drawRect(long pixmap, int x, int y, int width, int height, int color) {
		drawLine(pixmap, x, y, x + width - 1, y, color);
		drawLine(pixmap, x, y + height - 1, x + width - 1, y + height - 1, color);
		drawLine(pixmap, x, y, x, y + height - 1, color);
		drawLine(pixmap, x + width - 1, y, x + width - 1, y + height - 1, color);
	}

	@Implementation
	protected static void fillRect(long pixmap, int x, int y, int width, int height, int color) {
		for (int j = y; j < y + height; j++)
			for (int i = x; i < x + width; i++) setPixel(pixmap, i, j, color);
	}

	@Implementation
	protected static void drawCircle(long pixmap, int x, int y, int radius, int color) {
		for (int j = y - radius; j <= y + radius; j++)
			for (int i = x - radius; i <= x + radius; i++) {
				double d = Math.hypot(i - x, j - y);
				if (d > radius - 0.5 && d <= radius + 0.5) setPixel(pixmap, i, j, color);
			}
	}

	@Implementation
	protected static void fillCircle(long pixmap, int x, int y, int radius, int color) {
		for (int j = y - radius; j <= y + radius; j++)
			for (int i = x - radius; i <= x + radius; i++)
				if ((i - x) * (i - x) + (j - y) * (j - y) <= radius * radius) setPixel(pixmap, i, j, color);
	}

	@Implementation
	protected static void fillTriangle(long pixmap, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
		int area = (x2 - x1) * (y3 - y1) - (x3 - x1) * (y2 - y1);
		for (int j = Math.min(y1, Math.min(y2, y3)); j <= Math.max(y1, Math.max(y2, y3)); j++)
			for (int i = Math.min(x1, Math.min(x2, x3)); i <= Math.max(x1, Math.max(x2, x3)); i++) {
				int a = (x2 - i) * (y3 - j) - (x3 - i) * (y2 - j);
				int b = (x3 - i) * (y1 - j) - (x1 - i) * (y3 - j);
				int c = (x1 - i) * (y2 - j) - (x2 - i) * (y1 - j);
				if (area != 0 && (a * (long) area >= 0) && (b * (long) area >= 0) && (c * (long) area >= 0))
					setPixel(pixmap, i, j, color);
			}
	}

	@Implementation
	protected static void drawPixmap(long src, long dst, int srcX, int srcY, int srcWidth, int srcHeight, int dstX,
			int dstY, int dstWidth, int dstHeight) {
		Pix s = PIXMAPS.get(src), d = PIXMAPS.get(dst);
		for (int j = 0; j < dstHeight; j++)
			for (int i = 0; i < dstWidth; i++) {
				int sx = srcX + i * srcWidth / dstWidth, sy = srcY + j * srcHeight / dstHeight;
				if (sx < s.width && sy < s.height) d.blend(dstX + i, dstY + j, s.get(sx, sy));
			}
	}

	@Implementation
	public static void setBlend(int blending) {
		blend = blending;
	}

	/**
	 * The scale setting is ignored in this stub, so drawPixmap always takes the nearest source
	 * pixel, while gdx2d can also filter bilinearly when the scale is set that way.
	 */
	@Implementation
	public static void setScale(int scale) {
	}

	@Implementation
	public static String getFailureReason() {
		return failure;
	}
}
