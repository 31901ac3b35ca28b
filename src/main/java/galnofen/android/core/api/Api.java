package galnofen.android.core.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.GalnofenException;
import galnofen.android.core.api.exception.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One attempt of a call: a POST of its JSON to the method's URLs in turn until one answers. The
 * static URL map goes from API method to URLs, "_" being the default for every other method; init
 * replaces it with the server's "apiUrls".
 */
public class Api {
	private static final int TIMEOUT_MS = 15000;
	/**
	 * volatile and swapped whole by setUrlMap. It starts empty, so a call made before setUrlMap
	 * has no URL.
	 */
	private static volatile Map<String, Collection<URI>> urlMap = Collections.emptyMap();
	private final String apiMethod;
	/**
	 * Copy-on-write: added to on the executor thread and read by handlers on the main thread.
	 */
	private final List<GalnofenException> exceptions = new CopyOnWriteArrayList<GalnofenException>();
	private URI answeredBy;

	public static void setUrlMap(Map<String, Collection<URI>> map) {
		urlMap = map;
	}

	static Collection<URI> getUrls(String apiMethod) {
		// Read once into a local, so both lookups use the same map even if setUrlMap runs in
		// between. With only "_" set, every method gets the "_" URLs.
		Map<String, Collection<URI>> map = urlMap;
		Collection<URI> urls = map.get(apiMethod);
		if (urls == null) {
			urls = map.get("_");
		}
		return urls == null ? Collections.<URI> emptyList() : urls;
	}

	Api(String apiMethod) {
		this.apiMethod = apiMethod;
	}

	/**
	 * What went wrong on the way: each URL that did not answer, and the server's refusal.
	 */
	public List<GalnofenException> getExceptions() {
		return exceptions;
	}

	void addException(GalnofenException exception) {
		exceptions.add(exception);
	}

	/**
	 * Returns the first answer, or null when no URL answered.
	 */
	JSONObject send(JSONObject request) {
		Collection<URI> urls = getUrls(apiMethod);
		// With no URL the loop below does nothing and null is returned, with this exception
		// telling why.
		if (urls.isEmpty()) {
			addException(new ApiException("no URL for " + apiMethod));
		}
		for (URI uri : urls) {
			try {
				// The first URL that gives HTTP 200 with parsable JSON ends the loop; the others
				// are not tried.
				JSONObject answer = post(uri, request.toString().getBytes(StandardCharsets.UTF_8));
				answeredBy = uri;
				return answer;
			} catch (Exception e) {
				addException(new ApiException(uri + ": " + e, e));
			}
		}
		return null;
	}

	private static JSONObject post(URI uri, byte[] body) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		try {
			// 15 seconds to connect and up to 15 seconds for each read before this URL is given
			// up.
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(answer.toString("UTF-8"));
		} finally {
			// Runs in finally, so the connection is also closed when a status or JSON error is
			// thrown.
			connection.disconnect();
		}
	}

	@Override
	public String toString() {
		return "Api " + apiMethod + (answeredBy == null ? "" : " at " + answeredBy) + (exceptions.isEmpty() ? "" : " " + exceptions);
	}
}
