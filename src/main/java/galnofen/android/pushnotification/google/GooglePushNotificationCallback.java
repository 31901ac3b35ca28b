package galnofen.android.pushnotification.google;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Told how the app's registration with the Google messaging service went: registered, unregistered
 * or failed.
 */
public interface GooglePushNotificationCallback extends GalnofenCallback {
	/**
	 * The Google messaging service registered the app under this id.
	 */
	void onGooglePushRegister(String registrationId);

	/**
	 * The Google messaging service unregistered the app.
	 */
	void onGooglePushUnregister(String registrationId);

	/**
	 * The registration failed; the exception's message is the service's error code.
	 */
	void onGooglePushRegistrationFail(GooglePushRegistrationException e);
}
