/*
 * Stand-in for Amazon's in-app purchasing client and the Amazon app store behind it (no registry
 * serves them). The store knows its own items (the SKUs below, with their titles and prices) and the
 * user's receipts. Each request returns a request id and is answered on the main thread to the
 * registered observer. It answers unpaid: a purchase FAILS unless a test sets paying; a paid one adds
 * a receipt. Purchase updates list the receipts PAGE_SIZE at a time.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PurchasingManager {
	public static final int PAGE_SIZE = 2;
	private static final String USER_ID = "amazon-user";
	/** Whether the user pays; only a test sets it. */
	public static volatile boolean paying;
	/** The user's receipts, oldest first. */
	public static final List<Receipt> receipts = new CopyOnWriteArrayList<Receipt>();
	private static final Map<String, Item> items = new HashMap<String, Item>();
	private static volatile BasePurchasingObserver observer;

	static {
		for (Item item : new Item[] { new Item("com.galnofen.demo.gems.small", Item.ItemType.CONSUMABLE, "$0.99", "Handful of Gems"),
				new Item("com.galnofen.demo.gems.large", Item.ItemType.CONSUMABLE, "$4.99", "Chest of Gems"),
				new Item("com.galnofen.demo.noads", Item.ItemType.ENTITLED, "$1.99", "No Ads") }) {
			items.put(item.getSku(), item);
		}
	}

	public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		post(new Runnable() {
			public void run() {
				purchasingObserver.onSdkAvailable(false);
			}
		});
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		final Map<String, Item> known = new HashMap<String, Item>();
		for (String sku : skus) {
			if (items.containsKey(sku)) {
				known.put(sku, items.get(sku));
			}
		}
		final ItemDataResponse.ItemDataRequestStatus status = known.size() == skus.size()
				? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
		final BasePurchasingObserver to = observer;
		post(new Runnable() {
			public void run() {
				to.onItemDataResponse(new ItemDataResponse(status, known));
			}
		});
		return UUID.randomUUID().toString();
	}

	public static String initiatePurchaseRequest(String sku) {
		Item item = items.get(sku);
		Receipt receipt = null;
		PurchaseResponse.PurchaseRequestStatus status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
		if (item != null && !paying) {
			status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		} else if (item != null) {
			status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
			receipt = new Receipt(sku, item.getItemType(), UUID.randomUUID().toString(), null);
			receipts.add(receipt);
		}
		final PurchaseResponse response = new PurchaseResponse(UUID.randomUUID().toString(), USER_ID, status, receipt);
		final BasePurchasingObserver to = observer;
		post(new Runnable() {
			public void run() {
				to.onPurchaseResponse(response);
			}
		});
		return response.getRequestId();
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		int end = Math.min(offset.index + PAGE_SIZE, receipts.size());
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(UUID.randomUUID().toString(), USER_ID,
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				new LinkedHashSet<Receipt>(receipts.subList(Math.min(offset.index, end), end)), end < receipts.size(), new Offset(end));
		final BasePurchasingObserver to = observer;
		post(new Runnable() {
			public void run() {
				to.onPurchaseUpdatesResponse(response);
			}
		});
		return response.getRequestId();
	}

	private static void post(Runnable response) {
		new Handler(Looper.getMainLooper()).post(response);
	}
}
