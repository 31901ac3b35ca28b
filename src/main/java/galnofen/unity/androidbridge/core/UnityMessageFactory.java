/*
 * Builds the JSON envelopes sent to Unity, where the type field, api or callback, tells the Unity
 * side which shape it is reading. If a put throws JSONException, the error is printed and the
 * partly filled object is still returned.
 */
package galnofen.unity.androidbridge.core;

import java.util.List;
import java.util.Map;

import galnofen.android.GalnofenException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityMessageFactory {

	public static JSONObject createApiMessage(String apiMethod, String method, JSONObject payloadJson, List<GalnofenException> exceptions) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "api");
			json.put("apiMethod", apiMethod);
			json.put("method", method);
			json.put("apiPayload", payloadJson);
			// Only exception messages are sent; a null list leaves out the key, while an empty
			// list gives an empty array.
			if (exceptions != null) {
				JSONArray exps = new JSONArray();
				for (GalnofenException exception : exceptions) {
					exps.put(exception.getMessage());
				}

				json.put("exceptions", exps);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
	
	public static JSONObject createCallbackMessage(
			final String objectGroupId,
			final String handlerClass,
			final String event, 
			final String interfaceName,
			final Map<String, Object> args) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "callback");
			json.put("objectGroupId", objectGroupId);
			json.put("method", event);
			json.put("interface", interfaceName);
			json.put("handler", handlerClass);
			json.put("params", new JSONObject(args));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
}
