package galnofen.android.virtualstore;

import org.json.JSONObject;

/**
 * A package of the catalogue (the "store" settings' "packages"): a quantity of one product sold
 * as one item of the app stores, with the store SKU per IAP plugin in "skus".
 */
public class ProductPackage {
    private final JSONObject json;
    /**
     * Null when the catalogue has no product with the package's productId.
     */
    private final Product product;
    /**
     * Null when the package was built without a plugin, as in getProductPackages.
     */
    private final AppStoreInfo appStoreInfo;

    public ProductPackage(JSONObject json, Product product, AppStoreInfo appStoreInfo) {
        this.json = json;
        this.product = product;
        this.appStoreInfo = appStoreInfo;
    }

    public String getPackageId() {
        return json.optString("packageId");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getDescription() {
        return json.optString("description");
    }

    /**
     * The catalogue's price; the store's own is in getAppStoreInfo().
     */
    public Object getPrice() {
        return json.opt("price");
    }

    public int getQuantity() {
        // A package without a quantity counts as one.
        return json.optInt("quantity", 1);
    }

    /**
     * Null when the package has no image.
     */
    public String getImage() {
        return json.optString("image", null);
    }

    public Object getCargo() {
        return json.opt("cargo");
    }

    public boolean isPromotion() {
        // False when absent.
        return json.optBoolean("promotion");
    }

    public Product getProduct() {
        return product;
    }

    /**
     * The ready store's title and price; null when no store is ready or it has not told them.
     */
    public AppStoreInfo getAppStoreInfo() {
        return appStoreInfo;
    }

    /**
     * The package's SKU in the store of that IAP plugin; null when it has none there.
     */
    public String getAppStoreSku(String pluginName) {
        JSONObject skus = json.optJSONObject("skus");
        // Keyed by the IAP plugin's name. A missing "skus" object or a missing name both give
        // null.
        return skus == null ? null : skus.optString(pluginName, null);
    }
}
