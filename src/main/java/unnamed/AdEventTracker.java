package unnamed;

/**
 * Tracks the adapter's ad events.
 */
final class AdEventTracker {
}
