/*
 * Relays Facebook session events to Unity. Login, login cancel and logout go out as callback
 * messages with an empty argument map, and a session failure carries the exception's message under
 * "exception". Each message is tagged with the group id and handler class from the base proxy and
 * with the interface name.
 */
package galnofen.unity.androidbridge.facebook;

import java.util.HashMap;

import galnofen.android.facebook.FacebookSessionCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

public class FacebookSessionCallbackProxy extends BaseGalnofenCallbackProxy
		implements FacebookSessionCallback {

	public FacebookSessionCallbackProxy(String objectGroupId, String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	@Override
	public void onFacebookCancelLogin() {

		String message = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookCancelLogin", "FacebookSessionCallback", new HashMap<String, Object>()).toString();
		
		GalnofenBridge.sendMessageToUnity(message);
	}

	@Override
	public void onFacebookLogin() {
		String message = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookLogin", "FacebookSessionCallback", new HashMap<String, Object>()).toString();
		
		GalnofenBridge.sendMessageToUnity(message);
	}

	@Override
	public void onFacebookLogout() {
		String message = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookLogout", "FacebookSessionCallback", new HashMap<String, Object>()).toString();
		
		GalnofenBridge.sendMessageToUnity(message);
	}

	@Override
	public void onFacebookSessionFail(final Exception e) {
		String message = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookSessionFail", "FacebookSessionCallback", new HashMap<String, Object>(){
			{
				// Only getMessage is sent, without the class name, which differs from the dialog
				// proxy's failure payload. An exception with no message maps to null.
				put("exception", e.getMessage());
			}
		}).toString();
		
		GalnofenBridge.sendMessageToUnity(message);
	}
}
