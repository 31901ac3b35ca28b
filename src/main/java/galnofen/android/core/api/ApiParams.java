package galnofen.android.core.api;

import galnofen.android.util.JsonHelper;

import org.json.JSONObject;

/**
 * The params of a call: what was sent, or, once the server answered, what it answered.
 */
public class ApiParams {
	/**
	 * The sent params until the server answers, then the server's params, which may be null.
	 */
	private final JSONObject params;

	public ApiParams(JSONObject params) {
		this.params = params;
	}

	/**
	 * May be null when the server answered without params.
	 */
	public JSONObject getParams() {
		return params;
	}

	public JsonHelper.Traverse getParamTraverse(String... path) {
		return JsonHelper.traverse(params, path);
	}
}
