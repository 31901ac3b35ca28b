package galnofen.android.iap.samsung.impl.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import galnofen.android.iap.samsung.impl.vo.ErrorVO;
import galnofen.android.util.Logger;

import standin.samsungiap.AccountActivity;
import standin.samsungiap.PaymentActivity;
import standin.samsungiap.SamsungIapService;

/**
 * Our side of the Samsung IAP service: the Samsung account step (its screen answers the
 * activity's onActivityResult with request code 2), the connection to the service, its item list
 * and inbox (the items bought), and the payment screen (answering with the caller's request code).
 * The answers are Bundles with "STATUS_CODE" (0 is success) and "ERROR_STRING"; lists come in
 * "RESULT_LIST", as item JSON.
 */
public class SamsungIAPHelper {
	/**
	 * A purchase started with this same request code could not be told apart from the account
	 * screen in onActivityResult.
	 */
	public static final int REQUEST_CODE_ACCOUNT = 2;
	private static final Logger logger = new Logger(SamsungIAPHelper.class);
	private final Context context;
	/**
	 * Volatile, so values set on one thread are seen by service calls made on another.
	 */
	private volatile int mode;
	private volatile boolean connected;

	public interface OnIAPSetupFinishedListener {
		/**
		 * @param resultCode 0 when connected
		 */
		void onIAPSetupFinished(int resultCode);
	}

	public SamsungIAPHelper(Context context) {
		this.context = context;
	}

	/**
	 * The developer mode (the "developerFlag" envar) sent with the service's requests.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Starts the Samsung account screen from the activity; false when there is no activity or the
	 * screen cannot start.
	 */
	public boolean accountSetup(Activity activity) {
		if (activity == null) {
			return false;
		}
		try {
			activity.startActivityForResult(new Intent(activity, AccountActivity.class), REQUEST_CODE_ACCOUNT);
			return true;
		} catch (ActivityNotFoundException e) {
			logger.w(e);
			return false;
		}
	}

	/**
	 * Connects to the IAP service.
	 */
	public void startSetup(OnIAPSetupFinishedListener listener) {
		connected = true;
		// The listener is called before startSetup returns, on the caller's thread.
		listener.onIAPSetupFinished(0);
	}

	/**
	 * Readies the service for this app; -1001 asks for an upgrade of the service first.
	 *
	 * @throws IllegalStateException before startSetup
	 */
	public ErrorVO init() {
		// checkConnected both guards the call and supplies the mode it sends.
		Bundle answer = SamsungIapService.init(checkConnected());
		ErrorVO error = new ErrorVO();
		error.setErrorCode(answer.getInt("STATUS_CODE"));
		error.setErrorString(answer.getString("ERROR_STRING"));
		// Bundle.getString gives null when the answer has no upgrade URL.
		error.setExtraString(answer.getString("IAP_UPGRADE_URL"));
		return error;
	}

	public void startPurchase(Activity activity, int requestCode, String itemGroupId, String itemId) {
		// The answer comes to the activity's onActivityResult with requestCode. The package name
		// tells the payment screen which app is buying.
		activity.startActivityForResult(new Intent(activity, PaymentActivity.class).putExtra("ITEM_GROUP_ID", itemGroupId)
				.putExtra("ITEM_ID", itemId).putExtra("THIRD_PARTY_NAME", context.getPackageName()), requestCode);
	}

	/**
	 * The items start to start + count - 1 (counting from 1) of the group.
	 */
	public Bundle getItemList(String itemGroupId, int start, int count, String itemType) {
		// Example: start 1 and count 15 ask for items 1 to 15; count 0 gives an end one below the
		// start.
		return SamsungIapService.getItemList(checkConnected(), itemGroupId, start, start + count - 1, itemType);
	}

	/**
	 * The items bought from startDate to endDate (yyyyMMdd), start to start + count - 1 of them.
	 */
	public Bundle getItemsInbox(String itemGroupId, int start, int count, String startDate, String endDate) {
		checkConnected();
		return SamsungIapService.getItemsInbox(itemGroupId, start, start + count - 1, startDate, endDate);
	}

	/**
	 * Returns the mode.
	 */
	private int checkConnected() {
		if (!connected) {
			throw new IllegalStateException("not connected to the IAP service");
		}
		return mode;
	}
}
