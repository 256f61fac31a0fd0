package host;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the GPU and its GL thread. The renderer runs on a thread of its own, as on a
 * device: onSurfaceCreated, onSurfaceChanged with the view's size, then onDrawFrame about 60 times
 * a second while the view is resumed. The GL it gets is a plain GL10 that draws nothing. Starting
 * it also tells Robolectric's MediaPlayer that every data source is a short clip, so music loads.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
	@RealObject
	private GLSurfaceView view;
	private volatile boolean paused;
	private int textures;

	@Implementation
	protected void setRenderer(final GLSurfaceView.Renderer renderer) {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				render(renderer);
			}
		}, "GLThread");
		thread.setDaemon(true);
		thread.start();
	}

	private void render(GLSurfaceView.Renderer renderer) {
		GL10 gl = (GL10) plain(GL10.class);
		while (view.getWidth() == 0 || !view.isAttachedToWindow()) sleep(10);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		// The thread ends once the view has left its window, as when the activity is destroyed.
		// A frame that throws is reported and the loop goes on, so that pausing the app still ends.
		Throwable reported = null;
		while (view.isAttachedToWindow()) {
			try {
				if (!paused) renderer.onDrawFrame(gl);
			} catch (Throwable t) {
				if (reported == null) t.printStackTrace();
				reported = t;
			}
			sleep(16);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** An implementation of the interface that does nothing, with GL's few answers filled in. */
	Object plain(Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> answer(method, args));
	}

	private Object answer(Method method, Object[] args) {
		switch (method.getName()) {
		case "glGetString":
			return "plain";
		case "glGetIntegerv":
			return fill(args, 4096);
		case "glGenTextures":
		case "glGenBuffers":
			return fill(args, ++textures);
		default:
			Class<?> type = method.getReturnType();
			return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
		}
	}

	/** Writes GL's answer into the IntBuffer or int[] that the call hands in. */
	private static Object fill(Object[] args, int value) {
		if (args[1] instanceof IntBuffer) {
			IntBuffer ids = (IntBuffer) args[1];
			ids.put(ids.position(), value);
		} else {
			((int[]) args[1])[(Integer) args[2]] = value;
		}
		return null;
	}

	@Implementation
	protected void onPause() {
		paused = true;
	}

	@Implementation
	protected void onResume() {
		paused = false;
	}

	@Implementation
	protected void setEGLConfigChooser(GLSurfaceView.EGLConfigChooser configChooser) {
	}

	@Implementation
	protected void setEGLConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
	}

	/**
	 * The mode is ignored, so frames always come continuously; in Android, RENDERMODE_WHEN_DIRTY
	 * draws only when requestRender asks.
	 */
	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	@Implementation
	protected void requestRender() {
	}

	/**
	 * A queued event is dropped here; Android's GLSurfaceView runs it on the GL thread before the
	 * next frame.
	 */
	@Implementation
	protected void queueEvent(Runnable r) {
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}
}
