package galnofen.android.virtualstore;

import android.app.Activity;

import galnofen.android.virtualstore.impl.VirtualStoreManager;

/**
 * The virtual store: queries on the catalogue, purchases through the app store that is ready, and
 * restores. Answers go to VirtualStoreCallback and ProductPurchaseStatusCallback, and each
 * purchased product to ProductMessageCallback.
 */
public class VirtualStore {

    /**
     * Failures, including an unknown package or no ready store, come back through
     * ProductPurchaseStatusCallback rather than as exceptions.
     */
    public static void purchase(String packageId, Activity activity) {
        VirtualStoreManager.getInstance().purchase(packageId, activity);
    }

    public static void purchase(ProductPackage productPackage, Activity activity) {
        // Only the id is used. The package is looked up again, so its store details come from the
        // plugin ready at the time of purchase.
        purchase(productPackage.getPackageId(), activity);
    }

    public static void queryProducts(String[] productIds) {
        VirtualStoreManager.getInstance().queryProducts(productIds);
    }

    public static void queryProductPackages(String[] packageIds) {
        VirtualStoreManager.getInstance().queryProductPackages(packageIds);
    }

    /**
     * Asks the app store that is ready for the packages bought before.
     */
    public static void restore() {
        VirtualStoreManager.getInstance().restore();
    }
}
