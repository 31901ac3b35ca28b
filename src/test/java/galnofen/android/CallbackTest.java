/*
 * Checks the callback center as driven from Unity through GalnofenCallbackCenterBridge.
 * Definitions name a proxy class and the channels it listens on. The test fires
 * CrashReportCallback events on chosen channels straight through the native center and reads which
 * proxy groups got messages. It also checks removal, replacement by setCallback, and the add and
 * remove notices sent to a CallbackChangeCallback.
 */
package galnofen.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galnofen.android.appversioncheck.AppVersionCallback;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.crashreport.CrashReportCallback;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;
import galnofen.unity.androidbridge.core.ObjectManager;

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
public class CallbackTest {
	private static final String CRASH = "galnofen.unity.androidbridge.crashreport.CrashReportCallbackProxy";
	private static final String VERSION = "galnofen.unity.androidbridge.appversioncheck.AppVersionCheckCallbackProxy";
	private SdkHarness sdk;
	/**
	 * The running SDK's native center, used to fire events directly and to look up channels.
	 */
	private CallbackCenter center;

	@Before
	public void setUp() throws Exception {
		sdk = new SdkHarness();
		sdk.launch(null);
		center = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
	}

	@After
	public void tearDown() {
		sdk.close();
	}

	/**
	 * Builds a definition whose events become the proxy's channels; with no events the proxy sits
	 * on the default channel. For example, definition(CRASH, "a") gives an events array of ["a"].
	 */
	private static String definition(String proxyClass, String... events) {
		return "{\"interfaces\":[{\"androidProxyClass\":\"" + proxyClass + "\",\"unityHandlerClass\":\"H\"}],\"events\":"
				+ new org.json.JSONArray(Arrays.asList(events)) + "}";
	}

	/** The group ids of the crash messages sent since the last call, in order. */
	private static List<String> crashMessages() throws Exception {
		List<String> groups = new ArrayList<String>();
		for (JSONObject message : SdkHarness.messages("onPreviousCrashDetect")) {
			groups.add(message.getString("objectGroupId"));
		}
		// Clearing Unity's messages means each call sees only what was sent since the previous
		// one.
		com.unity3d.player.UnityPlayer.messages.clear();
		return groups;
	}

	/** Proxies made from class names get the events of their channels until removed. */
	@Test
	public void proxiesGetTheEventsOfTheirChannels() throws Exception {
		String onA = GalnofenCallbackCenterBridge.addCallback(definition(CRASH, "a"));
		String onDefault = GalnofenCallbackCenterBridge.addCallback(definition(CRASH));
		center.getCallback(CrashReportCallback.class, center.getChannel("a")).onPreviousCrashDetect();
		assertEquals(Arrays.asList(onA), crashMessages());
		center.getCallback(CrashReportCallback.class, center.getChannelManager().getDefaultChannel()).onPreviousCrashDetect();
		assertEquals(Arrays.asList(onDefault), crashMessages());
		center.getCallback(CrashReportCallback.class).onPreviousCrashDetect();
		// With no channel given, both proxies hear the event, the default channel's first.
		assertEquals("no channel means every channel", Arrays.asList(onDefault, onA), crashMessages());

		// Removing onA from channel a, its only channel, drops its proxies from the ObjectManager
		// as well.
		GalnofenCallbackCenterBridge.removeCallback("{\"objectId\":\"" + onA + "\",\"events\":[\"a\"]}");
		center.getCallback(CrashReportCallback.class, center.getChannel("a")).onPreviousCrashDetect();
		assertEquals(Arrays.asList(), crashMessages());
		assertEquals(null, ObjectManager.getInstance().getCallbackProxies(onA));
		center.getCallback(CrashReportCallback.class).onPreviousCrashDetect();
		// The default-channel proxy is untouched by onA's removal.
		assertEquals(Arrays.asList(onDefault), crashMessages());
	}

	/** setCallback replaces the callbacks of the same interface on its channels, and only those. */
	@Test
	public void setCallbackReplacesTheSameInterfaceAndChangesAreTold() throws Exception {
		final List<String> changes = new ArrayList<String>();
		Galnofen.addCallback(new CallbackChangeCallback() {
			@Override
			public void onCallbackAdd(GalnofenCallback callback) {
				changes.add("add " + callback.getClass().getSimpleName());
			}

			@Override
			public void onCallbackRemove(GalnofenCallback callback) {
				changes.add("remove " + callback.getClass().getSimpleName());
			}
		});
		// Drops anything the listener recorded before the bridge calls, so the list holds only the
		// changes made below.
		changes.clear();
		GalnofenCallbackCenterBridge.addCallback(definition(CRASH, "a"));
		String other = GalnofenCallbackCenterBridge.addCallback(definition(CRASH, "b"));
		GalnofenCallbackCenterBridge.addCallback(definition(VERSION, "a"));
		// setCallback on channel a removes the crash proxy already there, keeps channel b's and
		// the version proxy on a, and adds its own.
		String replacing = GalnofenCallbackCenterBridge.setCallback(definition(CRASH, "a"));

		center.getCallback(CrashReportCallback.class, center.getChannel("a"), center.getChannel("b")).onPreviousCrashDetect();
		// Firing on a then b reaches the replacement first and the untouched proxy on b second.
		assertEquals(Arrays.asList(replacing, other), crashMessages());
		assertTrue(center.hasCallback(AppVersionCallback.class));
		assertEquals(Arrays.asList("add CrashReportCallbackProxy", "add CrashReportCallbackProxy",
				"add AppVersionCheckCallbackProxy", "remove CrashReportCallbackProxy", "add CrashReportCallbackProxy"),
				changes);

		// An empty events list removes the replacement entirely, and the change listener is told,
		// as its sixth entry.
		GalnofenCallbackCenterBridge.removeCallback("{\"objectId\":\"" + replacing + "\",\"events\":[]}");
		assertEquals("remove CrashReportCallbackProxy", changes.get(5));
		center.getCallback(CrashReportCallback.class, center.getChannel("a")).onPreviousCrashDetect();
		assertFalse(crashMessages().contains(replacing));
	}
}
