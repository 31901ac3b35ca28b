package galnofen.android;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.unity.androidbridge.appevent.AppEventsBridge;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;

import net.adways.appdriver.sdk.AppDriverTracker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppEventsTest {
	private SdkHarness sdk;

	@Before
	public void setUp() throws Exception {
		sdk = new SdkHarness();
		sdk.launch(null);
		// Cleared after launch, so only what the test itself reports is counted.
		AppDriverTracker.calls.clear();
	}

	@After
	public void tearDown() {
		sdk.close();
	}

	/**
	 * Registers an event proxy for the listed events; "[]" puts it on the default channel. Returns
	 * its group id.
	 */
	private static String proxy(String events) {
		return GalnofenCallbackCenterBridge.addCallback("{\"interfaces\":[{\"androidProxyClass\":"
				+ "\"galnofen.unity.androidbridge.appevent.AppEventCallbackProxy\",\"unityHandlerClass\":\"H\"}],\"events\":" + events + "}");
	}

	/** The group ids of the onEvent messages for the event, in order, then each one's args. */
	private static List<String> heard(String event) throws Exception {
		List<String> heard = new ArrayList<String>();
		for (JSONObject message : SdkHarness.messages("onEvent", "\"eventName\":\"" + event + "\"")) {
			heard.add(message.getString("objectGroupId") + " " + message.getJSONObject("params").getJSONObject("args"));
		}
		return heard;
	}

	/**
	 * An event reaches the proxies on its channel and the default one, with its args as
	 * strings, and the plugins: AppDriver maps it through ppa to an action, or logs an unmapped one.
	 */
	@Test
	public void eventsReachTheirProxiesAndAppDriver() throws Exception {
		String onLevelUp = proxy("[\"levelUp\"]");
		String onDefault = proxy("[]");
		// This proxy must hear neither event, which the count of three messages below proves.
		proxy("[\"other\"]");
		AppEventsBridge.report("levelUp", "{\"level\":3}");
		AppEventsBridge.report("shopOpened");
		// Waiting on AppDriver alone is not enough for the Unity messages, so settle follows.
		sdk.await(() -> AppDriverTracker.calls.size() > 0);
		sdk.settle();

		// The number 3 arrives as the string "3"; the channel's own proxy hears it before the
		// default one.
		assertEquals(Arrays.asList(onLevelUp + " {\"level\":\"3\"}", onDefault + " {\"level\":\"3\"}"), heard("levelUp"));
		assertEquals(Arrays.asList(onDefault + " {}"), heard("shopOpened"));
		// Two levelUp messages and one shopOpened, none for the proxy on "other".
		assertEquals(3, UnityPlayer.messages.size());
		assertEquals(Arrays.asList("actionComplete gal-level-up"), AppDriverTracker.calls);
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppdriverPlugin")) {
			logged |= item.msg.contains("shopOpened mapping not found");
		}
		assertTrue(logged);
	}

	/** With trackIap off AppDriver's tracker hears of no purchase (VirtualStoreTest sees it track one). */
	@Test
	public void appDriverTracksNoPurchaseWithTrackIapOff() throws Exception {
		// The launch from setUp is ended first, since these settings need a launch of their own.
		sdk.close();
		sdk = new SdkHarness();
		sdk.launch(new JSONObject("{\"plugins\":{\"appdriver\":{\"trackIap\":false}}}"));
		AppDriverTracker.calls.clear();
		// Calls the system channel's purchase callback directly, as a completed purchase would.
		Galnofen.getInstance().getGalnofenServices().getCallbackCenter().getCallbackOnSystemChannel(TrackIapCallback.class)
				.onPurchaseEventComplete(new TrackIapInfo("t-1", "gems.100", 0.99, 2, "USD"));
		assertEquals(Arrays.asList(), AppDriverTracker.calls);
	}
}
