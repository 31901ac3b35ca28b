package galnofen.android.appstate.impl;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Tells AppstatePlugin, on the system channel, when a restore starts and ends (no backup goes out
 * in between) and when a backup has its answer, so that the next owner's backup goes.
 */
public interface AppStateStatusCallback extends GalnofenCallback {
	void onRestoreStart();

	void onRestoreFinish();

	/**
	 * Called once a backup has its answer, whatever that answer is.
	 */
	void handleNextBackup();
}
