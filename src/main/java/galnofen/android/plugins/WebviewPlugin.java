package galnofen.android.plugins;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.GalnofenException;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.method.MethodHandlerRegistry;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.core.ui.GalnofenActivityHandlerCallback;
import galnofen.android.core.ui.GalnofenActivityMetadata;
import galnofen.android.plugins.webview.DismissMethodHandler;
import galnofen.android.plugins.webview.GalnofenLayout;
import galnofen.android.plugins.webview.GalnofenWebViewActivityHandler;
import galnofen.android.plugins.webview.GalnofenWebViewConfiguration;
import galnofen.android.plugins.webview.SetStyleMethodHandler;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;
import galnofen.android.util.StringInterpolation;
import galnofen.android.util.UUIDGenerator;

import org.json.JSONObject;

/**
 * Takeovers shown in a web view of a GalnofenActivity: a page, or an image with a link. The
 * configuration (see GalnofenWebViewConfiguration) is the envars with the game's extras for the
 * load merged over them. When its "method" is an API method (neither GET nor POST), the server is
 * asked what to show: the call sends the configured apiParams and the takeover's "event", and the
 * answer's params are
 *
 * <pre>
 * {"viewType": "web" | "image", "url": {"url": the page's or the image's address},
 *  "fileName", "checksum": the image's name in the download cache and its SHA-1,
 *  "link": where a tap on the image leads, "cargo", "style": merged over the configured style,
 *  "useMethodInvocation": true when the page's method links (galnofen+hmi://dismiss) count}
 * </pre>
 *
 * Otherwise it shows the configured page, baseUrl with {installId} and {androidId} put in. The
 * plugin keeps each load's request while the load's handler is on the system channel (the handler
 * keeps it only weakly).
 */
@Plugin(version = "1.0")
public class WebviewPlugin extends BasePlugin implements CallbackChangeCallback, galnofen.android.core.plugin.interfaces.Plugin, TakeoverPlugin {
	private static final Logger log = new Logger(WebviewPlugin.class);
	/**
	 * Keyed by each load's handler, which holds its request only weakly; this entry keeps the
	 * request alive until onCallbackRemove lets it go.
	 */
	private final Map<GalnofenCallback, TakeoverRequest> loads = new ConcurrentHashMap<GalnofenCallback, TakeoverRequest>();
	/**
	 * One API handler per API method, made and registered on first use; only apiHandler touches
	 * it, under its lock.
	 */
	private final Map<String, WebviewApiHandler> apiHandlers = new HashMap<String, WebviewApiHandler>();

	/**
	 * A method a web view's page invoked, told to the web views' handlers on the system channel.
	 */
	public interface WebViewCallback extends GalnofenCallback {
		void onMethod(String webviewId, String method, JSONObject params);
	}

