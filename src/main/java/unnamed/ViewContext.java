package unnamed;

import android.content.Context;

/**
 * The context the module's views are made in.
 */
final class ViewContext {
	final Context context;

	ViewContext(Context context) {
		// The module's views are made in this context.
		this.context = context;
	}
}
