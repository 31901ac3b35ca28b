package galnofen.android.core.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's reason for refusing a call: a type (for example UNKNOWN_ENTITY), a subtype (for
 * example UNKNOWN_APPSTATE) and a message.
 */
public class ApiError {
	private final JSONObject json;

	public ApiError(JSONObject json) {
		this.json = json;
	}

	public String getType() {
		// A missing field gives null, and toString then prints "null" in its place.
		return json.optString("type", null);
	}

	public String getSubtype() {
		return json.optString("subtype", null);
	}

	public String getMessage() {
		return json.optString("message", null);
	}

	JSONObject toJson() throws JSONException {
		// A copy made through the text, so the caller can change it without touching this error.
		return new JSONObject(json.toString());
	}

	@Override
	public String toString() {
		return getType() + "/" + getSubtype() + ": " + getMessage();
	}
}
