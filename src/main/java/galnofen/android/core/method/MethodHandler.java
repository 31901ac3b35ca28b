package galnofen.android.core.method;

import org.json.JSONObject;

/**
 * Handles one method ("dismiss", "setStyle"...) that a web page, a push, the server or an event
 * invokes, with its params. Handlers are kept in the {@link MethodHandlerRegistry}.
 */
public interface MethodHandler {
	/**
	 * The name the registry files this handler under, matched against a link's host.
	 */
	String getMethod();

	void handleEventInvoke(String srcId, JSONObject params);

	void handlePushInvoke(JSONObject params);

	void handleServerInvoke(JSONObject params);

	/**
	 * A page in the web view of that id followed a method link.
	 */
	void handleWebInvoke(JSONObject params, String webViewId);
}
