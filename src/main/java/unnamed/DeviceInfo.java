package unnamed;

import android.content.Context;
import android.os.Build;

import com.IQzone.android.configuration.PostitialControlObject;

import java.util.UUID;

/**
 * The device as the report service knows it, and the loader of modules by class name.
 */
final class DeviceInfo {
	static String getDeviceId() {
		// Name-based UUID of the build fields: the same device and build always give the same id,
		// with nothing stored.
		return UUID.nameUUIDFromBytes((Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT).getBytes()).toString();
	}

	static String getPlatformVersion() {
		return Build.VERSION.RELEASE;
	}

	/** Makes the module the class names, handing it the context and the host's control; null when it can't. */
	AdComponentHost loadModule(String className, Context context, PostitialControlObject control) {
		try {
			// Needs a public (Context, PostitialControlObject) constructor. A missing class or
			// constructor, or one that throws, gives null.
			return (AdComponentHost) Class.forName(className).getConstructor(Context.class, PostitialControlObject.class)
					.newInstance(context, control);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
