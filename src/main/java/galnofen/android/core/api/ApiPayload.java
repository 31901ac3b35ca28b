package galnofen.android.core.api;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One API call: its method and params, and once answered the server's params or its ApiError.
 * Until the server answers with params, getApiParams holds the params sent. A call that reaches no
 * server is tried again while attempts remain (three at first).
 */
public class ApiPayload {
	private static final int ATTEMPTS = 3;
	private final String apiMethod;
	private final JSONObject requestParams;
	private volatile ApiParams apiParams;
	private volatile ApiError apiError;
	/**
	 * Starts at three; handleRetry refuses once it is zero or below. Atomic so that counts added
	 * from different threads are not lost.
	 */
	private final AtomicInteger attemptsRemaining = new AtomicInteger(ATTEMPTS);

	public ApiPayload(String apiMethod, JSONObject params) {
		this.apiMethod = apiMethod;
		// A null params becomes an empty object, so the sent params are never null.
		this.requestParams = params == null ? new JSONObject() : params;
		// Until setResponse, the answer's params are the sent params, so getPayload reports what
		// was sent.
		this.apiParams = new ApiParams(requestParams);
	}

	public String getApiMethod() {
		return apiMethod;
	}

	/**
	 * The params sent.
	 */
	public JSONObject getRequestParams() {
		return requestParams;
	}

	public ApiParams getApiParams() {
		return apiParams;
	}

	/**
	 * Null unless the call failed: the server's refusal, or an error with only a message when no
	 * answer came.
	 */
	public ApiError getApiError() {
		return apiError;
	}

	public int getAttemptsRemaining() {
		return attemptsRemaining.get();
	}

	/**
	 * Adds count to the attempts left; a negative count uses attempts up.
	 */
	public void incrementAttemptsRemaining(int count) {
		attemptsRemaining.addAndGet(count);
	}

	void setResponse(JSONObject params) {
		apiParams = new ApiParams(params);
	}

	void setApiError(ApiError apiError) {
		this.apiError = apiError;
	}

	/**
	 * The call as JSON: {"apiMethod", "params", and "apiError" when refused}.
	 */
	public JSONObject getPayload() {
		JSONObject json = new JSONObject();
		try {
			json.put("apiMethod", apiMethod);
			json.put("params", apiParams.getParams());
			if (apiError != null) {
				json.put("apiError", apiError.toJson());
			}
		} catch (JSONException e) {
			// Turned unchecked so getPayload declares no JSON failure.
			throw new IllegalStateException(e);
		}
		return json;
	}
}
