/*
 * Forwards push registration results to Unity. Each callback puts its data into a map and has
 * UnityMessageFactory build a callback message from four parts: the object group and handler class
 * held by the base class, the method name, and the interface name. The message is then handed to
 * sendMessageToUnity. The constructor passes both identifiers straight to the base class.
 */
package galnofen.unity.androidbridge.pushnotification;

import java.util.HashMap;

import galnofen.android.pushnotification.google.GooglePushNotificationCallback;
import galnofen.android.pushnotification.google.GooglePushRegistrationException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

public class GooglePushNotificationCallbackProxy extends BaseGalnofenCallbackProxy
		implements GooglePushNotificationCallback {

	public GooglePushNotificationCallbackProxy(String objectGroupId, String className) {
		super(objectGroupId, className);
	}

	@Override
	public void onGooglePushRegister(final String registrationId) {
		// calls the method onGooglePushRegister on the unity game object of class 'setCallback:handlerClass'
		GalnofenBridge.sendMessageToUnity(
				UnityMessageFactory.createCallbackMessage(
						getObjectGroupId(),
						getHandlerClass(),
						"onGooglePushRegister",
						"GooglePushNotificationCallback",
						new HashMap<String, Object>() {
							{
								// The double-brace initializer is an anonymous HashMap subclass,
								// which is why registrationId must be final to be captured here.
								put("registrationId", registrationId);
							}
						}
				)
		);
	}

	@Override
	public void onGooglePushRegistrationFail(final GooglePushRegistrationException e) {
		// reports the registration failure to the unity game object of class 'setCallback:handlerClass'
		GalnofenBridge.sendMessageToUnity(
				UnityMessageFactory.createCallbackMessage(
						getObjectGroupId(),
						getHandlerClass(),
						"onGooglePushRegistrationFail",
						"GooglePushNotificationCallback",
						new HashMap<String, Object>() {
							{
								// Only the exception's message text is sent, not its type or stack
								// trace; getMessage may be null.
								put("exception", e.getMessage());
							}
						}
				)
		);
	}

	@Override
	public void onGooglePushUnregister(final String registrationId) {
		// calls the method onGooglePushUnregister on the unity game object of class 'setCallback:handlerClass'
		GalnofenBridge.sendMessageToUnity(
				UnityMessageFactory.createCallbackMessage(
						getObjectGroupId(),
						getHandlerClass(),
						"onGooglePushUnregister",
						"GooglePushNotificationCallback",
						new HashMap<String, Object>() {
							{
								// Same map key as the register callback, so Unity reads both
								// payloads the same way.
								put("registrationId", registrationId);
							}
						}
				)
		);
	}
}
