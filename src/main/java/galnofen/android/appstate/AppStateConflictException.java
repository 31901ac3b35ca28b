package galnofen.android.appstate;

/**
 * Thrown when a backup does not match the server's checksum.
 */
public class AppStateConflictException extends AppStateException {

	/**
	 * @see java.lang.Exception#Exception(String)
	 */
	public AppStateConflictException(String message) {
		super(message);
	}

	/**
	 * @see java.lang.Exception#Exception(String, Throwable)
	 */
	public AppStateConflictException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * @see java.lang.Exception#Exception(Throwable)
	 */
	public AppStateConflictException(Throwable cause) {
		super(cause);
	}
	
}
