/*
 * Process-wide registry, reached through getInstance, that maps string ids to Android objects so
 * Unity can refer to them by id. One map holds single objects such as received messages. The other
 * holds the proxy list of each callback group. Entries stay until releaseObject or
 * releaseCallbackProxies is called.
 */
package galnofen.unity.androidbridge.core;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import galnofen.android.core.callback.GalnofenCallback;

public class ObjectManager {
	private static ObjectManager INSTANCE = new ObjectManager();
	private HashMap<String, Object> objects = new HashMap<String, Object>();
	private HashMap<String, List<GalnofenCallback>> callbackProxies = new HashMap<String, List<GalnofenCallback>>();
	
	public static ObjectManager getInstance() {
		return INSTANCE;
	}
	
	private String getKeyByValue(Object obj) {
		for (String key : objects.keySet()) {
			if (objects.get(key) == obj) {
				return key;
			}
		}
		
		return null;
	}
	
	private void retainObject(String key, Object obj) {
		objects.put(key, obj);
	}
	
	public List<GalnofenCallback> getCallbackProxies(String id) {
		return callbackProxies.get(id);
	}
	
	public Object getObject(String id) {
		return objects.get(id);
	}
	
	public void releaseCallbackProxies(String id) {
		callbackProxies.remove(id);
	}
	
	public void releaseObject(String id) {
		objects.remove(id);
		
		Log.d("GalnofenUnityAndroidBridge", "Object released, objectId = " + id);
	}
	
	public void retainCallbackProxies(String id, List<GalnofenCallback> callbackProxies) {
		this.callbackProxies.put(id, callbackProxies);
	}
	
	/**
	 * Retaining the same message instance twice returns its existing id instead of adding a second
	 * entry; a new object gets a random UUID key.
	 */
	public String retainObject(Object obj) {
		String keyByValue;
		
		if (objects.containsValue(obj)) {
			keyByValue = getKeyByValue(obj);
		} else {
			keyByValue = UUID.randomUUID().toString();
			retainObject(keyByValue, obj);
		}
		
		return keyByValue;
	}
}
