package unnamed;

/**
 * Handles the ad types of the interstitial adapter.
 */
final class AdTypeHandler {
}
