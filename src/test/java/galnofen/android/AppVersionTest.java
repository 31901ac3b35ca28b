/*
 * Checks how the version check made after init reaches Unity through AppVersionCheckCallbackProxy.
 * The server's latestVersion and critical flag decide the answer. A newer version found while no
 * callback exists is held and replayed to the first callback added. Its objectId then lets
 * gotoAppStore start a view intent for the store page.
 */
package galnofen.android;

import android.content.Intent;

import galnofen.unity.androidbridge.GalnofenUnityPlayerProxyActivity;
import galnofen.unity.androidbridge.appversioncheck.AppVersionCheckBridge;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppVersionTest {
	/**
	 * One version-check proxy with an empty events list, so it lands on the default channel.
	 */
	private static final String PROXY = "{\"interfaces\":[{\"androidProxyClass\":"
			+ "\"galnofen.unity.androidbridge.appversioncheck.AppVersionCheckCallbackProxy\",\"unityHandlerClass\":\"H\"}],\"events\":[]}";
	private SdkHarness sdk;

	@Before
	public void setUp() throws Exception {
		sdk = new SdkHarness();
	}

	@After
	public void tearDown() {
		sdk.close();
	}

	/** A newer version is kept until a callback is added, once; it opens the store. */
	@Test
	public void aNewerVersionWaitsForACallbackAndOpensTheStore() throws Exception {
		sdk.server.api.latestVersion = "1.2";
		sdk.server.api.critical = true;
		GalnofenUnityPlayerProxyActivity activity = sdk.launch(null);
		// Waits for the check and then settles, so a missing message means none was sent, not that
		// it is still pending.
		sdk.await(() -> sdk.server.api.calls("checkAppVersion").size() == 1);
		sdk.settle();
		assertEquals(0, SdkHarness.messages("onNewAppVersionAvailable").size());

		GalnofenCallbackCenterBridge.addCallback(PROXY);
		// Adding a second callback shows that the held answer is replayed only once.
		GalnofenCallbackCenterBridge.addCallback(PROXY);
		assertEquals("replayed once, to the first callback", 1, SdkHarness.messages("onNewAppVersionAvailable").size());
		JSONObject version = SdkHarness.messages("onNewAppVersionAvailable").get(0).getJSONObject("params")
				.getJSONObject("newAppVersion");
		assertTrue(version.getBoolean("isCriticalUpdate"));
		AppVersionCheckBridge.NewAppVersion.gotoAppStore(version.getString("objectId"));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link is the server URL plus store/ plus the version, here store/1.2.
		assertEquals(sdk.server.getUrl() + "store/1.2", store.getDataString());
	}

	/** A callback present when the answer comes gets it; an up-to-date app hears nothing. */
	@Test
	public void aPresentCallbackGetsTheAnswerAndAnUpToDateAppNothing() throws Exception {
		// With the server's latest at 1.0, the check made at launch finds nothing newer.
		sdk.server.api.latestVersion = "1.0";
		sdk.launch(null);
		GalnofenCallbackCenterBridge.addCallback(PROXY);
		sdk.await(() -> sdk.server.api.calls("checkAppVersion").size() == 1);
		sdk.settle();
		assertEquals(0, SdkHarness.messages("onNewAppVersionAvailable").size());

		// An explicit check claiming 0.9, older than 1.0, makes the already present callback hear
		// of the new version.
		GalnofenBridge.executeApi("checkAppVersion", "{\"appVersion\":\"0.9\"}");
		sdk.await(() -> SdkHarness.messages("onNewAppVersionAvailable").size() == 1);
	}
}
