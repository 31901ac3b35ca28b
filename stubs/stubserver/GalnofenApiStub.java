/*
 * Stand-in for the SDK's API server, under /api on the StubServer, with in-memory state.
 *
 * Wire format (one call per HTTP POST of JSON, as galnofen.android.core.api.ApiManager sends it):
 *   request  {"apiKey": "...", "apiMethod": "init", "params": {...}}
 *   answer   200 {"apiMethod": "init", "params": {...}}
 *       or   200 {"apiMethod": "init", "apiError": {"type": "...", "subtype": "...", "message": "..."}}
 *
 * init echoes newInstall and gives apiUrls pointing back at /api/v1 here; checkAppVersion answers
 * from latestVersion against the app's "appVersion" (refused as NO_NEW_APP_VERSION when the app
 * runs it); any other method echoes its params unless a handler is put in methods. Tests may set
 * latestVersion, critical and failNext, and read calls.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GalnofenApiStub {
	/** One API method: the call's params in, the answer's params out. */
	public interface Method {
		JSONObject answer(JSONObject params) throws Refusal, JSONException;
	}

	/** Thrown by a Method to answer with an apiError. */
	@SuppressWarnings("serial")
	public static class Refusal extends Exception {
		final String type;
		final String subtype;

		public Refusal(String type, String subtype, String message) {
			super(message);
			this.type = type;
			this.subtype = subtype;
		}
	}

	/** The methods answered otherwise than by echoing; areas add theirs here. */
	public final Map<String, Method> methods = new ConcurrentHashMap<String, Method>();
	/** Every request received, oldest first, with the "path" it was sent to. */
	public final List<JSONObject> calls = new CopyOnWriteArrayList<JSONObject>();
	/** The latest version of the app; null means the running one is the latest. */
	public volatile String latestVersion;
	public volatile boolean critical;
	/** The next this many requests are answered with HTTP 503. */
	public volatile int failNext;
	private final String baseUrl;

	public GalnofenApiStub(StubServer server) {
		baseUrl = server.getUrl();
		methods.put("init", this::init);
		methods.put("checkAppVersion", this::checkAppVersion);
		server.handle("/api", this::handle);
	}

	/** The calls of one method, oldest first. */
	public List<JSONObject> calls(String apiMethod) {
		List<JSONObject> found = new CopyOnWriteArrayList<JSONObject>();
		for (JSONObject call : calls) {
			if (apiMethod.equals(call.optString("apiMethod"))) {
				found.add(call);
			}
		}
		return found;
	}

	private JSONObject init(JSONObject params) throws JSONException {
		JSONObject answer = new JSONObject();
		answer.put("newInstall", params.optLong("newInstall", 0));
		answer.put("apiUrls", new JSONObject().put("_", new JSONArray().put(baseUrl + "api/v1")));
		return answer;
	}

	private JSONObject checkAppVersion(JSONObject params) throws Refusal, JSONException {
		String latest = latestVersion;
		if (latest == null || latest.equals(params.optString("appVersion"))) {
			throw new Refusal("NOT_FOUND", "NO_NEW_APP_VERSION", "the app is up to date");
		}
		return new JSONObject().put("appStoreUrl", baseUrl + "store/" + latest).put("critical", critical);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			JSONObject request = new JSONObject(StubServer.readBody(exchange));
			calls.add(request.put("path", exchange.getRequestURI().getPath()));
			if (failNext > 0) {
				failNext--;
				StubServer.respond(exchange, 503, "text/plain", "unavailable");
				return;
			}
			String apiMethod = request.optString("apiMethod");
			JSONObject params = request.optJSONObject("params");
			JSONObject answer = new JSONObject().put("apiMethod", apiMethod);
			Method method = methods.get(apiMethod);
			try {
				answer.put("params", method == null ? params : method.answer(params == null ? new JSONObject() : params));
			} catch (Refusal refusal) {
				answer.put("apiError", new JSONObject().put("type", refusal.type).put("subtype", refusal.subtype)
						.put("message", refusal.getMessage()));
			}
			StubServer.respond(exchange, 200, "application/json", answer.toString());
		} catch (JSONException e) {
			StubServer.respond(exchange, 400, "text/plain", e.getMessage());
		}
	}
}
