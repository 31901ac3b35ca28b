package galnofen.android;

import android.content.Intent;
import android.net.Uri;

import com.nativex.monetization.activities.OfferDescriptionActivity;
import com.nativex.monetization.activities.WebOfferwallActivity;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.manager.SDKResultManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galnofen.android.core.plugin.InstallReferralReceiver;
import galnofen.unity.androidbridge.appevent.AppEventsBridge;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;
import galnofen.unity.androidbridge.takeover.TakeoversBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W3i (NativeX) as the shipped settings serve it: "featured" and "freecoins" takeovers, currency, reports. */
@RunWith(RobolectricTestRunner.class)
public class W3iTest {
	private SdkHarness sdk;

	@Before
	public void setUp() throws Exception {
		TakeoversBridge.setShowBuiltinUI(true);
		sdk = new SdkHarness();
		sdk.launch(null);
		// Product messages need their own proxy for the reward in the featured test.
		for (String proxy : new String[] { "takeover.TakeoverCallbackProxy", "virtualstore.ProductGalnofenMessageCallbackProxy" }) {
			GalnofenCallbackCenterBridge.addCallback("{\"interfaces\":[{\"androidProxyClass\":\"galnofen.unity.androidbridge."
					+ proxy + "\",\"unityHandlerClass\":\"H\"}],\"events\":[]}");
		}
		// Lets the launch's startup work finish before a test loads anything.
		sdk.settle();
	}

	@After
	public void tearDown() {
		TakeoversBridge.setShowBuiltinUI(true);
		sdk.close();
	}

	/** The TakeoverCallback methods Unity heard since the last call, after it heard the last one expected. */
	private List<String> heard(String last) throws Exception {
		sdk.await(() -> SdkHarness.messages(last).size() > 0);
		List<String> heard = new ArrayList<String>();
		for (JSONObject message : SdkHarness.messages("TakeoverCallback")) {
			// Strips the prefix, so "onTakeoverRequestStart" becomes "RequestStart".
			heard.add(message.getString("method").substring("onTakeover".length()));
		}
		UnityPlayer.messages.clear();
		return heard;
	}

	private Intent started() throws Exception {
		Intent[] started = new Intent[1];
		// A one-element array because the lambda can only capture an effectively final local;
		// getNextStartedActivity consumes the intent, so each call takes the next one.
		sdk.await(() -> (started[0] = shadowOf(sdk.host.get()).getNextStartedActivity()) != null);
		return started[0];
	}

	/**
	 * The featured offer is dismissed once its click is saved; when the advertised app
	 * runs with the click's referrer, the next resume redeems the reward into a product message.
	 * The clicked offer is not featured again, so the next load fails.
	 */
	@Test
	public void featuredOfferClickPaysOnTheNextResume() throws Exception {
		TakeoversBridge.loadTakeover("featured", "{}", "{}");
		// Built from the intent the SDK started, so the screen gets the SDK's extras.
		ActivityController<OfferDescriptionActivity> screen = Robolectric.buildActivity(OfferDescriptionActivity.class, started()).setup();
		assertEquals(Arrays.asList("RequestStart", "Load", "RequestEnd"), heard("RequestEnd"));
		screen.get().findViewById(OfferDescriptionActivity.ID_GET_OFFER).performClick();
		screen.pause().stop().destroy();
		// The click starts a second activity whose data URI carries the referrer; this started()
		// takes that one.
		String referrer = Uri.parse(started().getDataString()).getQueryParameter("referrer");
		assertEquals(Arrays.asList("Dismiss"), heard("Dismiss"));

		// The reward is redeemed only on the host's next resume, not when the app runs.
		SdkHarness.advertisedAppRuns(sdk.server, 5101, referrer);
		sdk.host.pause().resume();
		sdk.await(() -> SdkHarness.messages("onProductMessageReceive").size() > 0);
		JSONObject message = SdkHarness.messages("onProductMessageReceive").get(0).getJSONObject("params").getJSONObject("productMessage");
		assertEquals("gem", message.getJSONObject("product").getString("id"));
		assertEquals(25, message.getInt("quantity"));
		assertEquals("w3i", message.getString("source"));

		UnityPlayer.messages.clear();
		TakeoversBridge.loadTakeover("featured", "{}", "{}");
		// Here Fail comes after RequestEnd: the load is reported, and only then is no offer found.
		assertEquals(Arrays.asList("RequestStart", "Load", "RequestEnd", "Fail"), heard("Fail"));
	}

