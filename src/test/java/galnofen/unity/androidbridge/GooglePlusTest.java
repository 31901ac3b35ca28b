/*
 * Tests drive the static calls of GooglePlusBridge and read the answers it sends to Unity from
 * UnityPlayer.messages, each a line "GooglePlusManager <method> <payload>". Before each test a
 * fresh SdkHarness launches the activity, and after it the harness is closed. Tests also change
 * PlusClient's static circles and signedInAccount, which every test shares, so each change is
 * cleared or restored. A photo share starts an activity, and the test answers it with a result
 * code through sdk.answer.
 */
package galnofen.unity.androidbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.SdkHarness;
import galnofen.unity.androidbridge.google.GooglePlusBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusTest {
	private static final String PHOTO = "src/main/res/drawable/app_icon.png";
	private SdkHarness sdk;

	@Before
	public void setUp() throws Exception {
		sdk = new SdkHarness();
		sdk.launch(null);
	}

	@After
	public void tearDown() {
		// Friends added to the static circles would otherwise still be listed by getFriends in
		// later tests.
		PlusClient.circles.clear();
		sdk.close();
	}

	/** The text of the message to GooglePlusManager with that method, once it came. */
	private String awaitMessage(String method) throws Exception {
		// The trailing space keeps a method from matching a longer name it prefixes:
		// "onGooglePlusSharePhoto" must not match "onGooglePlusSharePhotoFailed".
		final String head = "GooglePlusManager " + method + " ";
		sdk.await(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith(head)));
		// Takes the earliest matching message and strips the head, so "GooglePlusManager
		// onGooglePlusSignIn {...}" yields just the JSON payload.
		return UnityPlayer.messages.stream().filter(m -> m.startsWith(head)).findFirst().get().substring(head.length());
	}

	/** Sign in, get the profile and the friends, share a photo, sign out. */
	@Test
	public void signInReadShareAndSignOut() throws Exception {
		PlusClient.circles.add(new Person("ally", "Ally", null));
		GooglePlusBridge.signIn();
		assertEquals("player", new JSONObject(awaitMessage("onGooglePlusSignIn")).getString("userId"));
		assertTrue(GooglePlusBridge.isSignedIn());

		GooglePlusBridge.getProfile();
		assertEquals("Player", new JSONObject(awaitMessage("onGooglePlusGetProfile")).getString("displayName"));
		GooglePlusBridge.getFriends();
		// The one friend added at the start of the test comes back first in friendList.
		assertEquals("ally", new JSONObject(awaitMessage("onGooglePlusGetFriends")).getJSONArray("friendList").getString(0));

		GooglePlusBridge.sharePhotos(PHOTO);
		// Finishes the share activity with RESULT_OK and returns the intent that started it.
		Intent share = sdk.answer(Activity.RESULT_OK);
		assertEquals(Uri.fromFile(new File(PHOTO)), share.getParcelableExtra(Intent.EXTRA_STREAM));
		awaitMessage("onGooglePlusSharePhoto");

		GooglePlusBridge.signOut();
		awaitMessage("onGooglePlusSignOut");
		assertFalse(GooglePlusBridge.isSignedIn());
	}

	/** A profile without a picture reaches Unity; a missing photo shared from Unity's thread shows an error. */
	@Test
	public void aProfileWithoutPictureAndAMissingPhotoAreAnswered() throws Exception {
		// The default account is saved so that the finally block restores it for later tests.
		Person account = PlusClient.signedInAccount;
		PlusClient.signedInAccount = new Person("player", "Player", null);
		try {
			GooglePlusBridge.signIn();
			awaitMessage("onGooglePlusSignIn");
			GooglePlusBridge.getProfile();
			assertFalse(new JSONObject(awaitMessage("onGooglePlusGetProfile")).has("profilePicURL"));
		} finally {
			PlusClient.signedInAccount = account;
		}

		AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
		// A plain thread calls sharePhotos off the main looper, the way Unity's thread does.
		Thread unity = new Thread(() -> GooglePlusBridge.sharePhotos("missing.png"));
		// An exception that escapes the thread would only end it, so it is captured here and then
		// checked to be null.
		unity.setUncaughtExceptionHandler((thread, e) -> thrown.set(e));
		unity.start();
		unity.join();
		// Lets the main looper run what was posted, so that the error toast has been shown before
		// it is read.
		sdk.settle();
		assertNull(thrown.get());
		assertEquals("Internal Error..", ShadowToast.getTextOfLatestToast());
	}

	/** A share the user cancels, and a device with no account, are reported as failures. */
	@Test
	public void aCancelledShareAndNoAccountFail() throws Exception {
		GooglePlusBridge.sharePhotos(PHOTO);
		// A cancelled share must be reported under its own failure method, not under
		// onGooglePlusSharePhoto.
		sdk.answer(Activity.RESULT_CANCELED);
		awaitMessage("onGooglePlusSharePhotoFailed");

		Person account = PlusClient.signedInAccount;
		// A null account makes sign-in fail. The finally block puts the default back even if an
		// assertion throws.
		PlusClient.signedInAccount = null;
		try {
			GooglePlusBridge.signIn();
			awaitMessage("onGooglePlusSignInFailed");
			assertFalse(GooglePlusBridge.isSignedIn());
		} finally {
			PlusClient.signedInAccount = account;
		}
	}
}
