package galnofen.android.appstate;

import galnofen.android.GalnofenException;

/**
 * A class for generic exceptions in AppState.
 *
 */
public class AppStateException extends GalnofenException {

	/**
	 * @see java.lang.Exception#Exception(String)
	 */
	public AppStateException(String message) {
		super(message);
	}

	/**
	 * @see java.lang.Exception#Exception(String, Throwable)
	 */
	public AppStateException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * @see java.lang.Exception#Exception(Throwable)
	 */
	public AppStateException(Throwable cause) {
		super(cause);
	}
}
