/*
 * Robolectric tests of the Facebook bridge. Each test launches the SDK harness, registers the
 * session, API and dialog callback proxies, and calls the bridge statically as Unity would. Login
 * screens are answered through the harness with an activity result code, and outcomes are read
 * from the messages sent to Unity by matching text parts. Each test ends with a logout and a
 * harness close, so no session carries into the next test.
 */
package galnofen.unity.androidbridge;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.util.Arrays;

import galnofen.android.SdkHarness;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;
import galnofen.unity.androidbridge.facebook.FacebookBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * Relative to the working directory; the upload test expects the photo's picture field to be
	 * this file's byte count.
	 */
	private static final String PHOTO = "src/main/res/drawable/app_icon.png";
	private SdkHarness sdk;

	@Before
	public void setUp() throws Exception {
		sdk = new SdkHarness();
		sdk.launch(null);
		StringBuilder proxies = new StringBuilder();
		// Builds three comma-separated interface entries, one per proxy class whose name ends in
		// Session, Api or Dialog before CallbackProxy.
		for (String name : new String[] { "Session", "Api", "Dialog" }) {
			proxies.append(proxies.length() == 0 ? "" : ",").append("{\"androidProxyClass\":\"galnofen.unity.androidbridge.facebook.Facebook")
					.append(name).append("CallbackProxy\",\"unityHandlerClass\":\"H\"}");
		}
		GalnofenCallbackCenterBridge.addCallback("{\"interfaces\":[" + proxies + "],\"events\":[]}");
	}

	@After
	public void tearDown() {
		FacebookBridge.logout();
		sdk.close();
	}

	/** The params of the one message that has every part, once it came. */
	private JSONObject awaitOne(final String... parts) throws Exception {
		// The count must be exactly one, so callers pick parts that match a single message, such
		// as a method name together with a cargo value.
		sdk.await(() -> SdkHarness.messages(parts).size() == 1);
		return SdkHarness.messages(parts).get(0).getJSONObject("params");
	}

	/** Log in for read, read me, post (which asks for publishing first), upload a photo, log out. */
	@Test
	public void readPostUploadAndLogOut() throws Exception {
		FacebookBridge.loginForRead();
		// Approving the login screen leaves the session logged in at once.
		sdk.answer(Activity.RESULT_OK);
		assertTrue(FacebookBridge.isLoggedIn());
		awaitOne("onFacebookLogin", "FacebookSessionCallback");

		FacebookBridge.executeApi("me", "{}", "[]", "GET", "{\"asked\":\"me\"}");
		assertEquals("Player", awaitOne("onFacebookApiResponse", "\"me\"").getJSONObject("graphObject").getString("name"));

		FacebookBridge.executeApi("me/feed", "{\"message\":\"Hello\"}", "[\"publish_stream\"]", "POST", "{\"asked\":\"post\"}");
		// Posting needs publish_stream, so a second login screen opens asking for it, and
		// approving it brings a second onFacebookLogin.
		Intent login = sdk.answer(Activity.RESULT_OK);
		assertEquals(Arrays.asList("publish_stream"), login.getStringArrayListExtra("permissions"));
		assertEquals(2, SdkHarness.messages("onFacebookLogin").size());
		awaitOne("onFacebookApiResponse", "\"post\"");

		FacebookBridge.executeUploadPhotoApi(PHOTO, "{\"message\":\"My castle\"}", "{\"asked\":\"photo\"}");
		String id = awaitOne("onFacebookApiResponse", "\"photo\"").getJSONObject("graphObject").getString("id");
		FacebookBridge.executeApi("me/photos", "{}", "[]", "GET", "{\"asked\":\"photos\"}");
		JSONArray photos = awaitOne("onFacebookApiResponse", "\"photos\"").getJSONObject("graphObject").getJSONArray("data");
		JSONObject photo = photos.getJSONObject(photos.length() - 1);
		assertEquals(id, photo.getString("id"));
		assertEquals("My castle", photo.getString("message"));
		assertEquals(new File(PHOTO).length() + " bytes", photo.getString("picture"));
		// The upload and the photo listing asked for no further login.
		assertEquals(2, SdkHarness.messages("onFacebookLogin").size());

		FacebookBridge.logout();
		assertFalse(FacebookBridge.isLoggedIn());
		awaitOne("onFacebookLogout");
	}

	/** A dialog logs in first, is cancelled with that login, then completes with its params or fails. */
	@Test
	public void dialogsNeedALoginAndCompleteOrFail() throws Exception {
		FacebookBridge.showDialog("feed", "{\"name\":\"My castle\"}", "{\"asked\":\"first\"}");
		// Cancelling the dialog's login cancels the dialog too, and the cancel carries the
		// dialog's cargo.
		sdk.answer(Activity.RESULT_CANCELED);
		assertFalse(FacebookBridge.isLoggedIn());
		awaitOne("onFacebookCancelLogin");
		assertEquals("first", awaitOne("onFacebookDialogCancel").getJSONObject("cargo").getString("asked"));

		FacebookBridge.showDialog("feed", "{\"name\":\"My castle\"}", "{\"asked\":\"second\"}");
		// This time the login is approved, and the response echoes the name param given to the
		// dialog.
		sdk.answer(Activity.RESULT_OK);
		JSONObject response = awaitOne("onFacebookDialogResponse", "second");
		assertEquals("My castle", response.getJSONObject("value").getString("name"));

		FacebookBridge.showDialog("nosuch", "{}", "{\"asked\":\"third\"}");
		assertTrue(awaitOne("onFacebookDialogFail", "third").getString("exception").contains("Unknown dialog"));
	}

	/** A login the screen fails is a session failure; a Graph error reaches Unity with its fields. */
	@Test
	public void failedLoginsAndGraphErrorsReachUnity() throws Exception {
		FacebookBridge.loginForRead("[\"user_friends\"]");
		// RESULT_FIRST_USER is neither OK nor cancelled, and it comes back as a session failure
		// rather than a cancel.
		sdk.answer(Activity.RESULT_FIRST_USER);
		assertFalse(FacebookBridge.isLoggedIn());
		assertTrue(awaitOne("onFacebookSessionFail").getString("exception").contains("login failed"));

		// With no session left, the Graph call opens a login first; once approved, the path
		// answers 404 with error code 803.
		FacebookBridge.executeApi("me/castles", "{}", "[]", "GET", "{\"asked\":\"castles\"}");
		sdk.answer(Activity.RESULT_OK);
		JSONObject fail = awaitOne("onFacebookApiFail");
		assertEquals("castles", fail.getJSONObject("cargo").getString("asked"));
		JSONObject exception = fail.getJSONObject("exception");
		assertEquals(404, exception.getInt("requestStatusCode"));
		assertEquals(803, exception.getInt("errorCode"));
		assertEquals("GraphMethodException", exception.getString("errorType"));
	}
}
