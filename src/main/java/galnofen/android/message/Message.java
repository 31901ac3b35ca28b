package galnofen.android.message;

import java.io.Serializable;

import galnofen.android.Attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message delivered to the game (by push, by the server or by a plugin): its source, its cargo
 * and an optional attachment. Kept as JSON text so that it stays serializable.
 */
@SuppressWarnings("serial")
public class Message implements Serializable {
	/**
	 * Kept as text. Each getter parses it anew, so a change to a returned JSONObject never reaches
	 * the message.
	 */
	private final String json;

	public Message(JSONObject jsonObject) {
		this.json = jsonObject.toString();
	}

	protected JSONObject getJson() {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			// The text came from JSONObject.toString, so a parse failure is not expected and is
			// not a checked exception.
			throw new IllegalStateException(e);
		}
	}

	public Object getCargo() {
		// Null when there is no "cargo" object.
		return getJson().optJSONObject("cargo");
	}

	public String getSource() {
		return getJson().optString("source", null);
	}

	/**
	 * Null when the message has none.
	 */
	public Attachment getAttachment() {
		JSONObject attachment = getJson().optJSONObject("attachment");
		return attachment == null ? null : new Attachment(attachment);
	}
}
