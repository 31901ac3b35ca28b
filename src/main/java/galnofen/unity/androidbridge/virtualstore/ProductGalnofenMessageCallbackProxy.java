/*
 * Turns a received ProductMessage into a JSON callback and forwards it to Unity. The message and
 * its product are first registered with ObjectManager. The ids returned by that registration are
 * written into the JSON, so the Unity side can later pass them back and refer to the same Java
 * objects. toJson builds the payload, and onProductMessageReceive wraps it with the group id,
 * handler class, method name and callback interface name before sending.
 */
package galnofen.unity.androidbridge.virtualstore;

import java.util.HashMap;

import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductMessageCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.message.MessageJsonHelper;
import galnofen.unity.androidbridge.virtualstore.util.VirtualStoreJsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductGalnofenMessageCallbackProxy extends
                BaseGalnofenCallbackProxy implements ProductMessageCallback {

	public ProductGalnofenMessageCallbackProxy(String objectGroupId,
			String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	/**
	 * A JSONException is only printed, so the caller may receive a partly filled object holding
	 * whichever keys were put before the failure.
	 */
	private JSONObject toJson(String productMessageObjectId,
	                          String productObjectId, ProductMessage msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("objectId", productMessageObjectId);
			json.put("quantity", msg.getQuantity());
			json.put("cargo", msg.getCargo());
			json.put("attachment", MessageJsonHelper.toJson(msg
					.getAttachment()));
			// The product's own JSON is given the retained product id under "objectId", alongside
			// the message's id at the top level.
			json.put(
					"product",
			                VirtualStoreJsonHelper.toJson(msg.getProduct()).put(
					                "objectId", productObjectId));
			json.put("source", msg.getSource());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void onProductMessageReceive(final ProductMessage productMessage) {
		// Both objects stay registered after the callback returns, so Unity can resolve these ids
		// in later calls.
		final String productMessageObjectId = ObjectManager.getInstance()
		                .retainObject(productMessage);
		final String productObjectId = ObjectManager
		                .getInstance()
		                .retainObject(productMessage.getProduct());
		
		// The double-brace HashMap is an anonymous subclass whose initializer reads the final
		// locals declared above.
		JSONObject json = UnityMessageFactory.createCallbackMessage(
		                getObjectGroupId(), getHandlerClass(),
		                "onProductMessageReceive", "ProductMessageCallback",
		                new HashMap<String, Object>() {
			                {
				                put("productMessage",
				                                toJson(productMessageObjectId,
				                                                productObjectId,
				                                                productMessage));
			                }
		                });
		
		// Passes the JSONObject itself, while the purchase proxy passes its string form.
		GalnofenBridge.sendMessageToUnity(json);
	}
}
