package galnofen.android.appstate;

/**
 * Used for throwing timeout errors
 *
 */
public class AppStateTimeoutException extends AppStateException {

	/**
	 * @see java.lang.Exception#Exception(String)
	 */
	public AppStateTimeoutException(String message) {
		super(message);
	}

	/**
	 * @see java.lang.Exception#Exception(String, Throwable)
	 */
	public AppStateTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * @see java.lang.Exception#Exception(Throwable)
	 */
	public AppStateTimeoutException(Throwable cause) {
		super(cause);
	}

}
