package unnamed;

/**
 * Supplies a value when asked; the caller hands it in, or the module makes one.
 */
public interface SettingsSource {
	/**
	 * CachedQueue asks only when its cache holds no list yet.
	 */
	Object get() throws AdException;
}
