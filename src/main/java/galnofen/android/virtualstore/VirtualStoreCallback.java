package galnofen.android.virtualstore;

import java.util.ArrayList;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Receives the answers to the virtual store's product and package queries.
 */
public interface VirtualStoreCallback extends GalnofenCallback {
    /**
     * Products come in the order asked. One unknown id fails the whole query instead.
     */
    void onProductsQueryComplete(ArrayList<Product> products);

    void onProductsQueryFail(VirtualStoreException e);

    void onProductPackagesQueryComplete(ArrayList<ProductPackage> packages);

    void onProductPackagesQueryFail(VirtualStoreException e);
}
