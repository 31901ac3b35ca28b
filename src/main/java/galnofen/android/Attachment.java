package galnofen.android;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file attached to a message: where to fetch it, its name and checksum, and its cargo.
 */
@SuppressWarnings("serial")
public class Attachment implements Serializable {
	private final String json;

	public Attachment(JSONObject json) {
		// Kept as a string because JSONObject is not Serializable.
		this.json = json.toString();
	}

	private JSONObject json() {
		try {
			// Parsed anew on every getter call; text from toString always parses back.
			return new JSONObject(json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public Object getCargo() {
		return json().optJSONObject("cargo");
	}

	public Object getChecksum() {
		// Null when the key is absent.
		return json().optString("checksum", null);
	}

	public Object getFileName() {
		return json().optString("fileName", null);
	}

	public Object getUrl() {
		return json().optString("url", null);
	}
}
