package galnofen.android.core.api.handlers;

import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.ApiRequest;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * The usual request, retry and same-call rules: a request wraps a new payload of the params, a
 * call is retried while attempts remain, and two calls are the same when their params are.
 */
public abstract class BaseApiHandler implements ApiHandler {
	protected Logger logger = new Logger(getClass());

	@Override
	public ApiRequest createRequest(JSONObject params) {
		ApiRequest request = new ApiRequest();
		request.setApiPayload(new ApiPayload(getApiMethod(), params));
		return request;
	}

	@Override
	public ApiRequest handleRetry(ApiPayload payload) {
		// A spent payload gets no request, so the caller stops retrying. The count is not changed
		// here.
		if (payload.getAttemptsRemaining() <= 0) {
			return null;
		}
		ApiRequest request = new ApiRequest();
		request.setApiPayload(payload);
		return request;
	}

	@Override
	public boolean isSameCall(JSONObject cachedParams, JSONObject currentParams) {
		// Compares JSON texts: two nulls match, but equal content written with its keys in another
		// order may not.
		return String.valueOf(cachedParams).equals(String.valueOf(currentParams));
	}
}
