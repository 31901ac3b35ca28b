/*
 * Stand-in for the Samsung IAP service (the Samsung apps behind SamsungIAPHelper; no registry serves
 * them), plain: it sells the items of its one item group, ITEM_GROUP_ID, and keeps the user's
 * purchases (the inbox). It answers unpaid: PaymentActivity cancels each payment unless a test sets
 * paying. Each call answers a Bundle with STATUS_CODE (STATUS_OK is success) and ERROR_STRING. The
 * developer mode is taken and changes nothing.
 */
package standin.samsungiap;

import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungIapService {
	public static final int STATUS_OK = 0;
	public static final int STATUS_CANCELED = 1;
	public static final int STATUS_NO_ITEM = 2;
	public static final String ITEM_GROUP_ID = "100000000001";
	/** Whether the user pays; only a test sets it. */
	public static volatile boolean paying;
	/** The purchases made, oldest first. */
	public static final List<JSONObject> inbox = new CopyOnWriteArrayList<JSONObject>();
	/** The store's items: id, name, price in dollars. */
	private static final String[][] ITEMS = { { "000000000001", "Handful of Gems", "0.99" },
			{ "000000000002", "Chest of Gems", "4.99" } };

	public static Bundle init(int mode) {
		return status(STATUS_OK, null);
	}

	/** Items start to end of the group, counting from 1. */
	public static Bundle getItemList(int mode, String itemGroupId, int start, int end, String itemType) {
		if (!ITEM_GROUP_ID.equals(itemGroupId)) {
			return status(STATUS_NO_ITEM, "no item group " + itemGroupId);
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = start; i <= end && i <= ITEMS.length; i++) {
			list.add(item(ITEMS[i - 1]).toString());
		}
		Bundle bundle = status(STATUS_OK, null);
		bundle.putStringArrayList("RESULT_LIST", list);
		return bundle;
	}

	/** Purchases start to end (counting from 1) of those made from startDate to endDate (yyyyMMdd). */
	public static Bundle getItemsInbox(String itemGroupId, int start, int end, String startDate, String endDate) {
		if (!ITEM_GROUP_ID.equals(itemGroupId)) {
			return status(STATUS_NO_ITEM, "no item group " + itemGroupId);
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		List<String> made = new ArrayList<String>();
		for (JSONObject purchase : inbox) {
			String date = day.format(new Date(purchase.optLong("mPurchaseDate")));
			if (date.compareTo(startDate) >= 0 && date.compareTo(endDate) <= 0) {
				made.add(purchase.toString());
			}
		}
		Bundle bundle = status(STATUS_OK, null);
		bundle.putStringArrayList("RESULT_LIST", new ArrayList<String>(made.subList(Math.min(start - 1, made.size()), Math.min(end, made.size()))));
		return bundle;
	}

	/** Whether the group sells that item. */
	static boolean sells(String itemGroupId, String itemId) {
		return find(itemGroupId, itemId) != null;
	}

	/** Records the purchase of the item (which the group sells) and returns it. */
	static JSONObject pay(String itemGroupId, String itemId) {
		try {
			JSONObject purchase = item(find(itemGroupId, itemId)).put("mPaymentId", UUID.randomUUID().toString())
					.put("mPurchaseId", UUID.randomUUID().toString()).put("mPurchaseDate", String.valueOf(System.currentTimeMillis()))
					.put("mVerifyUrl", "");
			inbox.add(purchase);
			return purchase;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String[] find(String itemGroupId, String itemId) {
		for (String[] item : ITEMS) {
			if (ITEM_GROUP_ID.equals(itemGroupId) && item[0].equals(itemId)) {
				return item;
			}
		}
		return null;
	}

	private static JSONObject item(String[] item) {
		try {
			return new JSONObject().put("mItemId", item[0]).put("mItemName", item[1]).put("mItemDesc", item[1])
					.put("mItemPrice", item[2]).put("mItemPriceString", "$" + item[2]).put("mCurrencyUnit", "$")
					.put("mItemImageUrl", "").put("mItemDownloadUrl", "").put("mReserved1", "").put("mReserved2", "")
					.put("mType", "00");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static Bundle status(int code, String error) {
		Bundle bundle = new Bundle();
		bundle.putInt("STATUS_CODE", code);
		bundle.putString("ERROR_STRING", error == null ? "" : error);
		return bundle;
	}
}
