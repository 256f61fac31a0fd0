/*
 * A checked exception that carries only a message.
 */
package unnamed;

public class AdException extends Exception {
	private static final long serialVersionUID = 1L;

	public AdException(String message) {
		super(message);
	}
}