	/** The web offer wall is dismissed when the user closes it; not shown, it fails. */
	@Test
	public void webOfferWallIsDismissedOnClose() throws Exception {
		TakeoversBridge.loadTakeover("freecoins", "{}", "{}");
		ActivityController<WebOfferwallActivity> wall = Robolectric.buildActivity(WebOfferwallActivity.class, started()).setup();
		wall.get().finish();
		wall.pause().stop().destroy();
		assertEquals(Arrays.asList("RequestStart", "Load", "RequestEnd", "Dismiss"), heard("Dismiss"));

		TakeoversBridge.setShowBuiltinUI(false);
		TakeoversBridge.loadTakeover("freecoins", "{}", "{}");
		// With the UI off, Fail comes before RequestEnd, unlike the featured offer's order.
		assertEquals(Arrays.asList("RequestStart", "Load", "Fail", "RequestEnd"), heard("RequestEnd"));
	}

	/** A mapped event reports its ppa action; an install referrer is kept and reported. */
	@Test
	public void mappedEventsAndTheInstallReferrerReachTheAdvertiser() throws Exception {
		AppEventsBridge.report("levelUp", "{}");
		AppEventsBridge.report("shopOpened");
		SdkHarness.broadcast(InstallReferralReceiver.class,
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friends"));
		// Three reports: the run at launch, the one mapped event, and the referral. The other
		// event adds none.
		sdk.await(() -> sdk.server.nativex.reports.size() == 3);
		assertEquals(Arrays.asList("App/Run 4001", "Action/Taken 4001 12", "App/Referral 4001 utm_source=friends"),
				sdk.server.nativex.reports);
	}

	/**
	 * Paused, the session is closed and the featured offer fails; a result of another action, or one
	 * that does not finish it, leaves a shown takeover waiting; its own failure, or the end of the
	 * game's activity, fails it.
	 */
	@Test
	public void takeoversWaitForTheirOwnResultInAnOpenSession() throws Exception {
		// Paused, the session is closed, so the featured offer fails even though it loaded.
		sdk.host.pause();
		TakeoversBridge.loadTakeover("featured", "{}", "{}");
		assertEquals(Arrays.asList("RequestStart", "Load", "RequestEnd", "Fail"), heard("Fail"));

		sdk.host.resume();
		TakeoversBridge.loadTakeover("featured", "{}", "{}");
		started();
		heard("RequestEnd");
		// A completion of a banner belongs to another action, and leaving the app does not finish
		// the alert; neither may end the shown takeover.
		SDKResultManager.sendResult(SDKResult.ACTION_COMPLETE, SDKResult.TYPE_FEATURED_BANNER);
		SDKResultManager.sendResult(SDKResult.LEAVING_APPLICATION, SDKResult.TYPE_FEATURED_ALERT);
		// Settling first lets a wrongly sent callback arrive before the emptiness check.
		sdk.settle();
		assertTrue(SdkHarness.messages("TakeoverCallback").isEmpty());
		SDKResultManager.sendResult(SDKResult.ACTION_FAILED, SDKResult.TYPE_FEATURED_ALERT);
		assertEquals(Arrays.asList("Fail"), heard("Fail"));

		// one still shown when the game's activity ends fails with it
		TakeoversBridge.loadTakeover("featured", "{}", "{}");
		started();
		heard("RequestEnd");
		// The restart ends the game's activity while the offer is still shown.
		sdk.restart();
		assertEquals(Arrays.asList("Fail"), heard("Fail"));
	}
}
