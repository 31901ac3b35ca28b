package galnofen.android.core.messages;

import galnofen.android.message.Message;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Turns a message JSON into its typed message and hands it, on the main thread, to the callback
 * its type is registered with in the {@link MessageHandlerRegistry}. Messages come from pushes
 * (GooglepushPlugin, the push's extras) and from plugins (W3iPlugin's redeemed currency). A message
 * JSON is one object:
 *
 * <pre>
 * {"type": "text" | "product" | any other or none (untyped),
 *  "source": "w3i",                                      who sent it (optional)
 *  "cargo": {...},                                       the sender's data for the game (optional)
 *  "attachment": {"url", "fileName", "checksum", "cargo"},   a file to fetch (optional)
 *  "text": {"en": "Hello", ...},                         text: texts by key, read with getText(key)
 *  "productId": "gold", "quantity": 5}                   product: the product and how many
 * </pre>
 */
public class MessageRouter {
	private static final Logger log = new Logger(MessageRouter.class);

	/**
	 * A JSON the message class cannot be made from is logged and dropped.
	 */
	public static void routeMessage(JSONObject messageJson, final MessageHandlerRegistry registry) {
		// With a null default, a missing type gives null, which the registry maps to the untyped
		// handler.
		final MessageHandlerRegistry.MessageHandler handler = registry.getMessageHandler(messageJson.optString("type", null));
		final Message message;
		try {
			// Built on the calling thread, so a bad JSON is dropped before anything is posted.
			message = handler.createMessage(messageJson);
		} catch (Exception e) {
			log.e("message dropped: " + messageJson, e);
			return;
		}
		// Delivery runs after routeMessage returns, on the thread of the services' handler.
		registry.getGalnofenServices().getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					handler.deliver(registry.getGalnofenServices(), message);
				} catch (Exception e) {
					log.e("message not delivered", e);
				}
			}
		});
	}
}
