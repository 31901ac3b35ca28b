package galnofen.android.util;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

	/**
	 * Walks the path of object keys from root; a null root or a missing key gives a Traverse whose
	 * value is null, so the as* methods answer their defaults.
	 */
	public static Traverse traverse(JSONObject root, String... path) {
		Object value = root;
		for (String key : path) {
			// A path through a non-object ends in null, not an error: traverse({"a":1}, "a", "b")
			// gives null.
			value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
		}
		// JSONObject.NULL counts as missing, so the defaults apply. An empty path gives the root
		// itself.
		return new Traverse(value == JSONObject.NULL ? null : value);
	}

	/**
	 * Returns a new object holding base's keys with overlay's put over them; nested objects are
	 * merged the same way, anything else in overlay replaces the base value. Either may be null.
	 */
	public static JSONObject mergeJSONObject(JSONObject base, JSONObject overlay) {
		JSONObject merged = new JSONObject();
		try {
			// Base goes in first and then overlay, so overlay's keys win.
			for (JSONObject source : new JSONObject[] { base, overlay }) {
				if (source == null) {
					continue;
				}
				for (Iterator<String> keys = source.keys(); keys.hasNext();) {
					String key = keys.next();
					Object value = source.get(key);
					Object old = merged.opt(key);
					// Only two objects merge; an array in overlay replaces the base array whole.
					// {"a":{"x":1,"y":2}} under {"a":{"y":3}} gives {"a":{"x":1,"y":3}}.
					if (value instanceof JSONObject && old instanceof JSONObject) {
						value = mergeJSONObject((JSONObject) old, (JSONObject) value);
					}
					// Values not merged are put as they are. A nested object found in only one
					// input is shared with it, not copied.
					merged.put(key, value);
				}
			}
		} catch (JSONException e) {
			// Rethrown unchecked so callers need not handle JSONException.
			throw new IllegalArgumentException(e);
		}
		return merged;
	}

	/**
	 * Copies a bundle's extras into a JSON object; string values holding a JSON object are parsed.
	 */
	public static JSONObject fromBundle(Bundle bundle) {
		JSONObject json = new JSONObject();
		if (bundle == null) {
			return json;
		}
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			try {
				// Only text that looks like an object is tried. Arrays held in strings stay
				// strings.
				if (value instanceof String && ((String) value).trim().startsWith("{")) {
					try {
						value = new JSONObject((String) value);
					} catch (JSONException e) {
						// not JSON after all: kept as the string
					}
				}
				// Nested bundles become nested objects the same way.
				json.put(key, value instanceof Bundle ? fromBundle((Bundle) value) : JSONObject.wrap(value));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return json;
	}

	/**
	 * The value found at the end of a path, read as the type asked for or the default.
	 */
	public static class Traverse {
		private final Object value;

		Traverse(Object value) {
			this.value = value;
		}

		public JSONObject asJSONObject() {
			return asJSONObject(null);
		}

		public JSONObject asJSONObject(JSONObject dflt) {
			return value instanceof JSONObject ? (JSONObject) value : dflt;
		}

		public String asString(String dflt) {
			// An object is never turned into text. Numbers and booleans come back as their
			// toString.
			return value == null || value instanceof JSONObject ? dflt : value.toString();
		}

		public long asLong(long dflt) {
			if (value instanceof Number) {
				// Fractions are cut off: 2.9 gives 2.
				return ((Number) value).longValue();
			}
			try {
				// A string must hold a whole integer: "12" gives 12, "12.5" gives the default. A
				// boolean also gives the default.
				return value instanceof String ? Long.parseLong((String) value) : dflt;
			} catch (NumberFormatException e) {
				return dflt;
			}
		}

		public int asInt(int dflt) {
			// Narrowed from long, so a value past int's range wraps around rather than falling
			// back to the default.
			return (int) asLong(dflt);
		}
	}
}
