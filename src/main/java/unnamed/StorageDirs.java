package unnamed;

import android.content.Context;

import java.io.File;

final class StorageDirs {
	private StorageDirs() {
	}

	/** The module's folder of that name in the app's files; the cap is the most its cache should hold. */
	static File getAdDirectory(String name, Context context, int cap) {
		File dir = new File(context.getFilesDir(), name);
		// Created when missing; an existing folder is left as it is.
		dir.mkdirs();
		return dir;
	}
}
