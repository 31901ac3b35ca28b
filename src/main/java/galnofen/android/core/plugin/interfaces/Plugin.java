package galnofen.android.core.plugin.interfaces;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * A plugin; the plugin manager registers it on the system channel, so it receives the callbacks
 * of every interface it implements.
 */
public interface Plugin extends GalnofenCallback {
	/**
	 * Called once, after the plugin got its context, services and envars.
	 */
	void init();
}
