package host;

import com.badlogic.gdx.utils.SharedLibraryLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libGDX's native libraries (gdx, gdx-freetype): nothing is loaded, the other host
 * shadows do the natives' work in Java.
 */
@Implements(value = SharedLibraryLoader.class, isInAndroidSdk = false)
public class ShadowSharedLibraryLoader {
	@Implementation
	public void load(String libraryName) {
	}
}
