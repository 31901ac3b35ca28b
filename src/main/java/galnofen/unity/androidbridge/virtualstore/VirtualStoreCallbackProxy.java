/*
 * Relays the store's query results to Unity as JSON callback messages tagged
 * "VirtualStoreCallback". On success, each product or package is registered with ObjectManager and
 * its id is added under "objectId". VirtualStoreBridge.purchaseWithProductPackage can later look a
 * package up by that id. On failure, only the serialized exception is sent.
 */
package galnofen.unity.androidbridge.virtualstore;

import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStoreCallback;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.virtualstore.util.VirtualStoreJsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualStoreCallbackProxy extends BaseGalnofenCallbackProxy
		implements VirtualStoreCallback {

	public VirtualStoreCallbackProxy(String objectGroupId, String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	@Override
	public void onProductPackagesQueryComplete(
			final ArrayList<ProductPackage> packages) {
		final JSONArray result = new JSONArray();
		// A package that fails to register or serialize is printed and left out, and the remaining
		// packages are still sent.
		for (ProductPackage pkg : packages) {
			try {
				String objId = ObjectManager.getInstance().retainObject(pkg);
				JSONObject pkgJson = VirtualStoreJsonHelper.toJson(pkg).put(
						"objectId", objId);
				result.put(pkgJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		JSONObject json = UnityMessageFactory.createCallbackMessage(
				getObjectGroupId(), getHandlerClass(),
				"onProductPackagesQueryComplete", "VirtualStoreCallback",
				new HashMap<String, Object>() {
					{
						put("productPackages", result);
					}
				});
		// Successful results are sent as a JSONObject, while failures go as strings.
		GalnofenBridge.sendMessageToUnity(json);
	}

	@Override
	public void onProductPackagesQueryFail(final VirtualStoreException e) {
		// No packages accompany a failure, only the exception under "virtualStoreException".
		JSONObject json = UnityMessageFactory.createCallbackMessage(
				getObjectGroupId(), getHandlerClass(),
				"onProductPackagesQueryFail", "VirtualStoreCallback",
				new HashMap<String, Object>() {
					{
						put("virtualStoreException",
								VirtualStoreJsonHelper.toJson(e));
					}
				});
		GalnofenBridge.sendMessageToUnity(json.toString());
	}

	@Override
	public void onProductsQueryComplete(ArrayList<Product> products) {
		final JSONArray result = new JSONArray();
		// Follows the same steps as the package query, so each product id stays registered for
		// later calls from Unity.
		for (Product product : products) {
			try {
				String objId = ObjectManager.getInstance().retainObject(product);
				JSONObject productJson = VirtualStoreJsonHelper
						.toJson(product).put("objectId", objId);
				result.put(productJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		JSONObject json = UnityMessageFactory.createCallbackMessage(
				getObjectGroupId(), getHandlerClass(),
				"onProductsQueryComplete", "VirtualStoreCallback",
				new HashMap<String, Object>() {
					{
						put("products", result);
					}
				});
		GalnofenBridge.sendMessageToUnity(json);
	}

	@Override
	public void onProductsQueryFail(final VirtualStoreException e) {
		// Mirrors the package query failure, differing only in the method name Unity receives.
		JSONObject json = UnityMessageFactory.createCallbackMessage(
				getObjectGroupId(), getHandlerClass(), "onProductsQueryFail",
				"VirtualStoreCallback", new HashMap<String, Object>() {
					{
						put("virtualStoreException",
								VirtualStoreJsonHelper.toJson(e));
					}
				});
		GalnofenBridge.sendMessageToUnity(json.toString());
	}
}
