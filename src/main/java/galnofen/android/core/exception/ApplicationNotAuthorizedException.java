package galnofen.android.core.exception;

import galnofen.android.GalnofenException;

/**
 * The SDK is not ready or the server has not accepted the app's init yet.
 */
@SuppressWarnings("serial")
public class ApplicationNotAuthorizedException extends GalnofenException {
	/**
	 * Thrown with a message only; no underlying exception is attached.
	 */
	public ApplicationNotAuthorizedException(String message) {
		super(message);
	}
}
