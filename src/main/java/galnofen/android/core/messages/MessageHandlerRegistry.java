package galnofen.android.core.messages;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.message.Message;
import galnofen.android.message.TextMessage;
import galnofen.android.message.TextMessageCallback;
import galnofen.android.message.UntypedMessageCallback;
import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductMessageCallback;

import org.json.JSONObject;

/**
 * The message types the {@link MessageRouter} knows: per type name, the message class made from the
 * message JSON and the callback interface it is handed to. "text" (TextMessage to
 * TextMessageCallback) and "product" (ProductMessage to ProductMessageCallback) are known from the
 * start; a JSON of no type or of a type not registered becomes a plain Message for
 * UntypedMessageCallback.
 */
public class MessageHandlerRegistry {
	private final GalnofenServices galnofenServices;
	/**
	 * Concurrent map, so lookups from other threads see registrations.
	 */
	private final Map<String, MessageHandler> handlers = new ConcurrentHashMap<String, MessageHandler>();
	/**
	 * Used for messages whose type is missing or not registered.
	 */
	private final MessageHandler untyped = new MessageHandler(Message.class, UntypedMessageCallback.class);

	public MessageHandlerRegistry(GalnofenServices galnofenServices) {
		this.galnofenServices = galnofenServices;
		registerMessageHandler("text", TextMessage.class, TextMessageCallback.class);
		registerMessageHandler("product", ProductMessage.class, ProductMessageCallback.class);
	}

	/**
	 * Messages of this type become messageType (through its constructor taking the JSONObject) and
	 * go to the method of callbackType that takes them.
	 */
	private void registerMessageHandler(String type, Class<? extends Message> messageType,
			Class<? extends GalnofenCallback> callbackType) {
		// A later registration of the same type replaces the earlier one. A message class without
		// a JSON constructor fails here, not on delivery.
		handlers.put(type, new MessageHandler(messageType, callbackType));
	}

	GalnofenServices getGalnofenServices() {
		return galnofenServices;
	}

	MessageHandler getMessageHandler(String type) {
		// ConcurrentHashMap.get throws on a null key, hence the check.
		MessageHandler handler = type == null ? null : handlers.get(type);
		return handler == null ? untyped : handler;
	}

	/**
	 * Makes the typed message of one type and hands it to the callbacks of its interface.
	 */
	static class MessageHandler {
		private final Constructor<? extends Message> constructor;
		private final Class<? extends GalnofenCallback> callbackType;
		private Method method;

		MessageHandler(Class<? extends Message> messageType, Class<? extends GalnofenCallback> callbackType) {
			try {
				// getConstructor finds only a public constructor; a non-public one counts as
				// missing.
				constructor = messageType.getConstructor(JSONObject.class);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException(messageType.getName() + " has no constructor from JSON", e);
			}
			this.callbackType = callbackType;
			// The last single-parameter method that accepts the message wins. getMethods has no
			// defined order, so with several such methods the choice is not defined.
			for (Method candidate : callbackType.getMethods()) {
				Class<?>[] parameters = candidate.getParameterTypes();
				// isAssignableFrom lets a method taking a supertype, such as Message itself,
				// match.
				if (parameters.length == 1 && parameters[0].isAssignableFrom(messageType)) {
					method = candidate;
				}
			}
		}

		Message createMessage(JSONObject messageJson) throws Exception {
			// An exception from the constructor arrives wrapped in InvocationTargetException.
			return constructor.newInstance(messageJson);
		}

		void deliver(GalnofenServices galnofenServices, Message message) throws Exception {
			// Goes through a CallbackCenter proxy on every channel: every matching callback gets
			// the message, and having none is not an error.
			method.invoke(galnofenServices.getCallbackCenter().getCallback(callbackType), message);
		}
	}
}
