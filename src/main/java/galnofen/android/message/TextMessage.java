package galnofen.android.message;

import org.json.JSONObject;

/**
 * A message carrying texts under keys (for example one per language) in its "text" object.
 */
@SuppressWarnings("serial")
public class TextMessage extends Message {

	public TextMessage(JSONObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * Returns null when the message has no text under that key.
	 */
	public String getText(String key) {
		JSONObject text = getJson().optJSONObject("text");
		// Example: for text {"en": "Hi"}, getText("en") is "Hi" and getText("de") is null.
		return text == null ? null : text.optString(key, null);
	}
}
