/*
 * Checks how pushes from Google's messaging service reach Unity. Each test launches the SDK with a
 * sender id, and each of the four push and message proxies is registered on the default channel.
 * deliver then sends registration or receive intents through the app's broadcast receiver and runs
 * any services it starts. Registration answers, foreground and background pushes, notifications
 * that open the game and typed versus untyped messages are each checked against the messages Unity
 * got.
 */
package galnofen.android;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;

import galnofen.android.pushnotification.google.BroadcastReceiverFix;
import galnofen.unity.androidbridge.GalnofenUnityPlayerProxyActivity;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
	private static final String PROXIES = "galnofen.unity.androidbridge.";
	private SdkHarness sdk;

	@Before
	public void setUp() throws Exception {
		sdk = new SdkHarness();
		// The sender id 4711 in the googlepush settings is what the registration request must
		// carry.
		sdk.launch(new JSONObject("{\"plugins\":{\"googlepush\":{\"senderId\":\"4711\"}}}"));
		for (String proxy : new String[] { "pushnotification.GooglePushNotificationCallbackProxy",
				"pushnotification.PushMessageCallbackProxy", "core.message.TextMessageCallbackProxy",
				"core.message.UntypedMessageCallbackProxy" }) {
			GalnofenCallbackCenterBridge.addCallback("{\"interfaces\":[{\"androidProxyClass\":\"" + PROXIES + proxy
					+ "\",\"unityHandlerClass\":\"H\"}],\"events\":[]}");
		}
	}

	@After
	public void tearDown() {
		sdk.close();
	}

	/** Delivers what the Google messaging service sends, as the device does (extras are strings). */
	private void deliver(String action, String extras) throws Exception {
		Intent intent = new Intent("com.google.android.c2dm.intent." + action);
		JSONObject json = new JSONObject(extras);
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			// Every extra is stored as a string, so a nested object such as cargo arrives as its
			// JSON text.
			intent.putExtra(key, json.get(key).toString());
		}
		// The broadcast runs the receiver and every service of this app it starts; settling then
		// lets the resulting messages reach Unity.
		SdkHarness.broadcast(BroadcastReceiverFix.class, intent);
		sdk.settle();
	}

	private static JSONObject params(String method) throws Exception {
		// Quoting the method name makes the match the whole JSON string rather than part of a
		// longer name; exactly one such message is required.
		assertEquals(method, 1, SdkHarness.messages("\"" + method + "\"").size());
		return SdkHarness.messages("\"" + method + "\"").get(0).getJSONObject("params");
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * The start asks the Google service to register the sender of the envars; its answers reach
	 * Unity: the id, the unregistration, and either kind of error as a registration failure.
	 */
	@Test
	public void registrationAnswersReachUnity() throws Exception {
		deliver("REGISTRATION", "{\"registration_id\":\"APA91-7\"}");
		assertEquals("APA91-7", params("onGooglePushRegister").getString("registrationId"));
		deliver("REGISTRATION", "{\"unregistered\":\"galnofen.unity.androidbridge\"}");
		assertEquals("galnofen.unity.androidbridge", params("onGooglePushUnregister").getString("registrationId"));
		deliver("REGISTRATION", "{\"error\":\"SERVICE_NOT_AVAILABLE\"}");
		deliver("REGISTRATION", "{\"error\":\"PHONE_REGISTRATION_ERROR\"}");
		// Both error kinds count as registration failures, the second carrying its error text as
		// the exception.
		assertEquals(2, SdkHarness.messages("\"onGooglePushRegistrationFail\"", "\"GooglePushNotificationCallback\"").size());
		assertEquals("PHONE_REGISTRATION_ERROR", SdkHarness.messages("\"onGooglePushRegistrationFail\"").get(1)
				.getJSONObject("params").getString("exception"));

		// the answers ended the registration, so the next start registers again
		sdk.restart();
		Application app = RuntimeEnvironment.getApplication();
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		// The request goes to the Google services package and carries the configured sender id.
		assertEquals("4711", register.getStringExtra("sender"));
	}

	/**
	 * In front, a push reaches Unity at once, notification or not; in the background a push
	 * without a notification still does, one with a notification is shown instead and reaches Unity,
	 * its cargo becoming the SDK's cargo, when the notification opens the game.
	 */
	@Test
	public void aPushReachesUnityAtOnceOrThroughItsNotification() throws Exception {
		String notified = "{\"cargo\":{\"gift\":\"gold\"},\"galnofen\":{\"notification\":{\"title\":\"Event\",\"text\":\"It began\"}}}";
		deliver("RECEIVE", notified);
		assertEquals("gold", params("onPushMessageReceive").getJSONObject("pushMessage").getJSONObject("cargo").getString("gift"));
		// In front the push goes straight to Unity, and no notification is shown even though one
		// was given.
		assertTrue(notifications().getAllNotifications().isEmpty());

		// Pausing the host puts the app in the background for the pushes that follow.
		sdk.host.pause();
		com.unity3d.player.UnityPlayer.messages.clear();
		deliver("RECEIVE", "{\"source\":\"quiet\"}");
		assertEquals("quiet", params("onPushMessageReceive").getJSONObject("pushMessage").getString("source"));
		com.unity3d.player.UnityPlayer.messages.clear();
		deliver("RECEIVE", notified);
		// In the background a push with a notification is held back from Unity.
		assertTrue(SdkHarness.messages("onPushMessageReceive").isEmpty());
		Notification shown = notifications().getNotification(0);
		assertEquals("Event", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("It began", shown.extras.getString(Notification.EXTRA_TEXT));

		// The notification's content intent is what a tap would start; building the activity from
		// it stands for the user opening the game.
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		ActivityController<GalnofenUnityPlayerProxyActivity> opened = Robolectric.buildActivity(GalnofenUnityPlayerProxyActivity.class, open).setup();
		sdk.settle();
		assertEquals("gold", params("onPushMessageReceive").getJSONObject("pushMessage").getJSONObject("cargo").getString("gift"));
		// Opening the notification makes its cargo the SDK's cargo.
		assertEquals("{\"gift\":\"gold\"}", GalnofenBridge.getCargo());
		// Only the opened activity is ended here; the host is ended by tearDown.
		opened.pause().stop().destroy();
	}

	/**
	 * A push of type "text" reaches Unity as a text message whose texts getText reads; one of
	 * no type, or of a type nobody registered, as an untyped message.
	 */
	@Test
	public void messagesReachTheCallbackOfTheirType() throws Exception {
		deliver("RECEIVE", "{\"type\":\"text\",\"source\":\"server\",\"text\":{\"en\":\"Welcome back\"}}");
		JSONObject text = params("onTextMessageReceive").getJSONObject("textMessage");
		assertEquals("server", text.getString("source"));
		// getText reads the text object by objectId and language; a language absent from the map,
		// such as fr, gives null.
		assertEquals("Welcome back", GalnofenBridge.TextMessage.getText(text.getString("objectId"), "en"));
		assertNull(GalnofenBridge.TextMessage.getText(text.getString("objectId"), "fr"));
		assertTrue(SdkHarness.messages("onUntypedMessageReceive").isEmpty());

		deliver("RECEIVE", "{\"source\":\"plain\"}");
		// A message with no type and one of the unregistered type coupon both go to the untyped
		// callback.
		deliver("RECEIVE", "{\"type\":\"coupon\",\"source\":\"unknown\"}");
		assertEquals(2, SdkHarness.messages("onUntypedMessageReceive").size());
		assertEquals(1, SdkHarness.messages("onTextMessageReceive").size());
		String untyped = SdkHarness.messages("onUntypedMessageReceive").get(1).getJSONObject("params").getJSONObject("message").getString("objectId");
		// getText on an untyped message's objectId gives null.
		assertNull(GalnofenBridge.TextMessage.getText(untyped, "en"));
	}
}
