package galnofen.android.virtualstore;

import org.json.JSONObject;

/**
 * A package as an app store sells it: its "productTitle", "price" and "currency" there. The
 * price may come as a number or as a string.
 */
public class AppStoreInfo {
    private final JSONObject json;

    public AppStoreInfo(JSONObject json) {
        this.json = json;
    }

    /**
     * The currency followed by the price, for example "$0.99"; null when the store gave no price.
     */
    public String getPriceWithCurrency() {
        // Currency comes first with no separator, whatever the locale. A missing currency gives
        // just the price.
        return json.has("price") ? json.optString("currency") + json.optString("price") : null;
    }

    /**
     * 0 when the store gave no price.
     */
    public double getPrice() {
        // A price string that is not a number also gives 0.
        return json.optDouble("price", 0);
    }

    public String getCurrency() {
        return json.optString("currency", null);
    }
}
