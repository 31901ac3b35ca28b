package com.nativex.common;

/**
 * The SDK's one log facade. Errors are always logged; debug, info and warning lines only after
 * MonetizationManager.enableLogging(true).
 */
public class Log {
	private static final String TAG = "NativeX";
	/**
	 * One static flag for every caller; AdvertiserManager.initialize with debug also turns it on.
	 */
	private static boolean enabled = false;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static void d(String message) {
		if (enabled) android.util.Log.d(TAG, message);
	}

	public static void d(String message, Throwable t) {
		if (enabled) android.util.Log.d(TAG, message, t);
	}

	public static void i(String message) {
		if (enabled) android.util.Log.i(TAG, message);
	}

	public static void w(String message) {
		if (enabled) android.util.Log.w(TAG, message);
	}

	/**
	 * Errors ignore the flag.
	 */
	public static void e(String message) {
		android.util.Log.e(TAG, message);
	}

	public static void e(String message, Throwable t) {
		android.util.Log.e(TAG, message, t);
	}
}
