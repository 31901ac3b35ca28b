/*
 * A GalnofenException subtype with no state of its own, made from either a message or a wrapped
 * cause.
 */
package galnofen.android.core.exception;

import galnofen.android.GalnofenException;

@SuppressWarnings("serial")
public class ModuleNotFoundException extends GalnofenException {
	public ModuleNotFoundException(String message) {
		super(message);
	}

	public ModuleNotFoundException(Throwable cause) {
		super(cause);
	}
}
