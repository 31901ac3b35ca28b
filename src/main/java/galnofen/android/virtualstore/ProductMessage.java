package galnofen.android.virtualstore;

import galnofen.android.message.Message;
import galnofen.android.virtualstore.impl.VirtualStoreManager;

import org.json.JSONObject;

/**
 * A message delivering a quantity of a product of the catalogue (see ProductMessageFactory).
 */
@SuppressWarnings("serial")
public class ProductMessage extends Message {

    public ProductMessage(JSONObject jsonObject) {
        super(jsonObject);
    }

    public int getQuantity() {
        // 0 when the message has no quantity.
        return getJson().optInt("quantity");
    }

    /**
     * The catalogue's product of the message's "productId"; null when the catalogue has none.
     */
    public Product getProduct() {
        // Looked up on each call in the catalogue of the SDK booted last; the product is not kept
        // in the message.
        return VirtualStoreManager.getInstance().getProduct(getJson().optString("productId"));
    }
}
