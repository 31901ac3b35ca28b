package galnofen.android.util;

import galnofen.android.core.services.DeviceId;

/**
 * Puts the device's values in for their tokens: {installId} (this install's id) and {androidId}
 * (the ANDROID_ID); a value the device does not give becomes empty.
 */
public class StringInterpolation {
	private final DeviceId deviceId;

	public StringInterpolation(DeviceId deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Null stays null.
	 */
	public String interpolateString(String text) {
		if (text == null) {
			return null;
		}
		// Every occurrence is replaced: "{installId}-{installId}" gets the id twice. Other braces
		// are left as they are.
		return text.replace("{installId}", value(deviceId.getInstallId())).replace("{androidId}", value(deviceId.getAndroidId()));
	}

	private static String value(String value) {
		return value == null ? "" : value;
	}
}
