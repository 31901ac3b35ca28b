package galnofen.android.crashreport;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Sent at most once per recorded crash.
 */
public interface CrashReportCallback extends GalnofenCallback {
	/**
	 * The previous run of the app ended with an uncaught exception.
	 */
	void onPreviousCrashDetect();
}
