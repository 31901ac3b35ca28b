package galnofen.android.virtualstore.impl.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON of product messages (type "product"): a quantity of a catalogue product,
 * delivered as a ProductMessage to ProductMessageCallback.
 */
public class ProductMessageFactory {

	/**
	 * @param cargo may be null
	 * @param source who delivers the product, for example "w3i" or the IAP plugin's name
	 */
	public static JSONObject createProductMessageJson(String productId, int quantity, JSONObject cargo, String source) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "product");
			json.put("productId", productId);
			json.put("quantity", quantity);
			// org.json drops a key whose value is null. A null cargo or source therefore leaves
			// that key out instead of writing JSON null.
			json.put("cargo", cargo);
			json.put("source", source);
		} catch (JSONException e) {
			// This cannot occur with literal keys and an int. It is rethrown unchecked so callers
			// need not catch it.
			throw new IllegalStateException(e);
		}
		return json;
	}
}
