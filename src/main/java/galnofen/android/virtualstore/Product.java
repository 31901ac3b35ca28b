package galnofen.android.virtualstore;

import org.json.JSONObject;

/**
 * A product of the catalogue (the "store" settings' "products"): what the game hands out, such as
 * a currency or an unlock.
 */
public class Product {
    private final JSONObject json;

    public Product(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        // Missing text fields come back empty, not null. Only image and cargo can give null.
        return json.optString("id");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getDescription() {
        return json.optString("description");
    }

    /**
     * For example "consumable".
     */
    public String getType() {
        return json.optString("type");
    }

    /**
     * Null when the product has no image.
     */
    public String getImage() {
        return json.optString("image", null);
    }

    public Object getCargo() {
        // Null when absent; otherwise it may be any JSON value.
        return json.opt("cargo");
    }
}
