package galnofen.android.core.plugin.callbacks;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Told of every callback added to or removed from the CallbackCenter.
 */
public interface CallbackChangeCallback extends GalnofenCallback {
	/**
	 * CrashReporter uses this to hand a held report to each callback added.
	 */
	void onCallbackAdd(GalnofenCallback callback);

	void onCallbackRemove(GalnofenCallback callback);
}
