package galnofen.android.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;

/**
 * Keeps the activity in front and hands the host activity's lifecycle and results to the
 * ActivityLifecycleCallbacks on the system channel (the plugins).
 */
public class ActivityLifecycleHandler {
	private final CallbackCenter callbackCenter;
	/**
	 * volatile: the lifecycle calls write it on the main thread, and getCurrentActivity may read
	 * it from any thread.
	 */
	private volatile Activity currentActivity;

	public ActivityLifecycleHandler(CallbackCenter callbackCenter) {
		this.callbackCenter = callbackCenter;
	}

	/**
	 * Null before the first onCreate and after the current activity's onDestroy.
	 */
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	private ActivityLifecycleCallback plugins() {
		return callbackCenter.getCallbackOnSystemChannel(ActivityLifecycleCallback.class);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		currentActivity = activity;
		plugins().onCreate(activity, savedInstanceState);
	}

	public void onResume(Activity activity) {
		// Resume also sets it, so going back to an activity that was already created makes it
		// current again.
		currentActivity = activity;
		plugins().onResume(activity);
	}

	public void onPause(Activity activity) {
		plugins().onPause(activity);
	}

	public void onDestroy(Activity activity) {
		plugins().onDestroy(activity);
		// Cleared only when the destroyed activity is still current, so a later activity that has
		// already resumed stays.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		plugins().onActivityResult(activity, requestCode, resultCode, data);
	}
}
