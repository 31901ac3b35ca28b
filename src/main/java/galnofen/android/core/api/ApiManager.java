package galnofen.android.core.api;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends API calls, one HTTP POST each and one after the other in the order given, on the
 * background executor, and hands answers and failures to the method's handler on the main thread.
 * Wire format, as the stand-in GalnofenApiStub serves it:
 *
 * <pre>
 * request  {"apiKey": "...", "apiMethod": "init", "params": {...}}
 * answer   {"apiMethod": "init", "params": {...}}
 *     or   {"apiMethod": "init", "apiError": {"type": "...", "subtype": "...", "message": "..."}}
 * </pre>
 *
 * An answer other than HTTP 200 with JSON counts as no answer: the handler's handleRetry decides
 * whether the call goes again, after the settings' "apiRetrySeconds". A refusal (apiError) is not
 * retried. A call the handler deems the same as one still pending is not sent again.
 */
public class ApiManager {
	private static final Logger logger = new Logger(ApiManager.class);
	private final GalnofenContext galnofenContext;
	private final GalnofenServices galnofenServices;
	/**
	 * Calls in flight, guarded by synchronizing on this list; a call stays here through its
	 * retries until finish.
	 */
	private final List<ApiPayload> pending = new ArrayList<ApiPayload>();
	private final ArrayDeque<Runnable> queue = new ArrayDeque<Runnable>();
	/**
	 * Guarded by queue: true while a drain task is on the executor, so at most one drains at a
	 * time.
	 */
	private boolean sending;
	private volatile InitApiHandler initApiHandler;

	public ApiManager(GalnofenContext galnofenContext, GalnofenServices galnofenServices) {
		this.galnofenContext = galnofenContext;
		this.galnofenServices = galnofenServices;
	}

	/**
	 * The gate that holds every call until init succeeds.
	 */
	public void setInitApiHandler(InitApiHandler initApiHandler) {
		this.initApiHandler = initApiHandler;
	}

	/**
	 * Sends a call through the init gate: before init succeeds it waits, then goes in arrival
	 * order.
	 */
	public void execute(String apiMethod, JSONObject params) throws ApiException {
		// initApiHandler has to be set first; before setInitApiHandler this call ends in a
		// NullPointerException.
		initApiHandler.execute(apiMethod, params);
	}

	/**
	 * Sends the request now.
	 */
	public void execute(ApiRequest request) throws ApiException {
		ApiPayload payload = request.getApiPayload();
		ApiHandler handler = handler(payload);
		synchronized (pending) {
			for (ApiPayload other : pending) {
				// Same method and same call by the handler: the new call is dropped, not queued,
				// and no callback hears of it.
				if (other.getApiMethod().equals(payload.getApiMethod())
						&& handler.isSameCall(other.getRequestParams(), payload.getRequestParams())) {
					logger.d("%s already pending", payload.getApiMethod());
					return;
				}
			}
			pending.add(payload);
		}
		// The payload is passed as both the original, which finish removes from pending, and the
		// attempt to send.
		send(payload, payload);
	}

	private ApiHandler handler(ApiPayload payload) {
		return galnofenServices.getApiHandlerRegistry().getApiHandler(payload.getApiMethod());
	}

	/**
	 * Queues the attempt; the queue is worked off one call at a time on the executor, so calls
	 * reach the server in the order they were sent.
	 */
	private void send(final ApiPayload original, final ApiPayload payload) {
		synchronized (queue) {
			queue.add(new Runnable() {
				@Override
				public void run() {
					attempt(original, payload);
				}
			});
			// A drain is already running; it stops only after finding the queue empty under this
			// same lock, so it will still pick this up.
			if (sending) {
				return;
			}
			sending = true;
		}
		galnofenServices.getThreadPoolExecutor().execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					Runnable next;
					synchronized (queue) {
						next = queue.poll();
						if (next == null) {
							sending = false;
							return;
						}
					}
					// Run outside the lock, so new sends can queue while this attempt waits on the
					// network.
					next.run();
				}
			}
		});
	}

	private void attempt(final ApiPayload original, final ApiPayload payload) {
		Api api = new Api(payload.getApiMethod());
		JSONObject answer;
		try {
			answer = api.send(new JSONObject().put("apiKey", galnofenContext.getApiKey())
					.put("apiMethod", payload.getApiMethod()).put("params", payload.getRequestParams()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		if (answer == null) {
			// Done before handleRetry, which reads the payload to decide.
			payload.incrementAttemptsRemaining(-1);
			final ApiRequest retry = handler(payload).handleRetry(payload);
			if (retry != null && retry.getApiPayload() != null) {
				logger.d("%s retried: %s", payload.getApiMethod(), api);
				// 5 when the settings have no apiRetrySeconds.
				long delay = galnofenContext.getSettings().optLong("apiRetrySeconds", 5);
				// Queued again only after the delay, so calls sent meanwhile go ahead of it; the
				// original stays in pending, so the same call is still refused until it finishes.
				galnofenServices.getTaskScheduler().schedule(new Runnable() {
					@Override
					public void run() {
						send(original, retry.getApiPayload());
					}
				}, delay, false);
				return;
			}
			// Handlers read a failure's ApiError: one with no type carries why no answer came.
			payload.setApiError(new ApiError(new JSONObject(Collections.singletonMap("message", String.valueOf(api.getExceptions())))));
			finish(original, api, payload, false);
		} else if (answer.optJSONObject("apiError") != null) {
			ApiError error = new ApiError(answer.optJSONObject("apiError"));
			payload.setApiError(error);
			api.addException(new ApiException(error.toString()));
			finish(original, api, payload, false);
		} else {
			payload.setResponse(answer.optJSONObject("params"));
			finish(original, api, payload, true);
		}
	}

	private void finish(ApiPayload original, final Api api, final ApiPayload payload, final boolean answered) {
		synchronized (pending) {
			// Removed before the handler runs, so a handler may send the same call again.
			pending.remove(original);
		}
		galnofenServices.getHandler().post(new Runnable() {
			@Override
			public void run() {
				ApiHandler handler = handler(payload);
				if (answered) {
					handler.handleResponse(api, payload);
				} else {
					handler.handleFailure(api, payload);
				}
			}
		});
	}
}
