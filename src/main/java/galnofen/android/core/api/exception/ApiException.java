package galnofen.android.core.api.exception;

import galnofen.android.GalnofenException;

/**
 * An API call could not be sent or was answered with an error.
 */
@SuppressWarnings("serial")
public class ApiException extends GalnofenException {
	public ApiException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause so its stack trace is not lost.
	 */
	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
