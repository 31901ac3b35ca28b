/*
 * Converts virtual-store objects into org.json JSONObjects for passing across the Unity bridge.
 * Every store object converted here is registered with the ObjectManager singleton, and the
 * returned handle is stored under "objectId" so the other side can refer back to the live Java
 * object. Package conversion nests the product and app-store-info conversions, so one call
 * registers three objects. JSON errors are printed, and the partly filled object is still
 * returned.
 */
package galnofen.unity.androidbridge.virtualstore.util;

import galnofen.android.virtualstore.AppStoreInfo;
import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualStoreJsonHelper {


	public static JSONObject toJson(AppStoreInfo appStoreInfo) {

		JSONObject retJson = new JSONObject();
		try {
			retJson.put("objectId",
					ObjectManager.getInstance().retainObject(appStoreInfo));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retJson;
	}

	public static JSONObject toJson(Product product) {
		JSONObject retJson = new JSONObject();
		try {
			retJson.put("cargo", product.getCargo());
			retJson.put("description", product.getDescription());
			retJson.put("id", product.getId());
			// The product type is sent as its string form.
			retJson.put("productType", product.getType().toString());
			retJson.put("name", product.getName());
			
			
			// The image is optional, and the key is left out entirely when there is none, so
			// readers must treat a missing "image" as no image.
			if (product.getImage()!=null) {
				retJson.put("image", product.getImage().toString());
			} 
			
			retJson.put("objectId",
					ObjectManager.getInstance().retainObject(product));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retJson;
	}

	public static JSONObject toJson(ProductPackage productPackage) {
		JSONObject retJson = new JSONObject();
		try {
			retJson.put("cargo", productPackage.getCargo());
			retJson.put("description", productPackage.getDescription());
			retJson.put("price", productPackage.getPrice());
			retJson.put("quantity", productPackage.getQuantity());
			retJson.put("packageId", productPackage.getPackageId());
			retJson.put("name", productPackage.getName());
			
			if (productPackage.getImage()!=null) {
				retJson.put("image", productPackage.getImage().toString());
			} 
			
			// Embeds the full product JSON, which registers the product with ObjectManager as
			// well.
			retJson.put("product", toJson(productPackage.getProduct()));
			retJson.put("isPromotion", productPackage.isPromotion());
			retJson.put("objectId",
					ObjectManager.getInstance().retainObject(productPackage));
			retJson.put("appStoreInfo",
					toJson(productPackage.getAppStoreInfo()));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retJson;
	}
	public static JSONObject toJson(VirtualStoreException exception) {
		JSONObject retJSON = new JSONObject();
		try {
			// Only the simple class name is sent, so exception subclasses are told apart by their
			// short names. If getMessage returns null, org.json's put drops the "message" key
			// rather than storing null.
			retJSON.put("type", exception.getClass().getSimpleName());
			retJSON.put("message", exception.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retJSON;
	}
}
