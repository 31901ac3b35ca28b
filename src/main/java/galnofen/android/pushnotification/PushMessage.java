package galnofen.android.pushnotification;

import java.io.Serializable;

import galnofen.android.message.Message;

import org.json.JSONObject;

/**
 * PushMessage is a {@link Message} object for payload of push message.
 * 
 *
 * @see Message
 */
public class PushMessage extends Message implements Serializable {

	/**
	 * Constructs an instance of {@link PushMessage}
	 * @param jsonObject the JSON object to construct the message.
	 * @see JSONObject
	 */
	public PushMessage(JSONObject jsonObject) {
		// The JSON object is passed unchanged to Message, and this class adds no fields of its
		// own.
		super(jsonObject);
	}
}
