package galnofen.android.takeover.impl.plugin.interfaces;

import galnofen.android.takeover.impl.TakeoverRequest;

/**
 * A plugin that serves takeovers. For each plugin the settings give for an event, the SDK calls
 * setDefaultValues, then isAvailable, and on the first available one loadTakeover, which reports
 * through the request's callback.
 */
public interface TakeoverPlugin {
	/**
	 * Returns the request the SDK then uses, possibly with the feature filled in.
	 */
	TakeoverRequest setDefaultValues(TakeoverRequest request);

	boolean isAvailable(TakeoverRequest request);

	/**
	 * Called only when isAvailable returned true and a load, not just a check, was asked for.
	 */
	void loadTakeover(TakeoverRequest request);
}
