package galnofen.android.util;

import java.util.Locale;

/**
 * Checks owner and key names given by the game: names starting with "galnofen" belong to the SDK.
 */
public class KeyValidation {
	private static final String RESERVED_PREFIX = "galnofen";

	/**
	 * Returns the name trimmed; a null name or one in the reserved namespace is refused.
	 */
	public static String validateReservedNamespace(String name) {
		if (name == null) {
			throw new IllegalArgumentException("missing name");
		}
		String trimmed = name.trim();
		// Checked without regard to case after trimming, so " Galnofen_x" and "GALNOFEN" are both
		// refused.
		if (trimmed.toLowerCase(Locale.US).startsWith(RESERVED_PREFIX)) {
			throw new IllegalArgumentException("reserved name: " + trimmed);
		}
		return trimmed;
	}
}
