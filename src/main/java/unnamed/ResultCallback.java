package unnamed;

/**
 * A callback that the caller hands in: gets a result and may answer one.
 */
public interface ResultCallback {
	Object onResult(Object result);
}
