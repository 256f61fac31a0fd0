package host;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowSystemClock;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's hands: what a person does to the game's view, and waiting for the game, whose loop
 * runs on its own GL thread while Robolectric's main looper runs on the caller's.
 */
public final class Host {
	private Host() {
	}

	/** Each step's odd part of a millisecond, in nanoseconds, as a device's clock has. */
	private static final Random clockJitter = new Random(1);

	/**
	 * Runs the main looper until the condition holds; fails after 20 seconds. Robolectric's clock,
	 * which the game's frames read too, moves on about as much as the real one.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			step(20, 20);
		}
	}

	/** Lets this much of the game's time pass, four times as fast as real time. */
	public static void passTime(float seconds) {
		for (int i = 0; i < seconds * 25; i++) step(40, 10);
	}

	/** Moves Robolectric's clock by about clockMillis, in uneven steps of nanosecond resolution. */
	private static void step(long clockMillis, long realMillis) {
		Duration duration = Duration.ofNanos(clockMillis * 1000000 - 500000 + clockJitter.nextInt(1000000));
		shadowOf(Looper.getMainLooper()).idleFor(duration);
		// The looper moves the clock by whole milliseconds only; the rest of the step follows.
		ShadowSystemClock.advanceBy(duration.minusMillis(duration.toMillis()));
		try {
			Thread.sleep(realMillis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the call on the render thread, as the game's own code runs, and returns its answer. */
	public static <T> T onGl(final Callable<T> call) {
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					answer.set(new Object[] {call.call()});
				} catch (Exception e) {
					answer.set(e);
				}
			}
		});
		waitFor("the render thread", () -> answer.get() != null);
		if (answer.get() instanceof Exception) throw new AssertionError((Exception) answer.get());
		@SuppressWarnings("unchecked")
		T t = (T) ((Object[]) answer.get())[0];
		return t;
	}

	/** Taps the game's view at a point of the game's 720x1280 space (y up), then lets a few frames run. */
	public static void tap(float x, float y) {
		View view = ((AndroidGraphics) Gdx.graphics).getView();
		float sx = x * view.getWidth() / 720f, sy = (1280 - y) * view.getHeight() / 1280f;
		touch(view, MotionEvent.ACTION_DOWN, sx, sy);
		touch(view, MotionEvent.ACTION_UP, sx, sy);
		frames(3);
	}

	/** Drags a finger through the points of the game's space, from the first to the last. */
	public static void swipe(float[][] points) {
		View view = ((AndroidGraphics) Gdx.graphics).getView();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			touch(view, action, points[i][0] * view.getWidth() / 720f, (1280 - points[i][1]) * view.getHeight() / 1280f);
			frames(1);
		}
		float[] last = points[points.length - 1];
		touch(view, MotionEvent.ACTION_UP, last[0] * view.getWidth() / 720f, (1280 - last[1]) * view.getHeight() / 1280f);
		frames(3);
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Waits until the game has drawn this many more frames. */
	public static void frames(int count) {
		for (int i = 0; i < count; i++) onGl(() -> null);
	}
}
