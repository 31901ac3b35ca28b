/*
 * Relays takeover lifecycle events (request start and end, load, fail, dismiss) to Unity. Each
 * callback serialises the TakeoverEvent with toJson and puts it under the key takeoverEvent.
 * UnityMessageFactory builds the callback message, and unlike the push proxies its toString() is
 * what goes to sendMessageToUnity. onTakeoverLoad first reads the static flag in TakeoversBridge
 * and asks the response for the built-in view when it is set. setShowBuiltinUI therefore only
 * affects loads that happen after it is called.
 */
package galnofen.unity.androidbridge.takeover;

import java.util.HashMap;

import galnofen.android.GalnofenException;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeoverCallbackProxy extends BaseGalnofenCallbackProxy
		implements TakeoverCallback {

	public TakeoverCallbackProxy(String objectGroupId, String className) {
		super(objectGroupId, className);
	}
	
	/**
	 * Builds a fresh object with up to four keys. If a put throws, the exception is only printed,
	 * and the object comes back with just the keys added before it.
	 */
	private JSONObject toJson(TakeoverEvent takeoverEvent){
		JSONObject json = new JSONObject();
		try {
			json.put("event", takeoverEvent.getEvent());
			// A null cargo leaves the key out, since JSONObject.put with a null value removes the
			// mapping.
			json.put("cargo", takeoverEvent.getCargo());
			json.put("isFirst", takeoverEvent.isFirst());
			json.put("isLast", takeoverEvent.isLast());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void onTakeoverDismiss(final TakeoverEvent takeoverEvent) {
		// calls the method onTakeoverDismiss on the unity game object of class 'setCallback:handlerClass'
		GalnofenBridge.sendMessageToUnity(
				UnityMessageFactory.createCallbackMessage(
						getObjectGroupId(),
						getHandlerClass(),
						"onTakeoverDismiss",
						"TakeoverCallback",
						new HashMap<String, Object>() {
							{
								put("takeoverEvent", toJson(takeoverEvent));
							}
						}
				).toString()
		);
	}
	
	@Override
	public void onTakeoverFail(final TakeoverEvent takeoverEvent, final GalnofenException exception) {
		// calls the method onTakeoverFail on the unity game object of class 'setCallback:handlerClass'
		GalnofenBridge.sendMessageToUnity(
				UnityMessageFactory.createCallbackMessage(
						getObjectGroupId(),
						getHandlerClass(),
						"onTakeoverFail",
						"TakeoverCallback",
						new HashMap<String, Object>() {
							{
								// Only the event reaches Unity; the exception argument is not put
								// in the map.
								put("takeoverEvent", toJson(takeoverEvent));
							}
						}
				).toString()
		);
	}

	@Override
	public void onTakeoverLoad(final TakeoverEvent takeoverEvent, TakeoverResponse takeoverResponse) {
		// Runs before the message is sent, so the built-in view is requested before Unity hears of
		// the load.
		if(TakeoversBridge.isShowBuiltinUI()){
			takeoverResponse.showBuiltInView();
		}
		
		// calls the method onTakeoverLoad on the unity game object of class 'setCallback:handlerClass'
		GalnofenBridge.sendMessageToUnity(
				UnityMessageFactory.createCallbackMessage(
						getObjectGroupId(),
						getHandlerClass(),
						"onTakeoverLoad",
						"TakeoverCallback",
						new HashMap<String, Object>() {
							{
								// Same payload shape as the other callbacks, so Unity parses every
								// takeover message alike.
								put("takeoverEvent", toJson(takeoverEvent));
							}
						}
				).toString()
		);
	}
	
	@Override
	public void onTakeoverRequestEnd(final TakeoverEvent takeoverEvent) {
		// calls the method onTakeoverRequestEnd on the unity game object of class 'setCallback:handlerClass'
		GalnofenBridge.sendMessageToUnity(
				UnityMessageFactory.createCallbackMessage(
						getObjectGroupId(),
						getHandlerClass(),
						"onTakeoverRequestEnd",
						"TakeoverCallback",
						new HashMap<String, Object>() {
							{
								put("takeoverEvent", toJson(takeoverEvent));
							}
						}
				).toString()
		);
	}
	
	@Override
	public void onTakeoverRequestStart(final TakeoverEvent takeoverEvent) {
		// calls the method onTakeoverRequestStart on the unity game object of class 'setCallback:handlerClass'
		GalnofenBridge.sendMessageToUnity(
				UnityMessageFactory.createCallbackMessage(
						getObjectGroupId(),
						getHandlerClass(),
						"onTakeoverRequestStart",
						"TakeoverCallback",
						new HashMap<String, Object>() {
							{
								put("takeoverEvent", toJson(takeoverEvent));
							}
						}
				).toString()
		);
	}
}
