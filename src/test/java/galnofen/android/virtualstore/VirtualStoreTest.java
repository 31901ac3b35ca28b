/*
 * Robolectric tests of the virtual store as Unity sees it. VirtualStoreBridge calls go through the
 * SDK to the Amazon or Samsung store plugin, and results come back as Unity messages that the
 * helpers find by method name. launch can install the Amazon store package; it then starts the
 * SDK, registers the three store callback proxies, and adds a TrackIapCallback that appends each
 * tracking event to tracked. Samsung steps are screens started for a result: answer builds the
 * started screen and hands its result back to the host, returning the request code, 2 for the
 * account step and 1 for payment. tearDown resets the static payment switches and queues so each
 * test starts clean.
 */
package galnofen.android.virtualstore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.Galnofen;
import galnofen.android.SdkHarness;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.virtualstore.impl.plugin.interfaces.IapPlugin;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;
import galnofen.unity.androidbridge.virtualstore.VirtualStoreBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import net.adways.appdriver.sdk.AppDriverTracker;

import standin.samsungiap.SamsungIapService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VirtualStoreTest {
	/**
	 * A single callback registration with three proxy interfaces and an empty events list.
	 */
	private static final String PROXIES = "{\"interfaces\":[" + proxy("VirtualStoreCallbackProxy") + ","
			+ proxy("ProductPurchaseStatusCallbackCallbackProxy") + "," + proxy("ProductGalnofenMessageCallbackProxy") + "],\"events\":[]}";
	/**
	 * Appended from the tracking callbacks and read by the test thread, so it is a copy-on-write
	 * list.
	 */
	private final List<String> tracked = new CopyOnWriteArrayList<String>();
	private SdkHarness sdk;

	private static String proxy(String name) {
		return "{\"androidProxyClass\":\"galnofen.unity.androidbridge.virtualstore." + name + "\",\"unityHandlerClass\":\"H\"}";
	}

	@Before
	public void setUp() throws Exception {
		sdk = new SdkHarness();
		// AppDriverTracker.calls is static, so it is cleared before each test.
		AppDriverTracker.calls.clear();
	}

	@After
	public void tearDown() {
		// These switches and queues are static on the store libraries; if left set, later tests
		// would pay or restore without asking for it.
		PurchasingManager.paying = false;
		PurchasingManager.receipts.clear();
		SamsungIapService.paying = false;
		SamsungIapService.inbox.clear();
		sdk.close();
	}

	/** Starts with the shipped catalogue and plugins (and the Amazon store on the device or not), Unity's store callbacks and a tracker. */
	private void launch(boolean amazonStore) throws Exception {
		// An installed package named com.amazon.venezia lets the SDK find the Amazon store; tests
		// launched without it use Samsung, which becomes ready only after the account step.
		if (amazonStore) {
			PackageInfo store = new PackageInfo();
			store.packageName = "com.amazon.venezia";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
		}
		sdk.launch(null);
		GalnofenCallbackCenterBridge.addCallback(PROXIES);
		Galnofen.addCallback(new TrackIapCallback() {
			private void track(String event, TrackIapInfo info) {
				// SKU, price and currency are joined with no space between price and currency, for
				// example "request com.galnofen.demo.gems.small 0.99$".
				tracked.add(event + " " + info.getAppStoreSku() + " " + info.getPrice() + info.getCurrency());
			}

			public void onPurchaseEventRequest(TrackIapInfo info) {
				track("request", info);
			}

			public void onPurchaseEventComplete(TrackIapInfo info) {
				track("complete", info);
			}

			public void onPurchaseEventCancel(TrackIapInfo info) {
				track("cancel", info);
			}

			public void onPurchaseEventFail(TrackIapInfo info, HashMap<String, String> options) {
				// The failure's message option comes first, for example "fail FAILED" followed by
				// the SKU and price.
				track("fail " + options.get("message"), info);
			}

			public void onRestoreEventRequest() {
				tracked.add("restore");
			}

			public void onRestoreEventComplete(HashMap<String, String> purchases) {
				// The TreeSet sorts the restored SKUs, so the asserted string has a fixed order.
				tracked.add("restored " + new TreeSet<String>(purchases.keySet()));
			}

			public void onRestoreEventFail(HashMap<String, String> options) {
				tracked.add("restore failed " + options.get("message"));
			}
		});
	}

	private static JSONObject last(String method) {
		// Matching on the quoted method field, closing quote included, picks only messages whose
		// method is exactly this name; the params of the newest match are returned.
		List<JSONObject> found = SdkHarness.messages("\"method\":\"" + method + "\"");
		return found.get(found.size() - 1).optJSONObject("params");
	}

	private String await(String method, int count) throws Exception {
		// Waits for exactly count matching messages, then formats the last one's exception as
		// "type: message", or returns null when it has none.
		sdk.await(() -> SdkHarness.messages("\"method\":\"" + method + "\"").size() == count);
		JSONObject exception = last(method).optJSONObject("virtualStoreException");
		return exception == null ? null : exception.getString("type") + ": " + exception.getString("message");
	}

	private static List<String> ids(JSONArray packages) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < packages.length(); i++) {
			ids.add(packages.getJSONObject(i).getString("packageId"));
		}
		return ids;
	}

	/** The next screen the host started for a result (a Samsung app's), once started. */
	private ShadowActivity.IntentForResult started() throws Exception {
		// The screen starts asynchronously; peeking waits without consuming it, so the call below
		// returns that same intent.
		sdk.await(() -> shadowOf(sdk.host.get()).peekNextStartedActivityForResult() != null);
		return shadowOf(sdk.host.get()).getNextStartedActivityForResult();
	}

	/** Runs that screen and hands its result back, as Android does; returns its request code. */
	@SuppressWarnings("unchecked")
	private int answer() throws Exception {
		ShadowActivity.IntentForResult started = started();
		// Only create is run; the result code and intent the screen set are then delivered to the
		// host's onActivityResult.
		Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName()),
				started.intent).create().get();
		shadowOf(sdk.host.get()).callOnActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return started.requestCode;
	}

	/** A query starts Samsung's account step, which makes Samsung ready and tell its prices. */
	private void signInToSamsung() throws Exception {
		VirtualStoreBridge.queryProductPackages("[]");
		// The empty query starts the account step, request code 2; the second IapPlugin is taken
		// as Samsung's, and its gems60 info appearing marks it ready.
		assertEquals(2, answer());
		IapPlugin samsung = Galnofen.getInstance().getPluginManager().getPlugins(IapPlugin.class).get(1);
		sdk.await(() -> samsung.getAppStoreInfo("gems60") != null);
	}

	/** Queries answer from the catalogue with the ready store's prices; unknown ids fail. */
	@Test
	public void queriesAnswerFromTheCatalogueWithTheReadyStoresPrices() throws Exception {
		launch(true);
		// The first query of each kind names only known ids and completes; the second names an
		// unknown id and fails.
		VirtualStoreBridge.queryProducts("[\"gem\",\"noads\"]");
		VirtualStoreBridge.queryProducts("[\"gem\",\"dragon\"]");
		VirtualStoreBridge.queryProductPackages("[\"gems60\",\"noads\"]");
		VirtualStoreBridge.queryProductPackages("[\"gems10\",\"dragons\"]");
		JSONArray products = last("onProductsQueryComplete").getJSONArray("products");
		assertEquals("Gem", products.getJSONObject(0).getString("name"));
		assertEquals("nonconsumable", products.getJSONObject(1).getString("productType"));
		assertEquals("VirtualStoreProductNotFoundException: Product dragon not found", await("onProductsQueryFail", 1));
		assertEquals("VirtualStoreProductPackageNotFoundException: Package dragons not found", await("onProductPackagesQueryFail", 1));

		await("onProductPackagesQueryComplete", 1);
		JSONArray packages = last("onProductPackagesQueryComplete").getJSONArray("productPackages");
		assertEquals(Arrays.asList("gems60", "noads"), ids(packages));
		assertEquals(60, packages.getJSONObject(0).getInt("quantity"));
		assertEquals("gem", packages.getJSONObject(0).getJSONObject("product").getString("id"));
		// Prices are looked up through the appStoreInfo object id, so they come from the store
		// that is ready.
		assertEquals("$4.99", VirtualStoreBridge.AppStoreInfo.getPriceWithCurrency(packages.getJSONObject(0).getJSONObject("appStoreInfo").getString("objectId")));
		assertEquals("$1.99", VirtualStoreBridge.AppStoreInfo.getPriceWithCurrency(packages.getJSONObject(1).getJSONObject("appStoreInfo").getString("objectId")));
	}

	/** Through Amazon an unpaid purchase fails; a paid one completes, reaches AppDriver and delivers its product. */
	@Test
	public void amazonPurchaseFailsUnpaidAndDeliversItsProductPaid() throws Exception {
		launch(true);
		VirtualStoreBridge.queryProductPackages("[\"gems10\"]");
		await("onProductPackagesQueryComplete", 1);
		VirtualStoreBridge.purchaseWithPackageId("gems10");
		// PurchasingManager.paying is still false, so the first purchase fails with FAILED.
		assertEquals("VirtualStoreException: FAILED", await("onProductPurchaseFail", 1));
		assertEquals("gems10", last("onProductPurchaseFail").getJSONObject("productPackage").getString("packageId"));

		PurchasingManager.paying = true;
		// This time the package's object id from the query answer is passed rather than its
		// package id.
		VirtualStoreBridge.purchaseWithProductPackage(last("onProductPackagesQueryComplete").getJSONArray("productPackages").getJSONObject(0).getString("objectId"));
		await("onProductMessageReceive", 1);
		assertEquals(1, SdkHarness.messages("onProductPurchaseComplete").size());
		JSONObject message = last("onProductMessageReceive").getJSONObject("productMessage");
		assertEquals("gem", message.getJSONObject("product").getString("id"));
		assertEquals(10, message.getInt("quantity"));
		assertEquals("amazoniap", message.getString("source"));
		String sku = "com.galnofen.demo.gems.small 0.99$";
		// Each purchase is tracked as a request, then a fail or a complete, with the store SKU and
		// price.
		assertEquals(Arrays.asList("request " + sku, "fail FAILED " + sku, "request " + sku, "complete " + sku), tracked);
		// The pattern accepts any token without spaces after paymentComplete, then the SKU, price
		// 0.99, quantity 1 and the dollar sign.
		assertTrue(AppDriverTracker.calls.get(AppDriverTracker.calls.size() - 1).matches("paymentComplete \\S+ com.galnofen.demo.gems.small 0.99 1 \\$"));
	}

	/** Through Samsung each purchase takes the account step (2) then the payment screen (1); unpaid it is canceled, paid it completes, and a restore finds it. */
	@Test
	public void samsungPurchaseIsCanceledUnpaidAndRestoredPaid() throws Exception {
		launch(false);
		signInToSamsung();
		VirtualStoreBridge.purchaseWithPackageId("gems60");
		// The account step, code 2, always comes before the payment screen, code 1.
		assertEquals(2, answer());
		assertEquals(1, answer());
		// Unpaid, this purchase ends in a cancel rather than a fail.
		await("onProductPurchaseCancel", 1);

		SamsungIapService.paying = true;
		VirtualStoreBridge.purchaseWithPackageId("gems10");
		assertEquals(2, answer());
		assertEquals(1, answer());
		await("onProductMessageReceive", 1);
		assertEquals("samsungiap", last("onProductMessageReceive").getJSONObject("productMessage").getString("source"));
		assertEquals("gems10", last("onProductPurchaseComplete").getJSONObject("productPackage").getString("packageId"));

		VirtualStoreBridge.restore();
		assertEquals(2, answer());
		await("onProductRestoreComplete", 1);
		assertEquals(Arrays.asList("gems10"), ids(last("onProductRestoreComplete").getJSONArray("productPackages")));
		// Through Samsung the tracked SKU is the item id the catalogue gives Samsung, not the
		// Amazon SKU.
		assertEquals(Arrays.asList("request 000000000002 4.99$", "cancel 000000000002 4.99$", "request 000000000001 0.99$",
				"complete 000000000001 0.99$", "restore", "restored [000000000001]"), tracked);
	}

	/** With no store ready nothing is bought; Samsung fails a canceled account step, a package it has no SKU for, a failed payment status and a result it can't read. */
	@Test
	public void samsungRefusalsAndResultCodesFailThePurchase() throws Exception {
		launch(false);
		// Before signInToSamsung no store is ready, so both the purchase and the restore fail at
		// once.
		VirtualStoreBridge.purchaseWithPackageId("gems10");
		assertEquals("VirtualStoreIapPaymentNotAllowedException: no app store is ready", await("onProductPurchaseFail", 1));
		VirtualStoreBridge.restore();
		assertEquals("VirtualStoreIapPaymentNotAllowedException: no app store is ready", await("onProductRestoreFail", 1));

		signInToSamsung();
		VirtualStoreBridge.purchaseWithPackageId("gems10");
		sdk.answer(Activity.RESULT_CANCELED);
		assertEquals("VirtualStoreException: samsung account setup failed", await("onProductPurchaseFail", 2));

		VirtualStoreBridge.purchaseWithPackageId("noads");
		// noads has no Samsung SKU, so after the account step the purchase fails and no payment
		// screen is needed.
		answer();
		assertEquals("VirtualStoreIapAppStoreSkuNotAvailableException: no samsungiap SKU for noads", await("onProductPurchaseFail", 3));

		VirtualStoreBridge.purchaseWithPackageId("gems10");
		answer();
		// The payment screen's result is replaced by one with the no-item status code, which is
		// reported as statusCode 2.
		shadowOf(sdk.host.get()).callOnActivityResult(started().requestCode, Activity.RESULT_OK,
				new Intent().putExtra("STATUS_CODE", SamsungIapService.STATUS_NO_ITEM).putExtra("RESULT_OBJECT", "{}"));
		assertEquals("VirtualStoreException: Payment failed statusCode: 2", await("onProductPurchaseFail", 4));

		// a payment screen closed without data, and one answering without extras, fail the purchase once
		for (Intent data : new Intent[] { null, new Intent() }) {
			// The fail count moves to 5 on the pass with null data, then to 6 on the pass with an
			// empty intent.
			VirtualStoreBridge.purchaseWithPackageId("gems10");
			answer();
			shadowOf(sdk.host.get()).callOnActivityResult(started().requestCode, Activity.RESULT_OK, data);
			assertEquals("VirtualStoreException: The payment was not processed successfully.", await("onProductPurchaseFail", data == null ? 5 : 6));
		}
		// After settling, exactly six fails and no cancel show that each refusal was reported once
		// and never as a cancel.
		sdk.settle();
		assertEquals(6, SdkHarness.messages("\"method\":\"onProductPurchaseFail\"").size());
		assertEquals(0, SdkHarness.messages("\"method\":\"onProductPurchaseCancel\"").size());
	}

	/** A restore follows Amazon's pages to the last, then maps the store's SKUs back to packages, leaving out SKUs of none. */
	@Test
	public void amazonRestoreFollowsThePagesAndMapsSkusToPackages() throws Exception {
		// The receipts are queued before launch: two of this game's SKUs and one from another
		// game, which maps to no package and is left out.
		for (String sku : new String[] { "com.galnofen.demo.noads", "com.other.game.coins", "com.galnofen.demo.gems.large" }) {
			PurchasingManager.receipts.add(new Receipt(sku, Item.ItemType.ENTITLED, sku + ".token", null));
		}
		launch(true);
		VirtualStoreBridge.restore();
		await("onProductRestoreComplete", 1);
		sdk.settle();
		// After settle, a count of one shows that the paged restore completes only once.
		assertEquals(1, SdkHarness.messages("onProductRestoreComplete").size());
		// Packages follow receipt order: noads first, then gems.large mapped to gems60.
		assertEquals(Arrays.asList("noads", "gems60"), ids(last("onProductRestoreComplete").getJSONArray("productPackages")));
		// tracked.get(0) is the restore request; the completion lists the mapped SKUs sorted,
		// without the other game's.
		assertEquals("restored [com.galnofen.demo.gems.large, com.galnofen.demo.noads]", tracked.get(1));
	}
}
