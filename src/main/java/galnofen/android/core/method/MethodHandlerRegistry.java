package galnofen.android.core.method;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The {@link MethodHandler} of each method name; a later handler of the same method replaces the
 * earlier one.
 */
public class MethodHandlerRegistry {
	private final Map<String, MethodHandler> handlers = new ConcurrentHashMap<String, MethodHandler>();

	public void registerMethodHandler(MethodHandler handler) {
		// ConcurrentHashMap rejects null keys, so getMethod must not return null.
		handlers.put(handler.getMethod(), handler);
	}

	/**
	 * Null when no handler has that method.
	 */
	public MethodHandler getMethodHandler(String method) {
		// The check avoids ConcurrentHashMap's exception on a null key.
		return method == null ? null : handlers.get(method);
	}
}
