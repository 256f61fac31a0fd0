package unnamed;

import java.util.HashSet;

/**
 * A set of the adapter's handlers, trackers or callbacks.
 */
final class AdSet extends HashSet<Object> {
	/**
	 * Holds plain Objects, so callers must cast what they take out; duplicates are dropped.
	 */
	private static final long serialVersionUID = 1L;
}
