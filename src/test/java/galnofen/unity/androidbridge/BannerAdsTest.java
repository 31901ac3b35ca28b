package galnofen.unity.androidbridge;

import android.view.View;
import android.widget.RelativeLayout;

import com.nativex.monetization.activities.OfferDescriptionActivity;
import com.nativex.monetization.custom.views.Banner;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import galnofen.android.SdkHarness;
import galnofen.unity.androidbridge.bannerad.BannerAdsBridge;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Banners from W3i (NativeX's offer banner) placed in Unity's ad container. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {
	private SdkHarness sdk;

	@Before
	public void setUp() throws Exception {
		sdk = new SdkHarness();
		sdk.launch(null);
		// The banner callbacks reach UnityPlayer's messages through this proxy.
		GalnofenCallbackCenterBridge.addCallback("{\"interfaces\":[{\"androidProxyClass\":"
				+ "\"galnofen.unity.androidbridge.bannerad.BannerAdCallbackProxy\",\"unityHandlerClass\":\"H\"}],\"events\":[]}");
		sdk.settle();
	}

	@After
	public void tearDown() {
		sdk.close();
	}

	/** Loads a banner for the event; returns the last onBannerAdLoad or onBannerAdFail's params. */
	private JSONObject load(String event) throws Exception {
		// Cleared so the wait below sees only this load's messages.
		UnityPlayer.messages.clear();
		BannerAdsBridge.loadBannerAd(event, "{\"slot\":\"" + event + "\"}");
		sdk.await(() -> SdkHarness.messages("onBannerAdLoad").size() + SdkHarness.messages("onBannerAdFail").size() > 0);
		List<JSONObject> said = SdkHarness.messages("BannerAdCallback");
		// Init must come before the load or the failure.
		assertEquals("onBannerAdInit", said.get(0).getString("method"));
		return said.get(said.size() - 1).getJSONObject("params");
	}

	/** The banner view last placed in the ad container, laid out in a 720x1280 screen. */
	private static View placed() {
		RelativeLayout container = BannerAdsBridge.getAdContainer();
		// Laid out by hand so the banner's bounds can be read; the expected numbers assume this
		// 720 x 1280 screen.
		container.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		container.layout(0, 0, 720, 1280);
		return container.getChildAt(container.getChildCount() - 1);
	}

	/**
	 * The event's metadata (else the default) places and sizes the banner; hide, show and remove act
	 * on it by its object id; a tap on the offer it shows opens that offer's screen.
	 */
	@Test
	public void bannerIsPlacedAsRegisteredAndActsByItsObjectId() throws Exception {
		BannerAdsBridge.setDefaultBannerAd("TOP_CENTER", "Size720x120", true);
		BannerAdsBridge.registerBannerAd("shop", "BOTTOM_CENTER", "Size320x50", true);
		JSONObject loaded = load("shop");
		assertEquals("{\"event\":\"shop\",\"cargo\":{\"slot\":\"shop\"},\"bannerSize\":\"Size320x50\"}",
				loaded.getJSONObject("bannerAdEvent").toString());
		View banner = placed();
		// Size320x50 at BOTTOM_CENTER: left (720 - 320) / 2 = 200, right 520, top 1280 - 50 =
		// 1230.
		assertEquals(Arrays.asList(200, 1230, 520, 1280), Arrays.asList(banner.getLeft(), banner.getTop(), banner.getRight(), banner.getBottom()));

		String id = loaded.getJSONObject("bannerAdResponse").getString("objectId");
		BannerAdsBridge.BannerAdResponse.hide(id);
		// Hide and show take effect only once the UI thread has run.
		sdk.settle();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		BannerAdsBridge.BannerAdResponse.show(id);
		sdk.settle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.findViewById(Banner.ID_BANNER).performClick();
		assertEquals(OfferDescriptionActivity.class.getName(),
				shadowOf(sdk.host.get()).getNextStartedActivity().getComponent().getClassName());
		// Unity calls from its own thread: the UI thread runs both removes after they were sent
		Thread unity = new Thread(() -> {
			BannerAdsBridge.BannerAdResponse.remove(id);
			BannerAdsBridge.BannerAdResponse.remove(id);
		});
		unity.start();
		unity.join();
		sdk.settle();
		assertNull(banner.getParent());

		load("menu");
		View menuBanner = placed();
		// "menu" was never registered, so the default Size720x120 at TOP_CENTER fills the top 120
		// pixels.
		assertEquals(Arrays.asList(0, 0, 720, 120), Arrays.asList(menuBanner.getLeft(), menuBanner.getTop(), menuBanner.getRight(), menuBanner.getBottom()));
	}

	/** With the session closed (the game paused) no offer is to be had, and the banner fails. */
	@Test
	public void noOfferFailsTheBanner() throws Exception {
		// Pausing closes the session before the load.
		sdk.host.pause();
		JSONObject failed = load("shop");
		assertEquals("no banner offer", failed.getString("exception"));
	}
}
