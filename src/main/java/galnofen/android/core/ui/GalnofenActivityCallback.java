package galnofen.android.core.ui;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Asks the {@link GalnofenActivity} showing a web view to close (the activities showing one are on
 * the system channel).
 */
public interface GalnofenActivityCallback extends GalnofenCallback {
	/**
	 * Each activity compares the id with its own; the others ignore it.
	 */
	void onRequestClose(String webviewId);
}
