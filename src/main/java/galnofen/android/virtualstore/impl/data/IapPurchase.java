package galnofen.android.virtualstore.impl.data;

import android.app.Activity;

import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.impl.VirtualStoreManager;

/**
 * A purchase handed to an IAP plugin, which tells its listener how it ended.
 */
public class IapPurchase {
	private final VirtualStoreManager manager;
	private final IapTransaction iapTransaction;
	private final Activity activity;
	private final IapPurchaseListener iapPurchaseListener;

	/**
	 * How the purchase ended. BaseIapPlugin.prepareIap calls onIapFailed itself when the package
	 * has no SKU in this store.
	 */
	public interface IapPurchaseListener {
		void onIapSuccess(IapPurchase iapPurchase);

		void onIapFailed(IapPurchase iapPurchase, VirtualStoreException e);

		void onIapCanceled(IapPurchase iapPurchase);
	}

	public IapPurchase(VirtualStoreManager manager, ProductPackage productPackage, Activity activity,
			IapPurchaseListener iapPurchaseListener) {
		this.manager = manager;
		// Each purchase builds its own transaction, so it gets a new random id, even for a package
		// bought before.
		this.iapTransaction = new IapTransaction(productPackage);
		this.activity = activity;
		this.iapPurchaseListener = iapPurchaseListener;
	}

	public VirtualStoreManager getManager() {
		return manager;
	}

	public IapTransaction getIapTransaction() {
		return iapTransaction;
	}

	/**
	 * The activity the purchase was asked from; the store's screens start from it.
	 */
	public Activity getActivity() {
		return activity;
	}

	public IapPurchaseListener getIapPurchaseListener() {
		return iapPurchaseListener;
	}
}
