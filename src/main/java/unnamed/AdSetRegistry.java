/*
 * Turns dp into pixels with the display's density, truncated: 10 dp at density 1.5 gives 15.
 */
package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

final class AdSetRegistry {
	private AdSetRegistry() {
	}

	static int dpToPx(Resources resources, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}
}
