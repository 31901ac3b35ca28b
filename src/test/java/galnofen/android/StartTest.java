/*
 * Robolectric tests of SDK start-up through SdkHarness. Launching the proxy activity with per-test
 * settings boots the bridge, and the stub server records the API calls it receives: init first,
 * then checkAppVersion. The static ProbePlugin.events list and BrokenPlugin.inits counter show
 * which plugins were created and which callbacks reached them. setUp resets those statics and
 * tearDown closes the harness. The second test launches twice and restarts, to check that the SDK
 * instance and the install id carry over.
 */
package galnofen.android;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.plugins.BrokenPlugin;
import galnofen.android.plugins.ProbePlugin;
import galnofen.unity.androidbridge.GalnofenUnityPlayerProxyActivity;
import galnofen.unity.androidbridge.core.GalnofenBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * A new harness per test; it holds the stub server and the host activity, and tearDown closes
	 * it.
	 */
	private SdkHarness sdk;

	@Before
	public void setUp() throws Exception {
		sdk = new SdkHarness();
		// Both plugin records are static and outlive a test instance, so leftovers from an earlier
		// test would break the exact list and count assertions below.
		ProbePlugin.events.clear();
		BrokenPlugin.inits = 0;
	}

	@After
	public void tearDown() {
		sdk.close();
	}

	/**
	 * optJSONObject returns null when a call has no params, so a missing field shows up as a
	 * NullPointerException in the caller rather than a JSONException.
	 */
	private static JSONObject params(JSONObject call) {
		return call.optJSONObject("params");
	}

	/** The start boots the SDK, sends init then checkAppVersion, and reaches the plugins. */
	@Test
	public void startBootsTheSdkAndTellsThePlugins() throws Exception {
		GalnofenUnityPlayerProxyActivity activity = sdk
				.launch(new JSONObject("{\"plugins\":{\"probe\":{\"color\":\"red\"},\"broken\":{},\"nosuch\":{}}}"));
		assertTrue(GalnofenBridge.isReady());
		// The calls are sent asynchronously, so the test waits for the count to reach two before
		// indexing into the list.
		sdk.await(() -> sdk.server.api.calls.size() == 2);
		JSONObject init = sdk.server.api.calls.get(0);
		JSONObject check = sdk.server.api.calls.get(1);
		assertEquals("init", init.getString("apiMethod"));
		assertTrue(params(init).getLong("newInstall") > 0);
		assertEquals(Galnofen.getDeviceId().getInstallId(),
				params(init).getJSONObject("header").getJSONObject("device").getString("installId"));
		assertEquals("checkAppVersion", check.getString("apiMethod"));
		assertEquals("1.0", params(check).getString("appVersion"));
		assertEquals("the server's apiUrls are used after init", "/api/v1", check.getString("path"));
		assertTrue(Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized());

		// Request code 5 and RESULT_OK, which is -1, are what the probe records, giving the
		// "onActivityResult 5 -1" entry below.
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW), 5);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		sdk.host.pause();
		// init sees the settings' color red over the default blue, while the default size 1 is
		// kept; init runs before onEnvarsLoaded and before any activity callback.
		assertEquals(Arrays.asList("init {\"color\":\"red\",\"size\":1}", "onEnvarsLoaded", "onCreate", "onResume",
				"onActivityResult 5 -1", "onPause"), ProbePlugin.events);

		PluginManager plugins = Galnofen.getInstance().getPluginManager();
		List<ActivityLifecycleCallback> lifecycle = plugins.getPlugins(ActivityLifecycleCallback.class);
		assertSame("the shipped plugins, then probe", plugins.getPlugin("probe"), lifecycle.get(lifecycle.size() - 1));
		assertEquals("a plugin without preload waits until asked for", 0, BrokenPlugin.inits);
		// Each name must make getPlugin throw; asking for broken runs its lazy init once here,
		// which the count after the loop checks.
		for (String name : new String[] { "broken", "nosuch", "unnamed" }) {
			try {
				plugins.getPlugin(name);
				fail(name);
			} catch (GalnofenException expected) {
			}
		}
		assertEquals("a plugin that failed is left out", 1, BrokenPlugin.inits);
	}

	/** The next start keeps the install id, sends no acknowledged install, and boots only once. */
	@Test
	public void aLaterStartKeepsTheIdsAndBootsOnce() throws Exception {
		sdk.launch(null);
		sdk.await(() -> sdk.server.api.calls.size() == 2);
		Galnofen first = Galnofen.getInstance();
		String installId = Galnofen.getDeviceId().getInstallId();
		sdk.launch(null);
		assertSame("a second start activity leaves the SDK running", first, Galnofen.getInstance());

		// The restart boots again, adding a second init and checkAppVersion for four calls; settle
		// then shows no further call follows, so the boot ran only once.
		sdk.restart();
		sdk.await(() -> sdk.server.api.calls.size() == 4);
		sdk.settle();
		assertEquals(4, sdk.server.api.calls.size());
		assertEquals(installId, Galnofen.getDeviceId().getInstallId());
		JSONObject init = sdk.server.api.calls.get(2);
		assertEquals("init", init.getString("apiMethod"));
		assertFalse("the server acknowledged the install", params(init).has("newInstall"));
	}
}
