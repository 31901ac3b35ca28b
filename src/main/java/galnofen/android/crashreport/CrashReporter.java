/*
 * A flag in preferences links two runs. The Recorder sets it when an uncaught exception reaches
 * the default handler. On the next run, start clears it and queues one onPreviousCrashDetect call
 * in a BufferedProxy. Registered as a CallbackChangeCallback, the reporter hands the queued call
 * to each callback added later, through flushToInstance.
 */
package galnofen.android.crashreport;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import galnofen.android.core.callback.BufferedProxy;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.util.Logger;

/**
 * Records an uncaught exception (then lets the handler installed before it act), and on the next
 * start reports it once through CrashReportCallback, held until such a callback is added.
 */
public class CrashReporter implements CallbackChangeCallback {
	private static final Logger logger = new Logger(CrashReporter.class);
	private static final String PREFERENCES = "galnofen.crashreport";
	private static final String KEY_CRASHED = "crashed";
	/**
	 * Static so that the process-wide Recorder writes to the preferences of the reporter started
	 * last. It is volatile because a crash can come on any thread.
	 */
	private static volatile CrashReporter current;
	private static Thread.UncaughtExceptionHandler previous;
	private final SharedPreferences preferences;
	private final BufferedProxy bufferedProxy = new BufferedProxy(CrashReportCallback.class);

	public CrashReporter(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Reports a crash recorded by the previous run and records crashes of this one.
	 */
	public void start(CallbackCenter callbackCenter) {
		if (preferences.getBoolean(KEY_CRASHED, false)) {
			// The flag is cleared before the call is queued, so one crash is reported on one start
			// only.
			preferences.edit().remove(KEY_CRASHED).commit();
			try {
				bufferedProxy.cacheInvocation(CrashReportCallback.class.getMethod("onPreviousCrashDetect"), new Serializable[0]);
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException(e);
			}
		}
		callbackCenter.addCallback(this);
		current = this;
		install();
	}

	private static synchronized void install() {
		// Without this check, a second start would store a Recorder as previous, and the Recorder
		// would then call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() instanceof Recorder) {
			return;
		}
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Recorder());
	}

	private static class Recorder implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable e) {
			logger.e("uncaught exception in " + thread.getName(), e);
			if (current != null) {
				// commit rather than apply, so that the flag reaches storage while the process is
				// still ending.
				current.preferences.edit().putBoolean(KEY_CRASHED, true).commit();
			}
			if (previous != null) {
				previous.uncaughtException(thread, e);
			}
		}
	}

	@Override
	public void onCallbackAdd(GalnofenCallback callback) {
		bufferedProxy.flushToInstance(callback);
	}

	/**
	 * A removed callback needs nothing undone.
	 */
	@Override
	public void onCallbackRemove(GalnofenCallback callback) {
	}
}
