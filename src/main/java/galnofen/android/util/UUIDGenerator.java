package galnofen.android.util;

import java.util.UUID;

public class UUIDGenerator {
	/**
	 * A random (type 4) UUID; its bits come from a SecureRandom.
	 */
	public static String generateSecureUUID() {
		// The 36-character text form: 8-4-4-4-12 hex digits with hyphens.
		return UUID.randomUUID().toString();
	}
}
