package galnofen.android;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;
import galnofen.unity.androidbridge.takeover.TakeoversBridge;

import net.adways.appdriver.sdk.AppDriverPromotionActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakeoverTest {
	private static final String START = "onTakeoverRequestStart", LOAD = "onTakeoverLoad", DISMISS = "onTakeoverDismiss",
			FAIL = "onTakeoverFail", END = "onTakeoverRequestEnd";
	private SdkHarness sdk;

	@Before
	public void setUp() throws Exception {
		// The flag is static, so it is reset before and after each test; a test that turns it off
		// cannot leak into the next.
		TakeoversBridge.setShowBuiltinUI(true);
		sdk = new SdkHarness();
		// skip: AppDriver serves no video; fallback: AdColony then AppDriver
		sdk.launch(new JSONObject("{\"takeovers\":{"
				+ "\"bonus\":[{\"plugin\":\"appdriver\",\"feature\":\"video\"},{\"plugin\":\"adcolony\"},{\"plugin\":\"appdriver\"}],"
				+ "\"broken\":[{\"plugin\":\"nosuch\"},{\"plugin\":\"appdriver\",\"feature\":\"video\"}]}}"));
		GalnofenCallbackCenterBridge.addCallback("{\"interfaces\":[{\"androidProxyClass\":"
				+ "\"galnofen.unity.androidbridge.takeover.TakeoverCallbackProxy\",\"unityHandlerClass\":\"H\"}],"
				+ "\"events\":[\"video\",\"offerwall\",\"bonus\",\"broken\",\"jackpot\"]}");
	}

	@After
	public void tearDown() {
		TakeoversBridge.setShowBuiltinUI(true);
		sdk.close();
	}

	/** The TakeoverCallback methods Unity heard since the last call, each with its event's position. */
	private static List<String> heard() {
		List<String> heard = new ArrayList<String>();
		for (JSONObject message : SdkHarness.messages("TakeoverCallback")) {
			JSONObject event = message.optJSONObject("params").optJSONObject("takeoverEvent");
			heard.add(message.optString("method") + (event.optBoolean("isFirst") ? " first" : "")
					+ (event.optBoolean("isLast") ? " last" : ""));
		}
		// Clearing here makes each call return only what Unity heard after the previous one.
		UnityPlayer.messages.clear();
		return heard;
	}

	private List<String> load(String event, String cargo) throws Exception {
		TakeoversBridge.loadTakeover(event, cargo, "{}");
		// In these lists RequestEnd is always the last message of a load, so once it is heard the
		// whole load is in.
		sdk.await(() -> SdkHarness.messages(END).size() > 0);
		return heard();
	}

	/** AdColony's video shows and ends, with the game's cargo; unless the built-in UI is off. */
	@Test
	public void adColonyPlaysItsVideo() throws Exception {
		assertTrue(TakeoversBridge.hasTakeover("video"));
		TakeoversBridge.loadTakeover("video", "{\"reward\":\"gems\"}", "{}");
		sdk.await(() -> SdkHarness.messages(END).size() > 0);
		assertEquals("gems", SdkHarness.messages(LOAD).get(0).getJSONObject("params").getJSONObject("takeoverEvent")
				.getJSONObject("cargo").getString("reward"));
		// With one plugin listed, every event of the load is both first and last.
		assertEquals(Arrays.asList(START + " first last", LOAD + " first last", DISMISS + " first last", END + " first last"),
				heard());

		TakeoversBridge.setShowBuiltinUI(false);
		// With the built-in UI off the video still loads, but fails instead of being dismissed.
		assertEquals(Arrays.asList(START + " first last", LOAD + " first last", FAIL + " first last", END + " first last"),
				load("video", null));
	}

	/**
	 * AppDriver's offer wall starts its promotion activity and is dismissed on the next resume,
	 * once; with the built-in UI off it starts nothing and is not dismissed.
	 */
	@Test
	public void appDriverOfferWallIsDismissedOnTheNextResume() throws Exception {
		assertEquals(Arrays.asList(START + " first last", LOAD + " first last", END + " first last"), load("offerwall", "{}"));
		Intent started = shadowOf(sdk.host.get()).getNextStartedActivity();
		assertEquals(AppDriverPromotionActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(2001, started.getIntExtra("MEDIA_ID", 0));
		// Two pause and resume cycles: the dismiss must come on the first resume, and the second
		// must add nothing.
		sdk.host.pause().resume();
		sdk.host.pause().resume();
		sdk.settle();
		assertEquals(Arrays.asList(DISMISS + " first last"), heard());

		TakeoversBridge.setShowBuiltinUI(false);
		assertEquals(Arrays.asList(START + " first last", LOAD + " first last", END + " first last"), load("offerwall", "{}"));
		assertNull(shadowOf(sdk.host.get()).getNextStartedActivity());
		sdk.host.pause().resume();
		sdk.settle();
		// With the UI off, nothing was shown, so a resume dismisses nothing.
		assertEquals(Arrays.asList(), heard());
	}

	/**
	 * The event's plugins are tried in order with their defaults: AppDriver has no video, AdColony
	 * (feature by default video) serves it, and the AppDriver after it is never asked to load.
	 */
	@Test
	public void theFirstAvailablePluginInOrderServes() throws Exception {
		assertTrue(TakeoversBridge.hasTakeover("bonus"));
		// Load, dismiss and end come from AdColony, the second of three entries, so they carry
		// neither isFirst nor isLast.
		assertEquals(Arrays.asList(START + " first last", LOAD, DISMISS, END), load("bonus", "{}"));
		// No started activity shows the trailing AppDriver offer wall was never loaded.
		assertNull(shadowOf(sdk.host.get()).getNextStartedActivity());
	}

	/**
	 * No plugin listed, or none that exists and is available: the load fails at the last one, and
	 * a missing plugin is skipped.
	 */
	@Test
	public void eventsNoPluginServesFail() throws Exception {
		assertFalse(TakeoversBridge.hasTakeover("jackpot"));
		assertEquals(Arrays.asList(START + " first last", FAIL + " first last", END + " first last"), load("jackpot", "{}"));
		assertFalse(TakeoversBridge.hasTakeover("broken"));
		// "nosuch" is skipped, so the failure comes from the last entry: marked last, not first.
		assertEquals(Arrays.asList(START + " first last", FAIL + " last", END + " last"), load("broken", "{}"));
	}
}
