package galnofen.android.core.plugin.callbacks;

/**
 * Tells a plugin that its envars were loaded (after init) or changed.
 */
public interface EnvarsLifecycleCallback {
	/**
	 * This does not extend GalnofenCallback, unlike the other callback interfaces.
	 */
	void onEnvarsLoaded();

	void onEnvarsUpdate();
}
