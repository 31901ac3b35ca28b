/*
 * Stand-in for the Samsung IAP service's payment screen, started for a result with ITEM_GROUP_ID,
 * ITEM_ID and THIRD_PARTY_NAME. An unknown item gives RESULT_OK with STATUS_NO_ITEM; unpaid the
 * user cancels (RESULT_CANCELED, STATUS_CANCELED); paid the purchase is recorded and comes back
 * with RESULT_OK, STATUS_OK and the purchase's JSON as RESULT_OBJECT.
 */
package standin.samsungiap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class PaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		String itemId = request.getStringExtra("ITEM_ID");
		Intent result = new Intent().putExtra("THIRD_PARTY_NAME", request.getStringExtra("THIRD_PARTY_NAME")).putExtra("ITEM_ID", itemId);
		if (!SamsungIapService.sells(request.getStringExtra("ITEM_GROUP_ID"), itemId)) {
			result.putExtras(SamsungIapService.status(SamsungIapService.STATUS_NO_ITEM, "no item " + itemId));
			setResult(RESULT_OK, result);
		} else if (!SamsungIapService.paying) {
			result.putExtras(SamsungIapService.status(SamsungIapService.STATUS_CANCELED, "payment canceled"));
			setResult(RESULT_CANCELED, result);
		} else {
			JSONObject purchase = SamsungIapService.pay(request.getStringExtra("ITEM_GROUP_ID"), itemId);
			result.putExtras(SamsungIapService.status(SamsungIapService.STATUS_OK, null));
			setResult(RESULT_OK, result.putExtra("RESULT_OBJECT", purchase.toString()));
		}
		finish();
	}
}
