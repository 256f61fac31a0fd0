package javax.microedition.khronos.egl;

/**
 * Stand-in for EGL 1.0 (see EGLContext here): the calls libGDX makes while its surface is
 * created. Android's own version makes native EGL objects as soon as it is loaded.
 */
public interface EGL10 extends EGL {
	Object EGL_DEFAULT_DISPLAY = null;

	EGLContext eglGetCurrentContext();

	EGLDisplay eglGetDisplay(Object nativeDisplay);

	boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);
}
