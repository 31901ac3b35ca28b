package galnofen.android.virtualstore.impl;

import android.content.Context;
import android.content.SharedPreferences;

import galnofen.android.virtualstore.impl.data.IapTransaction;

/**
 * The paid transactions an IAP plugin saves, each kept with the store's response under its id
 * (shared preferences "galnofen.iap").
 */
public class IapStore {
	private final SharedPreferences preferences;

	public IapStore(Context context) {
		preferences = context.getSharedPreferences("galnofen.iap", Context.MODE_PRIVATE);
	}

	public void save(IapTransaction transaction) {
		// apply writes in the background. A second save under the same id replaces the first
		// response.
		preferences.edit().putString(transaction.getId(), transaction.getPurchaseResponse()).apply();
	}
}
