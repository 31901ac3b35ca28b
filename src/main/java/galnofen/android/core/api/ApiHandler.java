package galnofen.android.core.api;

import org.json.JSONObject;

/**
 * Handles one API method: builds its requests and receives its answers and failures on the main
 * thread.
 */
public interface ApiHandler {
	String getApiMethod();

	ApiRequest createRequest(JSONObject params);

	/**
	 * Called on the main thread after an HTTP 200 answer without apiError; the payload holds the
	 * answer's params.
	 */
	void handleResponse(Api api, ApiPayload payload);

	/**
	 * The server refused the call (the payload's ApiError says why) or no attempt reached it.
	 */
	void handleFailure(Api api, ApiPayload payload);

	/**
	 * Called after an attempt that reached no server; returns the request to send again, or null
	 * to give up (then handleFailure follows).
	 */
	ApiRequest handleRetry(ApiPayload payload);

	/**
	 * Whether a new call with currentParams is the same as one still pending with cachedParams;
	 * the same call is not sent twice.
	 */
	boolean isSameCall(JSONObject cachedParams, JSONObject currentParams);
}
