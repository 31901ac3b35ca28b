/*
 * Purchase outcomes each name the package concerned, while a restore reports either the catalogue
 * packages found or a single exception.
 */
package galnofen.android.virtualstore;

import java.util.List;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Told how each purchase and restore of the virtual store ended.
 */
public interface ProductPurchaseStatusCallback extends GalnofenCallback {
    void onProductPurchaseComplete(ProductPackage productPackage);

    void onProductPurchaseCancel(ProductPackage productPackage);

    void onProductPurchaseFail(ProductPackage productPackage, VirtualStoreException virtualStoreException);

    /**
     * The list may be empty, and a package appears at most once even when several store SKUs lead
     * to it.
     */
    void onProductRestoreComplete(List<ProductPackage> productPackages);

    void onProductRestoreFail(VirtualStoreException virtualStoreException);
}
