package galnofen.android.core.api;

import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.core.api.handlers.BaseApiHandler;

/**
 * The handler of each API method; a method nobody registered gets a handler that only logs its
 * answers.
 */
public class ApiHandlerRegistry {
	private final ConcurrentHashMap<String, ApiHandler> handlers = new ConcurrentHashMap<String, ApiHandler>();

	/**
	 * Replaces any handler registered before for the same method.
	 */
	public void registerApiHandler(ApiHandler handler) {
		// A ConcurrentHashMap, so handlers can be registered and looked up from different threads
		// without locking.
		handlers.put(handler.getApiMethod(), handler);
	}

	public ApiHandler getApiHandler(final String apiMethod) {
		ApiHandler handler = handlers.get(apiMethod);
		if (handler != null) {
			return handler;
		}
		// A new fallback is made on each lookup and never stored, so a handler registered later
		// still takes effect for later calls.
		return new BaseApiHandler() {
			@Override
			public String getApiMethod() {
				return apiMethod;
			}

			@Override
			public void handleResponse(Api api, ApiPayload payload) {
				logger.d("%s answered without a handler: %s", apiMethod, payload.getPayload());
			}

			@Override
			public void handleFailure(Api api, ApiPayload payload) {
				logger.w("%s failed without a handler: %s", apiMethod, api);
			}
		};
	}
}
