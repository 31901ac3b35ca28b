/*
 * Base class for callback proxies that the bridge builds by reflection. It stores the group id and
 * the Unity handler class so that subclasses can label the messages they forward to Unity.
 */
package galnofen.unity.androidbridge.core;

import android.util.Log;

import galnofen.android.core.callback.GalnofenCallback;

public abstract class BaseGalnofenCallbackProxy implements GalnofenCallback {
	
	private String objectGroupId;
	private String handlerClass;

	protected BaseGalnofenCallbackProxy(String objectGroup, String handlerClass) {
		this.objectGroupId = objectGroup;
		this.handlerClass = handlerClass;
		
		Log.d("UnityAndroidBridge", String.format("%s created, objectGroupId = %s, handlerClass = %s ", getClass().getSimpleName(), objectGroup, handlerClass));
	}
	
	protected String getHandlerClass() {
		return this.handlerClass;
	}
	
	protected String getObjectGroupId() {
		return this.objectGroupId;
	}
}
