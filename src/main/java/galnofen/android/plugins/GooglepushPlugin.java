package galnofen.android.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import galnofen.android.Galnofen;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.pushnotification.PushMessage;
import galnofen.android.pushnotification.PushMessageCallback;
import galnofen.android.pushnotification.google.GooglePushNotificationCallback;
import galnofen.android.pushnotification.google.GooglePushRegistrationException;
import galnofen.android.pushnotification.google.ServiceFix;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Google push notifications. At init it registers the app with the Google messaging service for
 * the sender id of its envars ("senderId"); ServiceFix hands it the service's answers, which go to
 * GooglePushNotificationCallback, and the pushes. A push is handled at once while the game is in
 * front, or when it has no notification; else ServiceFix shows its notification, and the push is
 * handled when that notification opens the game (its cargo then becomes Galnofen's cargo).
 * Handling a push gives PushMessageCallback a PushMessage and routes the push, a message JSON,
 * through the MessageRouter.
 */
@Plugin(preload = true, version = "1.0")
public class GooglepushPlugin extends BasePlugin implements ActivityLifecycleCallback, galnofen.android.core.plugin.interfaces.Plugin {
	private static final Logger log = new Logger(GooglepushPlugin.class);
	/**
	 * Volatile, so canHandlePmiFromReceiever sees the latest onResume or onPause from any thread.
	 */
	private volatile boolean inFront;

	@Override
	public void init() {
		ServiceFix.register(getGalnofenContext().getContext(), getEnvars().optString("senderId"));
	}

	private GooglePushNotificationCallback callbacks() {
		return getGalnofenServices().getCallbackCenter().getCallback(GooglePushNotificationCallback.class);
	}

	public void onRegister(final String registrationId) {
		// The service's answers can arrive on any thread; each callback is posted to the Galnofen
		// handler.
		getGalnofenServices().getHandler().post(new Runnable() {
			@Override
			public void run() {
				callbacks().onGooglePushRegister(registrationId);
			}
		});
	}

	public void onUnregister(final String registrationId) {
		getGalnofenServices().getHandler().post(new Runnable() {
			@Override
			public void run() {
				callbacks().onGooglePushUnregister(registrationId);
			}
		});
	}

	/**
	 * The service is not available now (SERVICE_NOT_AVAILABLE).
	 */
	public void onRegisterError(String error) {
		// Reported the same way as an unrecoverable error.
		onUnRecoverableError(error);
	}

	public void onUnRecoverableError(final String error) {
		log.w("registration failed: %s", error);
		getGalnofenServices().getHandler().post(new Runnable() {
			@Override
			public void run() {
				callbacks().onGooglePushRegistrationFail(new GooglePushRegistrationException(error));
			}
		});
	}

	/**
	 * True while the game is in front.
	 */
	public boolean canHandlePmiFromReceiever() {
		return inFront;
	}

	/**
	 * @param bundle the push's extras
	 */
	public void handlePmi(JSONObject bundle) {
		final PushMessage pushMessage = new PushMessage(bundle);
		// The PushMessageCallback call is posted, but routing below runs at once on this thread
		// and does not wait for it.
		getGalnofenServices().getHandler().post(new Runnable() {
			@Override
			public void run() {
				getGalnofenServices().getCallbackCenter().getCallback(PushMessageCallback.class).onPushMessageReceive(pushMessage);
			}
		});
		MessageRouter.routeMessage(bundle, getGalnofenServices().getMessageHandlerRegistry());
	}

	/**
	 * The activity opened by a push's notification carries the push's key in "galnofen+push".
	 */
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		String key = activity.getIntent().getStringExtra("galnofen+push");
		// The push is removed, not just read, so it is handled only once even if an activity is
		// created again with the same intent.
		Intent push = key == null ? null : ServiceFix.pendingPushIntents.remove(key);
		if (push != null) {
			JSONObject bundle = JsonHelper.fromBundle(push.getExtras());
			// The cargo is set before the push is handled, so handlers that read Galnofen's cargo
			// see this push's cargo.
			Galnofen.setCargo(new PushMessage(bundle).getCargo());
			handlePmi(bundle);
		}
	}

	@Override
	public void onResume(Activity activity) {
		inFront = true;
	}

	@Override
	public void onPause(Activity activity) {
		inFront = false;
	}
}
