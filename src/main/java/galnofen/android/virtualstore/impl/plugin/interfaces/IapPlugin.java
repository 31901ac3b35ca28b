package galnofen.android.virtualstore.impl.plugin.interfaces;

import galnofen.android.virtualstore.AppStoreInfo;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.impl.data.IapPurchase;
import galnofen.android.virtualstore.impl.data.IapRestore;

/**
 * A plugin selling the catalogue's packages through an app store.
 */
public interface IapPlugin {

	/**
	 * Told when the store's details of the packages (titles, prices) have come, or could not.
	 */
	interface VirtualStorePackagesUpdateCallback {
		void onPackagesUpdateSuccess();

		void onPackagesUpdateFail(VirtualStoreException e);
	}

	/**
	 * The plugin's name in the settings, which also keys its SKUs in the catalogue.
	 */
	String getName();

	boolean isPurchaseReady();

	/**
	 * Ends by calling one of the purchase listener's methods.
	 */
	void requestPurchase(IapPurchase purchase);

	/**
	 * Fills the restore with the store's bought SKUs, then tells its listener of success or
	 * failure.
	 */
	void restorePurchase(IapRestore restore);

	/**
	 * Null until the store told the package's details.
	 */
	AppStoreInfo getAppStoreInfo(String packageId);

	/**
	 * Asks the store for the packages' details unless they are there; the callback (may be null) is
	 * told once they are.
	 */
	void updatePackagesDetails(VirtualStorePackagesUpdateCallback callback);
}
