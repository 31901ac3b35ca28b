package galnofen.android;

/**
 * The SDK's root exception. Its message is what reaches Unity in the "exceptions" and "exception"
 * fields.
 *
 * @see Exception
 */
public class GalnofenException extends Exception {
	/**
	 * Fixed at 1 so serialized instances stay readable while the class keeps its shape.
	 */
	private static final long serialVersionUID = 1L;

	public GalnofenException(String message) {
		super(message);
	}

	public GalnofenException(String message, Throwable cause) {
		super(message, cause);
	}

	public GalnofenException(Throwable cause) {
		super(cause);
	}
}