	@Override
	public void init() {
		MethodHandlerRegistry registry = getGalnofenServices().getMethodHandlerRegistry();
		registry.registerMethodHandler(new DismissMethodHandler(getGalnofenServices()));
		registry.registerMethodHandler(new SetStyleMethodHandler(getGalnofenServices()));
	}

	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest request) {
		return request;
	}

	/**
	 * Available while online.
	 */
	@Override
	public boolean isAvailable(TakeoverRequest request) {
		return getGalnofenContext().isOnline();
	}

	@Override
	public void loadTakeover(TakeoverRequest request) {
		try {
			GalnofenWebViewConfiguration configuration = new GalnofenWebViewConfiguration(
					JsonHelper.mergeJSONObject(getEnvars(), request.getExtras()));
			configuration.setUrlStringInterpolation(new StringInterpolation(getGalnofenContext().getDeviceId()));
			GalnofenLayout layout = new GalnofenLayout(request.getTakeoverEvent().getActivity(), configuration);
			// A new id for each load; it ties the API answer and the page's method calls to this
			// web view.
			String webviewId = UUIDGenerator.generateSecureUUID();
			GalnofenActivityMetadata metadata = new GalnofenActivityMetadata(webviewId, configuration.getGalnofenWebViewStyle());
			// Kept before any API call goes out, so the request is held by the time an answer
			// arrives.
			loads.put(new GalnofenWebViewActivityHandler(request, configuration, webviewId, getGalnofenContext(), getGalnofenServices(),
					metadata, layout), request);
			if (configuration.shouldUseApiMethod()) {
				// This params object is the key its answer is matched by, by identity, so each
				// load needs an object of its own.
				JSONObject params = JsonHelper.mergeJSONObject(configuration.getApiParams(), null)
						.put("event", request.getTakeoverEvent().getEvent());
				// Mapped before execute, so an answer that arrives at once still finds its web
				// view.
				apiHandler(configuration.getMethod()).webviewIds.put(params, webviewId);
				getGalnofenServices().getApiManager().execute(configuration.getMethod(), params);
			} else {
				// No server call: the configured page goes straight to the handlers as a web view,
				// with no cargo, style or method links.
				handlers().onApiResponse(webviewId, null, configuration.getUrl(), null, null, null, "web", null, null, false);
			}
		} catch (Exception e) {
			log.w("webview not loaded: %s", e);
			// Any failure, including a bad configuration, ends the takeover as failed instead of
			// leaving loadTakeover.
			GalnofenException exception = e instanceof GalnofenException ? (GalnofenException) e : new GalnofenException(e);
			request.getTakeoverEvent().addException(exception);
			request.getCallback().onTakeoverFail(request.getTakeoverEvent(), exception);
		}
	}

	@Override
	public void onCallbackAdd(GalnofenCallback callback) {
	}

	/**
	 * A load's handler removes itself just before it reports the end through the request, so the
	 * request is let go only after that.
	 */
	@Override
	public void onCallbackRemove(final GalnofenCallback callback) {
		// Only loads' handlers are acted on; other callbacks leaving the center are ignored.
		if (loads.containsKey(callback)) {
			getGalnofenServices().getHandler().post(new Runnable() {
				@Override
				public void run() {
					loads.remove(callback);
				}
			});
		}
	}

	private GalnofenActivityHandlerCallback handlers() {
		return getGalnofenServices().getCallbackCenter().getCallbackOnSystemChannel(GalnofenActivityHandlerCallback.class);
	}

	/**
	 * Synchronized, so one API method never gets two handlers registered.
	 */
	private synchronized WebviewApiHandler apiHandler(String apiMethod) {
		WebviewApiHandler handler = apiHandlers.get(apiMethod);
		if (handler == null) {
			handler = new WebviewApiHandler(apiMethod);
			apiHandlers.put(apiMethod, handler);
			getGalnofenServices().getApiHandlerRegistry().registerApiHandler(handler);
		}
		return handler;
	}

	/**
	 * Hands the answers of an API method to the web views that asked, each known by the params
	 * object its call sent.
	 */
	private class WebviewApiHandler extends BasicApiHandler {
		private final String apiMethod;
		final Map<JSONObject, String> webviewIds = Collections.synchronizedMap(new IdentityHashMap<JSONObject, String>());

		WebviewApiHandler(String apiMethod) {
			this.apiMethod = apiMethod;
		}

		@Override
		public String getApiMethod() {
			return apiMethod;
		}

		/**
		 * Each load is a call of its own.
		 */
		@Override
		public boolean isSameCall(JSONObject cachedParams, JSONObject currentParams) {
			// Identity, not equality: two loads with equal params still get separate answers.
			return cachedParams == currentParams;
		}

		@Override
		public void handleResponse(Api api, ApiPayload payload) {
			// Removed, so each answer is delivered once; a params object with no entry gives a
			// null id.
			String webviewId = webviewIds.remove(payload.getRequestParams());
			// Params that are missing or not an object become an empty object, so the fields below
			// fall back to null, and useMethodInvocation to false.
			JSONObject answer = JsonHelper.traverse(payload.getApiParams().getParams()).asJSONObject(new JSONObject());
			handlers().onApiResponse(webviewId, answer.optString("fileName", null), JsonHelper.traverse(answer, "url", "url").asString(null),
					answer.optJSONObject("cargo"), answer.optJSONObject("style"), answer.optJSONObject("url"),
					answer.optString("viewType", null), answer.optString("link", null), answer.optString("checksum", null),
					answer.optBoolean("useMethodInvocation"));
		}

		@Override
		public void handleFailure(Api api, ApiPayload payload) {
			// Removes the mapping just as on success, so a failed call leaves no entry behind.
			handlers().onApiFailed(webviewIds.remove(payload.getRequestParams()), api, String.valueOf(payload.getApiError()));
		}
	}
}
