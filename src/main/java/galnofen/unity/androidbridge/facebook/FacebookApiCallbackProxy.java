/*
 * Adapts the Facebook API callback to Unity. Each outcome is packed into a callback message with
 * its method name, the interface name and an argument map, turned into a string and sent through
 * the bridge. The cargo object is passed through as received.
 */
package galnofen.unity.androidbridge.facebook;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.facebook.FacebookApiCallback;
import galnofen.android.facebook.FacebookApiException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookApiCallbackProxy extends BaseGalnofenCallbackProxy implements
		FacebookApiCallback {

	public FacebookApiCallbackProxy(String objectGroupId, String handlerClass) {
		super(objectGroupId, handlerClass);
	}
	
	/**
	 * Flattens the exception into a JSON object holding its string form, request status code,
	 * error message, error type and error code. A failed put is printed, and the keys already
	 * added are kept.
	 */
	private static JSONObject toJson(final FacebookApiException e){
		JSONObject json = new JSONObject();
		try {
			json.put("message", e.toString());
			json.put("requestStatusCode", e.getRequestStatusCode());
			json.put("errorMessage", e.getErrorMessage());
			json.put("errorType", e.getErrorType());
			json.put("errorCode", e.getErrorCode());
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return json;
	}

	@Override
	public void onFacebookApiFail(final FacebookApiException e, final JSONObject cargo) {
		
		String message = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookApiFail", "FacebookApiCallback", new HashMap<String, Object>(){
			{
				put("exception", toJson(e));
				put("cargo", cargo);
			}
		}).toString();
		
		GalnofenBridge.sendMessageToUnity(message);
	}

	@Override
	public void onFacebookApiResponse(final Map<String, Object> graphObject, final JSONObject cargo) {

		String message = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookApiResponse", "FacebookApiCallback", new HashMap<String, Object>(){
			{ 
				// The graph object map is copied into a JSONObject so that it serializes as nested
				// JSON rather than as a map's string form.
				put("graphObject", new JSONObject(graphObject));
				put("cargo", cargo);
			}
		}).toString();
		
		GalnofenBridge.sendMessageToUnity(message);
	}
}
