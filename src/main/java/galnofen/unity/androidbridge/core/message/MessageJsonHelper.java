/*
 * Converts Galnofen messages and their attachments into JSON for the callback messages sent to
 * Unity.
 */
package galnofen.unity.androidbridge.core.message;

import galnofen.android.Attachment;
import galnofen.android.message.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageJsonHelper {

	public static JSONObject toJson(Attachment attachment) {
		// A missing attachment, or one that fails to serialize, yields null; putting a null value
		// leaves the attachment key out of the message JSON.
		if (attachment == null) {
			return null;
		}
		
		try {
			JSONObject json = new JSONObject();

			json.put("cargo", attachment.getCargo());
			json.put("checksum", attachment.getChecksum());
			json.put("fileName", attachment.getFileName());
			json.put("url", attachment.getUrl());

			return json;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	
	public static JSONObject toJson(Message message) {
		// The message itself must not be null, since its getters are called directly.
		JSONObject json = new JSONObject();

        try {
	    	json.put("cargo", message.getCargo());
	        json.put("source", message.getSource());
	        
	        JSONObject attachment = toJson(message.getAttachment());
	        json.put("attachment", attachment);
        } catch (JSONException e) {
			e.printStackTrace();
		}
    
        return json;
	}
}
