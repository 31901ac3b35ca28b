package galnofen.android.util;

import org.json.JSONObject;

/**
 * A name-to-name map read from the envars, for example app event names to an ad network's action
 * ids.
 */
public class Mappings {
	private final JSONObject map;

	public Mappings(JSONObject map) {
		// A null map behaves as an empty one.
		this.map = map == null ? new JSONObject() : map;
	}

	/**
	 * Returns null when the key is unmapped.
	 */
	public String map(String key) {
		// A null key gives null without a lookup.
		return key == null ? null : map.optString(key, null);
	}
}
