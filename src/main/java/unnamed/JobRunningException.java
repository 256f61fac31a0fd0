package unnamed;

/**
 * Thrown by a job that failed; the job stays queued.
 */
public class JobRunningException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Only the message is kept; no cause is attached.
	 */
	public JobRunningException(String message) {
		super(message);
	}
}
