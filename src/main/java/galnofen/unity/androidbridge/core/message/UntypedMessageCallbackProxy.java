/*
 * Proxy that GalnofenCallbackCenterBridge creates for the UntypedMessageCallback interface. On
 * each received message it retains the message in ObjectManager and forwards a callback message to
 * Unity, tagged with its group id and handler class.
 */
package galnofen.unity.androidbridge.core.message;

import java.util.HashMap;

import galnofen.android.message.Message;
import galnofen.android.message.UntypedMessageCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;

public class UntypedMessageCallbackProxy extends BaseGalnofenCallbackProxy implements UntypedMessageCallback {

	public UntypedMessageCallbackProxy(String objectGroup, String handlerClass) {
		super(objectGroup, handlerClass);
	}

	@Override
	public void onUntypedMessageReceive(final Message message) {
		ObjectManager mgr = ObjectManager.getInstance();
		// Retaining keeps the message reachable by this id until releaseObject is called; the same
		// message instance received twice gets the same id.
		final String objectId = mgr.retainObject(message);
		
		GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(
				getObjectGroupId(),
				getHandlerClass(),
				"onUntypedMessageReceive",
				"UntypedMessageCallback",
				new HashMap<String, Object>() {{
					try {
						put("message", MessageJsonHelper.toJson(message).put("objectId", objectId));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}})
		);
	}
}
