package unnamed;

/**
 * The module's logger.
 */
final class Logger {
}
