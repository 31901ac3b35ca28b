/*
 * Adapts the Facebook dialog callback to Unity, sending cancel, failure and response as callback
 * messages that carry the caller's cargo. The type tag sent is this proxy's own class name, not an
 * interface name.
 */
package galnofen.unity.androidbridge.facebook;

import android.os.Bundle;

import java.util.HashMap;

import galnofen.android.facebook.FacebookDialogCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookDialogCallbackProxy extends BaseGalnofenCallbackProxy
		implements FacebookDialogCallback {

	public FacebookDialogCallbackProxy(String objectGroupId, String handlerClass) {
		super(objectGroupId, handlerClass);
	}
	
	/**
	 * Copies every bundle entry into JSON. A value that put rejects is printed and skipped, and
	 * the remaining keys are still copied.
	 */
	private static JSONObject toJson(final Bundle bundle){
		JSONObject json = new JSONObject();
		for(String key : bundle.keySet()){
			Object object = bundle.get(key);
			try {
				json.put(key, object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return json;
	}

	@Override
	public void onFacebookDialogCancel(final JSONObject cargo) {
		
		String message = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookDialogCancel", "FacebookDialogCallbackProxy", new HashMap<String, Object>(){
			{
				put("cargo", cargo);
			}
		}).toString();
		
		GalnofenBridge.sendMessageToUnity(message);
	}

	@Override
	public void onFacebookDialogFail(final Exception e, final JSONObject cargo) {
		
		String message = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookDialogFail", "FacebookDialogCallbackProxy", new HashMap<String, Object>(){
			{
				// toString gives the exception's class name followed by its message, not the
				// message alone.
				put("exception", e.toString());
				put("cargo", cargo);
			}
		}).toString();
		
		GalnofenBridge.sendMessageToUnity(message);
	}

	@Override
	public void onFacebookDialogResponse(final Bundle value, final JSONObject cargo) {

		String message = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookDialogResponse", "FacebookDialogCallbackProxy", new HashMap<String, Object>(){
			{
				// The response bundle is converted so that Unity receives its keys as a JSON
				// object.
				put("value", toJson(value));
				put("cargo", cargo);
			}
		}).toString();
		
		GalnofenBridge.sendMessageToUnity(message);
	}
}
