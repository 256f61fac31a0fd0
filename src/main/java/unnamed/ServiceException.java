package unnamed;

/**
 * The report service answered with an error.
 */
public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * JobRunnerBase copies this message into the JobRunningException a failed report throws.
	 */
	public ServiceException(String message) {
		super(message);
	}
}
