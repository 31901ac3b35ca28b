/*
 * Proxy that GalnofenCallbackCenterBridge creates for the TextMessageCallback interface. On each
 * received text message it retains the message in ObjectManager and forwards a callback message to
 * Unity, tagged with its group id and handler class.
 */
package galnofen.unity.androidbridge.core.message;

import java.util.HashMap;

import galnofen.android.message.TextMessage;
import galnofen.android.message.TextMessageCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;

public class TextMessageCallbackProxy extends BaseGalnofenCallbackProxy implements TextMessageCallback {

	public TextMessageCallbackProxy(String objectGroup, String handlerClass) {
		super(objectGroup, handlerClass);
	}

	@Override
	public void onTextMessageReceive(final TextMessage textMessage) {
		ObjectManager mgr = ObjectManager.getInstance();
		final String objectId = mgr.retainObject(textMessage);
		
		GalnofenBridge.sendMessageToUnity(UnityMessageFactory.createCallbackMessage(
				getObjectGroupId(),
				getHandlerClass(),
				"onTextMessageReceive",
				"TextMessageCallback",
				new HashMap<String, Object>() {{
					try {
						// The objectId is added to the message JSON so Unity can later read the
						// text through GalnofenBridge.TextMessage.getText.
						put("textMessage", MessageJsonHelper.toJson(textMessage).put("objectId",objectId));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}})
		);
	}
}
