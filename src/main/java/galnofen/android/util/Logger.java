package galnofen.android.util;

import android.util.Log;

/**
 * Thin wrapper over {@link Log} tagged with the simple name of the class that owns it. The forms
 * taking a format and arguments use {@link String#format(String, Object...)}.
 */
public class Logger {
	private final String tag;

	public Logger(Class<?> owner) {
		// Only the simple name is used, so classes of the same name in different packages share a
		// tag.
		tag = owner.getSimpleName();
	}

	public void d(String message) {
		Log.d(tag, message);
	}

	public void d(String format, Object... args) {
		// Formatted in the default locale. In this form a literal '%' in the message must be
		// doubled.
		Log.d(tag, String.format(format, args));
	}

	public void d(Throwable t) {
		// A throwable without a message logs the text "null".
		Log.d(tag, String.valueOf(t.getMessage()), t);
	}

	public void i(String message) {
		Log.i(tag, message);
	}

	public void w(String message) {
		Log.w(tag, message);
	}

	public void w(String format, Object... args) {
		Log.w(tag, String.format(format, args));
	}

	public void w(Throwable t) {
		Log.w(tag, String.valueOf(t.getMessage()), t);
	}

	public void e(String message) {
		Log.e(tag, message);
	}

	public void e(Throwable t) {
		Log.e(tag, String.valueOf(t.getMessage()), t);
	}

	public void e(String message, Throwable t) {
		Log.e(tag, message, t);
	}
}
