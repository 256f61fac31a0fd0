package javax.microedition.khronos.egl;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for EGL's entry point, which has no device here (Android's own needs a native EGL that
 * Robolectric does not load; javax classes are loaded outside its sandbox, so this class, ahead of
 * android-all on the class path, takes its place). getEGL() gives an EGL10 whose calls do nothing
 * and answer "no".
 */
public abstract class EGLContext {
	/**
	 * A new EGL each call; Android's returns one shared instance.
	 */
	public static EGL getEGL() {
		return (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
			Class<?> type = method.getReturnType();
			return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
		});
	}

	public abstract GL getGL();
}
