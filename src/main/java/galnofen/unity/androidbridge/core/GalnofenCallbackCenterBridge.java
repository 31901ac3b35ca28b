/*
 * Turns callback definitions sent from Unity as JSON into Galnofen callbacks. registerCallback
 * builds one proxy per interface entry by reflection and registers each one for the listed events.
 * It stores the proxy list in ObjectManager under a fresh UUID and returns that id to Unity.
 * removeCallback later uses the id to unregister the same proxies and drop the list. addCallback
 * calls Galnofen.addCallback, while setCallback calls Galnofen.setCallback.
 */
package galnofen.unity.androidbridge.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import galnofen.android.Galnofen;
import galnofen.android.core.callback.GalnofenCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalnofenCallbackCenterBridge {

	public static String addCallback(final String interfaceDifinitionJson) {
		return registerCallback(interfaceDifinitionJson, false);
	}
	
	public static void removeCallback(final String interfaceDifinitionJson) {
		Log.d("UnityAndroidBridge", "onMessage :" + interfaceDifinitionJson);
		try {
			JSONObject json = new JSONObject(interfaceDifinitionJson);

			// objectId should be an id returned by addCallback or setCallback; an unknown or
			// missing id finds no list, so nothing is removed or logged.
			String objectId = json.optString("objectId", null);
			JSONArray events = json.optJSONArray("events");
			
			List<GalnofenCallback> callbacks = ObjectManager.getInstance().getCallbackProxies(objectId);
			if (callbacks != null) {
				for (GalnofenCallback cb : callbacks) {
					Galnofen.removeCallback(cb, toStringArr(events));
				}
				
				ObjectManager.getInstance().releaseCallbackProxies(objectId);
				Log.d("UnityAndroidBridge", "callback removed, objectId:" + objectId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static String setCallback(final String interfaceDifinitionJson) {
		return registerCallback(interfaceDifinitionJson, true);
	}
	
	private static String registerCallback(final String interfaceDifinitionJson, final boolean clearOtherCallbacksRegisteredBefore) {
		Log.d("UnityAndroidBridge", "onMessage :" + interfaceDifinitionJson);

		try {
			JSONObject json = new JSONObject(interfaceDifinitionJson);

			// The id is generated here, not read from the JSON, so each registration gets its own
			// group and every proxy built in this call shares it.
			String objectId = UUID.randomUUID().toString();

			JSONArray interfaces = json.optJSONArray("interfaces");
			JSONArray events = json.optJSONArray("events");

			if (objectId != null && interfaces != null) {
				ArrayList<GalnofenCallback> callbackProxies = new ArrayList<GalnofenCallback>();

				try {
					for (int i = 0; i < interfaces.length(); ++ i) {
						JSONObject interfaceObj = interfaces.getJSONObject(i);

						String androidProxyClass = interfaceObj.optString("androidProxyClass", null);
						String unityHandlerClass = interfaceObj.optString("unityHandlerClass", null);

						if (androidProxyClass != null && unityHandlerClass != null) {
							try {
								Class<?> callbackBaseClass = GalnofenCallback.class;
								Class<?> proxyClass = Class.forName(androidProxyClass);
								// Classes not implementing GalnofenCallback are skipped silently; a
								// failure on one interface does not stop the others.
								if (callbackBaseClass.isAssignableFrom(proxyClass)) {
									// The proxy class needs a public (String, String) constructor
									// taking the group id and the Unity handler class, as
									// BaseGalnofenCallbackProxy has; otherwise the exception is
									// caught and that entry is skipped.
									Object callbackProxy = proxyClass
										.getConstructor(new Class[] {String.class, String.class})
										.newInstance(objectId, unityHandlerClass);
								
									if (clearOtherCallbacksRegisteredBefore) {
										Galnofen.setCallback((GalnofenCallback)callbackProxy, toStringArr(events));
									} else {
										Galnofen.addCallback((GalnofenCallback)callbackProxy, toStringArr(events));
									}
									callbackProxies.add((GalnofenCallback)callbackProxy);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					// The list is stored even when it is empty, for example when no entry named a
					// usable class, so the returned id still resolves in removeCallback.
					ObjectManager.getInstance().retainCallbackProxies(objectId, callbackProxies);

					Log.d("UnityAndroidBridge", "callback added, objectGroupId:" + objectId);
					return objectId;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// null means the JSON could not be parsed or had no interfaces array.
		return null;
	}
	
	private static String[] toStringArr(JSONArray events) {
		// A missing "events" array (optJSONArray yields null) counts as an empty one.
		String[] retval = new String[events == null ? 0 : events.length()];
		for (int i = 0; i < retval.length; ++ i) {
			retval[i] = events.optString(i);
		}
		
		return retval;
	}
}
