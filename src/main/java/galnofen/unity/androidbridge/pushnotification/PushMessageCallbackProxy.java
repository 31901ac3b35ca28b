/*
 * Relays each received push message to Unity. MessageJsonHelper converts the message to JSON,
 * which is put under the key pushMessage. UnityMessageFactory then wraps it into a callback
 * message for the object group and handler class stored in the base class, and the result is sent
 * through sendMessageToUnity.
 */
package galnofen.unity.androidbridge.pushnotification;

import java.util.HashMap;

import galnofen.android.pushnotification.PushMessage;
import galnofen.android.pushnotification.PushMessageCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.message.MessageJsonHelper;

public class PushMessageCallbackProxy extends BaseGalnofenCallbackProxy
		implements PushMessageCallback {

	public PushMessageCallbackProxy(String objectGroupId, String className) {
		super(objectGroupId, className);
	}

	@Override
	public void onPushMessageReceive(final PushMessage pushMessage) {
		// calls the method onPushMessageReceive on the unity game object of class 'setCallback:handlerClass'
		GalnofenBridge.sendMessageToUnity(
				UnityMessageFactory.createCallbackMessage(
						getObjectGroupId(),
						getHandlerClass(),
						"onPushMessageReceive",
                        "PushMessageCallback",
						new HashMap<String, Object>() {

							{
								// The anonymous HashMap subclass captures pushMessage, hence its
								// final modifier.
								put("pushMessage", MessageJsonHelper.toJson(pushMessage)) ;
							}
						}
				)
		);
	}
}
