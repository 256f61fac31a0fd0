package unnamed;

/**
 * Listens to a cache.
 */
final class CacheListener {
}
