/*
 * Relays each purchase and restore outcome from the store to Unity as a JSON callback message.
 * Every method builds its message the same way: the group id and handler class from the base
 * proxy, the method name, and the interface name "ProductPurchaseStatusCallback". It then
 * serializes the packages or exception with VirtualStoreJsonHelper and sends the message as a
 * string. Unlike the query callbacks, these packages are not registered with ObjectManager, so
 * their JSON carries no "objectId" that Unity could use to refer to them later.
 */
package galnofen.unity.androidbridge.virtualstore;

import java.util.HashMap;
import java.util.List;

import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.ProductPurchaseStatusCallback;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.virtualstore.util.VirtualStoreJsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductPurchaseStatusCallbackCallbackProxy extends
                BaseGalnofenCallbackProxy implements ProductPurchaseStatusCallback {

	public ProductPurchaseStatusCallbackCallbackProxy(String objectGroupId,
			String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	@Override
	public void onProductPurchaseCancel(final ProductPackage productPackage) {
		// The payload holds only the package that was cancelled.
		JSONObject json = UnityMessageFactory.createCallbackMessage(
		                getObjectGroupId(), getHandlerClass(),
		                "onProductPurchaseCancel",
		                "ProductPurchaseStatusCallback",
		                new HashMap<String, Object>() {
			                {
				                put("productPackage",
				                                VirtualStoreJsonHelper
				                                                .toJson(productPackage));
			                }
		                });
		GalnofenBridge.sendMessageToUnity(json.toString());
	}

	@Override
	public void onProductPurchaseComplete(final ProductPackage productPackage) {
		// Carries the completed package under the same key that cancel and fail use, so Unity can
		// read all three payloads alike.
		JSONObject json = UnityMessageFactory.createCallbackMessage(
		                getObjectGroupId(), getHandlerClass(),
		                "onProductPurchaseComplete",
		                "ProductPurchaseStatusCallback",
		                new HashMap<String, Object>() {
			                {
				                put("productPackage",
				                                VirtualStoreJsonHelper
				                                                .toJson(productPackage));
			                }
		                });
		GalnofenBridge.sendMessageToUnity(json.toString());
	}

	@Override
	public void onProductPurchaseFail(final ProductPackage productPackage,
			final VirtualStoreException virtualStoreException) {
		// Both the package and the exception are sent, letting Unity tell which purchase failed
		// and why.
		JSONObject json = UnityMessageFactory.createCallbackMessage(
		                getObjectGroupId(), getHandlerClass(),
		                "onProductPurchaseFail",
		                "ProductPurchaseStatusCallback",
		                new HashMap<String, Object>() {
			                {
				                put("productPackage",
				                                VirtualStoreJsonHelper
				                                                .toJson(productPackage));
				                put("virtualStoreException",
				                                VirtualStoreJsonHelper
				                                                .toJson(virtualStoreException));
			                }
		                });
		GalnofenBridge.sendMessageToUnity(json.toString());
	}

	@Override
	public void onProductRestoreComplete(
			final List<ProductPackage> productPackages) {
		JSONObject json = UnityMessageFactory.createCallbackMessage(
		                getObjectGroupId(), getHandlerClass(),
		                "onProductRestoreComplete",
		                "ProductPurchaseStatusCallback",
		                new HashMap<String, Object>() {
			                {
				                // Keeps the order of the restored packages, and an empty list
				                // yields an empty array rather than a missing key.
				                JSONArray arr = new JSONArray();
				                for (ProductPackage pkg : productPackages) {
					                arr.put(VirtualStoreJsonHelper.toJson(pkg));
				                }
				                put("productPackages", arr);
			                }
		                });
		GalnofenBridge.sendMessageToUnity(json.toString());
	}

	@Override
	public void onProductRestoreFail(
			final VirtualStoreException virtualStoreException) {
		// No package is sent here, because a failed restore concerns the whole restore rather than
		// one purchase.
		JSONObject json = UnityMessageFactory.createCallbackMessage(
		                getObjectGroupId(), getHandlerClass(),
		                "onProductRestoreFail", "ProductPurchaseStatusCallback",
		                new HashMap<String, Object>() {
			                {
				                put("virtualStoreException",
				                                VirtualStoreJsonHelper
				                                                .toJson(virtualStoreException));
			                }
		                });
		GalnofenBridge.sendMessageToUnity(json.toString());
	}

}
