package galnofen.android.core.method;

import android.net.Uri;

import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Routes method links to their {@link MethodHandler}. A link names the method as its host and
 * gives the params as its query, each value taken as JSON where it is JSON (a number, true,
 * an object...) and as text otherwise:
 *
 * <pre>
 * galnofen+hmi://dismiss
 * galnofen+hmi://setStyle?width=300&amp;height=200&amp;borderColor=%23FF0000
 * </pre>
 */
public class MethodRouter {
	private static final Logger log = new Logger(MethodRouter.class);

	/**
	 * Hands a link a page followed (an "hmi" link) to its method's handler.
	 *
	 * @param srcId the id of the web view whose page followed it
	 * @return false when no handler has the link's method
	 */
	public static boolean routeHmi(String srcId, Uri uri, MethodHandlerRegistry registry) {
		// The host is the method name. A link with no host gives null and finds no handler.
		MethodHandler handler = registry.getMethodHandler(uri.getHost());
		if (handler == null) {
			log.w("no method handler for %s", uri);
			return false;
		}
		handler.handleWebInvoke(params(uri), srcId);
		return true;
	}

	private static JSONObject params(Uri uri) {
		JSONObject params = new JSONObject();
		try {
			for (String name : uri.getQueryParameterNames()) {
				// For a repeated name only the first value is taken.
				String value = uri.getQueryParameter(name);
				Object json;
				try {
					json = new JSONTokener(value).nextValue();
				} catch (JSONException e) {
					json = value;
				}
				// width=300 becomes the number 300, while %23FF0000 stays the text #FF0000. A
				// value read as a string keeps its raw text, quotes included.
				params.put(name, json instanceof String ? value : json);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return params;
	}
}
