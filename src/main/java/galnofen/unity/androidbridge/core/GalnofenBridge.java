/*
 * Holds the static entry points that Unity calls on Android, plus the single path back. Every
 * outgoing message goes through sendMessageToUnity to one fixed Unity object. executeApi parses a
 * JSON payload and hands it to the Galnofen library. registerApiHanlder installs a handler whose
 * responses and failures are wrapped by UnityMessageFactory and sent back to Unity. TextMessage
 * reads from objects stored in ObjectManager by id.
 */
package galnofen.unity.androidbridge.core;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import galnofen.android.Galnofen;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GalnofenBridge {
	
	public static final String GalnofenGameObject = "GalnofenGameObject";
	public static final String HandleMessageMethod = "HandleMessage";
	
	public static void sendMessageToUnity(
			final String message) {
		// Unity delivers this to the HandleMessage method of the scene object named
		// GalnofenGameObject, so both names must match the Unity side.
		UnityPlayer.UnitySendMessage(GalnofenGameObject, HandleMessageMethod, message);
		Log.d("Unity Android Bridge", "UnityMessage Sent to Unity:" + message);
	}
	
	public static void sendMessageToUnity(
			final JSONObject json) {
		sendMessageToUnity(json.toString());
	}
	
	/**
	 * A payload that is not valid JSON only prints a stack trace, so the API is not run and the
	 * caller gets no signal.
	 */
	public static void executeApi(final String apiMethod, final String apiPayloadJson) {
		try {
			Galnofen.executeApi(apiMethod, new JSONObject(apiPayloadJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void registerApiHanlder(final String apiMethod) {
		Galnofen.registerApiHandler(new BasicApiHandler() {
			@Override
			public String getApiMethod() {
				return apiMethod;
			}
			
			@Override
			public void handleResponse(Api api, ApiPayload payload) {
				// Responses pass null for exceptions, so the Unity message has no exceptions key;
				// handleFailure below adds them.
				JSONObject json = UnityMessageFactory.createApiMessage(getApiMethod(), "handleResponse", payload.getPayload(), null);
				sendMessageToUnity(json);
			}
			
			@Override
			public void handleFailure(Api api, ApiPayload payload) {
				JSONObject json = UnityMessageFactory.createApiMessage(getApiMethod(), "handleFailure", payload.getPayload(), api.getExceptions());
				sendMessageToUnity(json);
			}
		});
	}
	
	public static boolean isReady() {
		return Galnofen.isReady();
	}
	
	public static String getDeviceId() {
		return Galnofen.getDeviceId().getJson().toString();
	}

	public static String getCargo() {
		return Galnofen.getCargo().toString();
	}

	public static class TextMessage {
		/**
		 * Returns null when the id is unknown or the stored object is not a TextMessage; ids come
		 * from the callback proxies that retain messages.
		 */
		public static String getText(String objectId, String key){
			ObjectManager mgr = ObjectManager.getInstance();
			Object object = mgr.getObject(objectId);
			if (object != null) {
				if (object instanceof galnofen.android.message.TextMessage) {
					return ((galnofen.android.message.TextMessage) object).getText(key);
				}
			}
			return null;
		}
	}
}
