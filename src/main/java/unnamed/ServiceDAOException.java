package unnamed;

/**
 * The report service could not be reached or read.
 */
public class ServiceDAOException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Only the message is kept; no cause is attached.
	 */
	public ServiceDAOException(String message) {
		super(message);
	}
}
