package unnamed;

import java.util.EnumSet;
import java.util.Set;

/**
 * Which ad types are shown as a portrait interstitial and which in landscape.
 */
final class AbstractInterstitialHolder {
	/**
	 * EnumSet: membership checks are cheap, and iteration follows AdType's declaration order.
	 */
	static final Set<AdType> interstitialTypes = EnumSet.of(AdType.STATIC_INTERSTITIAL, AdType.RICH_MEDIA_INTERSTITIAL,
			AdType.TABLET_STATIC_INTERSTITIAL, AdType.TABLET_RICH_MEDIA_INTERSTITIAL, AdType.RICH_MEDIA_GENERIC, AdType.VIDEO);
	/**
	 * These landscape types are kept apart from the portrait interstitial types above; no type is
	 * in both sets.
	 */
	static final Set<AdType> landscapeTypes = EnumSet.of(AdType.STATIC_INTERSTITIAL_LANDSCAPE,
			AdType.RICH_MEDIA_INTERSTITIAL_LANDSCAPE, AdType.TABLET_STATIC_INTERSTITIAL_LANDSCAPE,
			AdType.TABLET_RICH_MEDIA_INTERSTITIAL_LANDSCAPE);

	private AbstractInterstitialHolder() {
	}
}
