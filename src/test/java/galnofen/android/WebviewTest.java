/*
 * Robolectric tests of webview takeovers. A load goes through TakeoversBridge, the stub server
 * answers getWebview with a page or an image, the host starts GalnofenActivity, and the helper
 * heard collects and clears Unity's TakeoverCallback messages. setUp fixes the device values the
 * offer wall URL must carry and sets the quiz event to the webview plugin. The helpers are used in
 * order: load waits for a request to end, screen builds the started activity, and dismissedBy
 * checks the dismiss and tears the activity down. The last test also drives the download manager's
 * cache directly.
 */
package galnofen.android;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galnofen.android.core.method.MethodHandler;
import galnofen.android.core.method.MethodHandlerRegistry;
import galnofen.android.core.method.MethodRouter;
import galnofen.android.core.ui.GalnofenActivity;
import galnofen.android.downloadManager.DownloadEntry;
import galnofen.android.downloadManager.DownloadManager;
import galnofen.android.downloadManager.callback.DownloadManagerCallback;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;
import galnofen.unity.androidbridge.takeover.TakeoversBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.WebviewStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Webview and TrialPay takeovers, served as the shipped settings say. */
@RunWith(RobolectricTestRunner.class)
public class WebviewTest {
	/**
	 * A new harness per test; tearDown closes it.
	 */
	private SdkHarness sdk;
	/**
	 * Set by screen() and destroyed by dismissedBy, so each shown takeover needs a call to
	 * screen() before it can be dismissed.
	 */
	private ActivityController<GalnofenActivity> screen;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Fixed values in the secure settings and the telephony shadow let the offer wall test
		// compare its URL to literals.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Granting READ_PHONE_STATE allows the device id to be read.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		TakeoversBridge.setShowBuiltinUI(true);
		sdk = new SdkHarness();
		// Only quiz is set here; news, sale and offers keep the settings the launch starts from.
		sdk.launch(new JSONObject("{\"takeovers\":{\"quiz\":[{\"plugin\":\"webview\"}]}}"));
		// Registers the takeover callback proxy for the four events these tests load.
		GalnofenCallbackCenterBridge.addCallback("{\"interfaces\":[{\"androidProxyClass\":"
				+ "\"galnofen.unity.androidbridge.takeover.TakeoverCallbackProxy\",\"unityHandlerClass\":\"H\"}],"
				+ "\"events\":[\"news\",\"sale\",\"offers\",\"quiz\"]}");
	}

	@After
	public void tearDown() {
		sdk.close();
	}

	/** The TakeoverCallback methods Unity heard since the last call. */
	private static List<String> heard() {
		List<String> heard = new ArrayList<String>();
		for (JSONObject message : SdkHarness.messages("TakeoverCallback")) {
			heard.add(message.optString("method"));
		}
		// Clearing the shared message list makes each call return only what arrived since the
		// previous call.
		UnityPlayer.messages.clear();
		return heard;
	}

	/** Loads the takeover and waits until it has loaded or failed. */
	private List<String> load(String event, String extras) throws Exception {
		TakeoversBridge.loadTakeover(event, "{}", extras);
		// The order of Load and RequestEnd differs by path, so the wait needs both the end and
		// either a load or a fail before anything is read.
		sdk.await(() -> SdkHarness.messages("onTakeoverRequestEnd").size() > 0
				&& SdkHarness.messages("onTakeoverLoad").size() + SdkHarness.messages("onTakeoverFail").size() > 0);
		return heard();
	}

	/** Android starts the screen the host asked for. */
	private View screen() {
		// getNextStartedActivity consumes the intent, so a second call with no new start returns
		// null, which the failure test relies on.
		Intent started = shadowOf(sdk.host.get()).getNextStartedActivity();
		assertEquals(GalnofenActivity.class.getName(), started.getComponent().getClassName());
		screen = Robolectric.buildActivity(GalnofenActivity.class, started).setup();
		// android.R.id.content is the root that SdkHarness.find searches for the WebView or
		// ImageView.
		return screen.get().findViewById(android.R.id.content);
	}

	/** The page follows a link, as the web view hands it to its client. */
	private static void follow(WebView page, String url) {
		// Calls the client directly, as the web view would when a link is followed, so the link
		// goes through the SDK's routing.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
	}

	private void dismissedBy(Runnable action) throws Exception {
		action.run();
		// settle lets posted work run before the test checks for exactly one dismiss; pause, stop
		// and destroy then end the activity so the next takeover starts fresh.
		sdk.settle();
		assertEquals(Arrays.asList("onTakeoverDismiss"), heard());
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
	}

	/** The image takeover is shown once downloaded and dismissed by back; returns its image. */
	private ImageView showSale() throws Exception {
		// On this path Load is heard after RequestEnd.
		assertEquals(Arrays.asList("onTakeoverRequestStart", "onTakeoverRequestEnd", "onTakeoverLoad"), load("sale", "{}"));
		ImageView image = SdkHarness.find(screen(), ImageView.class);
		// The drawable is set asynchronously, so the test waits for it before pressing back.
		sdk.await(() -> image.getDrawable() != null);
		dismissedBy(() -> screen.get().onBackPressed());
		return image;
	}

	/** The server answers "news" with a page; its method links restyle it, then dismiss it. */
	@Test
	public void aPageIsRestyledAndDismissedByItsMethodLinks() throws Exception {
		assertEquals(Arrays.asList("onTakeoverRequestStart", "onTakeoverRequestEnd", "onTakeoverLoad"), load("news", "{}"));
		// The event name reaches the server in getWebview's params.
		assertEquals("news", sdk.server.api.calls("getWebview").get(0).getJSONObject("params").getString("event"));
		WebView page = SdkHarness.find(screen(), WebView.class);
		assertEquals("https://pages.alpha-host.example/news.html", shadowOf(page).getLastLoadedUrl());
		ViewGroup.MarginLayoutParams frame = (ViewGroup.MarginLayoutParams) ((View) page.getParent()).getLayoutParams();
		// 16 is the starting left margin of the frame around the page, before any setStyle.
		assertEquals(16, frame.leftMargin);

		follow(page, "galnofen+hmi://setStyle?width=300&height=200");
		frame = (ViewGroup.MarginLayoutParams) ((View) page.getParent()).getLayoutParams();
		int screenWidth = page.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = page.getResources().getDisplayMetrics().heightPixels;
		// setStyle with width 300 and height 200 centres the frame; on a 480 by 800 screen, for
		// example, the margins become (480 - 300) / 2 = 90 and (800 - 200) / 2 = 300.
		assertEquals((screenWidth - 300) / 2, frame.leftMargin);
		assertEquals((screenHeight - 200) / 2, frame.topMargin);
		dismissedBy(() -> follow(page, "galnofen+hmi://dismiss"));
	}

	/** An image answer is downloaded, shown with the answer's style, and dismissed by back. */
	@Test
	public void anImageIsShownAndDismissedByBack() throws Exception {
		ImageView image = showSale();
		assertEquals(300, image.getDrawable().getIntrinsicWidth());
		assertEquals(150, image.getDrawable().getIntrinsicHeight());
		// fetched records each file the stub served, so one entry means sale.png was downloaded
		// once.
		assertEquals(Arrays.asList("sale.png"), sdk.server.webview.fetched);
	}

	/** TrialPay's offer wall URL carries the integration code and the device's values. */
	@Test
	public void trialPaysOfferWallCarriesTheDeviceValues() throws Exception {
		// Unlike news and sale, Load is heard here before RequestEnd.
		assertEquals(Arrays.asList("onTakeoverRequestStart", "onTakeoverLoad", "onTakeoverRequestEnd"), load("offers", "{}"));
		WebView page = SdkHarness.find(screen(), WebView.class);
		// sid is the install id, and androidid and imei are the values set in setUp.
		assertEquals("https://www.trialpay.com/dispatch/galnofen-demo-offers?sid=" + Galnofen.getDeviceId().getInstallId()
				+ "&androidid=9774d56d682e549c&imei=356938035643809&mac=020000000000", shadowOf(page).getLastLoadedUrl());
		dismissedBy(() -> screen.get().onBackPressed());
	}

	/** A configuration with neither an API method nor a URL, or an answer refused, fails the takeover. */
	@Test
	public void badConfigurationsAndRefusedAnswersFail() throws Exception {
		// Extras with method GET and no baseUrl give neither an API method nor a URL, so the
		// takeover fails before RequestEnd.
		assertEquals(Arrays.asList("onTakeoverRequestStart", "onTakeoverFail", "onTakeoverRequestEnd"), load("news", "{\"method\":\"GET\"}"));
		// quiz goes to the webview plugin, and its refused answer fails after RequestEnd.
		assertEquals(Arrays.asList("onTakeoverRequestStart", "onTakeoverRequestEnd", "onTakeoverFail"), load("quiz", "{}"));
		// No screen is started for either failed takeover.
		assertNull(shadowOf(sdk.host.get()).getNextStartedActivity());
	}

	/**
	 * A method link goes to its method's handler with its params; the page's links count only while
	 * it is on the SDK's hosts and was loaded through an API method.
	 */
	@Test
	public void methodLinksAreRoutedOnlyFromAllowedPages() throws Exception {
		MethodHandlerRegistry registry = new MethodHandlerRegistry();
		List<String> invoked = new ArrayList<String>();
		registry.registerMethodHandler(new MethodHandler() {
			public String getMethod() {
				return "setStyle";
			}

			public void handleEventInvoke(String srcId, JSONObject params) {
			}

			public void handlePushInvoke(JSONObject params) {
			}

			public void handleServerInvoke(JSONObject params) {
			}

			// Only web invokes are recorded, with the web view id routeHmi was given.
			public void handleWebInvoke(JSONObject params, String webViewId) {
				invoked.add(webViewId + " " + params);
			}
		});
		// routeHmi returns true when the registry has a handler for the link's host and false when
		// it has none; query values are typed, so 300 becomes a number, %23FF0000 becomes
		// "#FF0000" and false becomes a boolean.
		assertTrue(MethodRouter.routeHmi("w1", Uri.parse("galnofen+hmi://setStyle?width=300&borderColor=%23FF0000&scrollable=false"), registry));
		assertFalse(MethodRouter.routeHmi("w1", Uri.parse("galnofen+hmi://nosuch"), registry));
		assertEquals(Arrays.asList("w1 {\"width\":300,\"borderColor\":\"#FF0000\",\"scrollable\":false}"), invoked);

		load("news", "{}");
		WebView page = SdkHarness.find(screen(), WebView.class);
		// Once the page has moved to a host outside the SDK's hosts, its dismiss link is ignored:
		// nothing is heard and the screen keeps running.
		page.loadUrl("https://elsewhere.example/");
		follow(page, "galnofen+hmi://dismiss");
		sdk.settle();
		assertEquals(Arrays.asList(), heard());
		assertFalse(screen.get().isFinishing());
		// Back still dismisses the screen, and it ends the activity before the next load.
		dismissedBy(() -> screen.get().onBackPressed());

		// GET with a baseUrl loads the page directly rather than through an API method, so its
		// links are not honoured even on an allowed host.
		load("news", "{\"method\":\"GET\",\"baseUrl\":\"https://pages.alpha-host.example/news.html\"}");
		WebView plain = SdkHarness.find(screen(), WebView.class);
		follow(plain, "galnofen+hmi://dismiss");
		sdk.settle();
		assertEquals(Arrays.asList(), heard());
		dismissedBy(() -> screen.get().onBackPressed());
	}

	/**
	 * The downloaded image is used again until it expires (its max-age) or the answer's checksum is
	 * another; a file whose checksum is not the one asked for is not kept.
	 */
	@Test
	public void theImageCacheLastsUntilExpiryOrAnotherChecksum() throws Exception {
		WebviewStub web = sdk.server.webview;
		// The second show reuses the first download, so only one fetch is recorded.
		showSale();
		showSale();
		assertEquals(1, web.fetched.size());
		// maxAge 0 makes the cached copy expire at once, so the next show fetches the new
		// 200-pixel-wide image, and the one after it fetches again, giving three.
		web.maxAge = 0;
		web.files.put("sale.png", WebviewStub.png(200, 100, Color.RED));
		assertEquals(200, showSale().getDrawable().getIntrinsicWidth());
		assertEquals(2, web.fetched.size());
		showSale();
		assertEquals(3, web.fetched.size());

		List<String> heard = new ArrayList<String>();
		Galnofen.getInstance().getGalnofenServices().getCallbackCenter().addCallbackToSystemChannel(new DownloadManagerCallback() {
			public void onDownloadStart(DownloadEntry entry) {
			}

			public void onDownloadProgressChange(DownloadEntry entry, int percent) {
			}

			public void onDownloadComplete(DownloadEntry entry) {
				heard.add("complete " + entry.getFileName());
			}

			public void onDownloadPause(DownloadEntry entry) {
			}

			public void onDownloadCancel(DownloadEntry entry) {
			}

			public void onDownloadFail(DownloadEntry entry, Exception exception) {
				heard.add("fail " + entry.getFileName());
			}
		});
		DownloadManager downloads = Galnofen.getInstance().getGalnofenServices().getDownloadManager();
		// The checksum asked for does not match the downloaded file, so the download fails and no
		// entry is kept under copy.png.
		downloads.download("copy.png", sdk.server.getUrl() + "web/sale.png", "0123456789", null);
		sdk.await(() -> heard.size() == 1);
		assertEquals(Arrays.asList("fail copy.png"), heard);
		assertTrue(downloads.query("copy.png").isEmpty());
		// The sale.png entry stays downloaded but is marked expired, because maxAge is still 0.
		assertEquals(DownloadEntry.Status.DOWNLOADED, downloads.query("sale.png").get(0).getStatus());
		assertTrue(downloads.query("sale.png").get(0).isExpired());
	}
}
