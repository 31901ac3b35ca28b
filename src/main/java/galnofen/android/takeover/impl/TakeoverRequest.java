package galnofen.android.takeover.impl;

import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;

import org.json.JSONObject;

/**
 * A takeover event put to one plugin: the plugin's name and the feature asked of it (null until
 * the plugin's default), the game's extras, and the event, response and callback of the load.
 */
public class TakeoverRequest {
	private final String plugin;
	/**
	 * Volatile and settable, so setDefaultValues may fill in the feature when the settings gave
	 * none.
	 */
	private volatile String feature;
	private final JSONObject extras;
	/**
	 * The event and response are the same instances for every plugin tried in one load.
	 */
	private final TakeoverEvent takeoverEvent;
	private final TakeoverResponse takeoverResponse;
	private final TakeoverCallback callback;

	public TakeoverRequest(String plugin, String feature, JSONObject extras, TakeoverEvent takeoverEvent,
			TakeoverResponse takeoverResponse, TakeoverCallback callback) {
		this.plugin = plugin;
		this.feature = feature;
		this.extras = extras;
		this.takeoverEvent = takeoverEvent;
		this.takeoverResponse = takeoverResponse;
		this.callback = callback;
	}

	public String getPlugin() {
		return plugin;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public JSONObject getExtras() {
		return extras;
	}

	public TakeoverEvent getTakeoverEvent() {
		return takeoverEvent;
	}

	public TakeoverResponse getTakeoverResponse() {
		return takeoverResponse;
	}

	public TakeoverCallback getCallback() {
		return callback;
	}
}
