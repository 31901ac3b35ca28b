/*
 * Stand-in for the LINE free-coin tracker server, under /line/. It answers the tracker's form POST
 * (digest, action, sdk_version) with {"response":{"status":..,"action":..,"result":..}}: status 1
 * and the conversion recorded when it knows the digest (the referrer its ad click handed out),
 * status 0 (retry) while it does not know it yet. State is in memory and starts empty with each
 * server.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LineTrackerStub implements HttpHandler {
	private static final Set<String> digests = new HashSet<String>();
	private static final Map<String, Set<String>> conversions = new HashMap<String, Set<String>>();
	private static final List<String> requests = new ArrayList<String>();

	static synchronized void register(StubServer server) {
		digests.clear();
		conversions.clear();
		requests.clear();
		server.handle("/line/", new LineTrackerStub());
	}

	/** Records an ad click: the digest it hands out (as the install referrer) is known from now on. */
	public static synchronized void addDigest(String digest) {
		digests.add(digest);
	}

	/** The actions converted for the digest, in order. */
	public static synchronized Set<String> getConversions(String digest) {
		Set<String> actions = conversions.get(digest);
		return actions == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(actions);
	}

	/** Every request answered so far, as "digest action status". */
	public static synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : StubServer.readBody(exchange).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String digest = form.get("digest");
		String action = form.get("action");
		Map<String, String> response = new HashMap<String, String>();
		synchronized (LineTrackerStub.class) {
			boolean known = digests.contains(digest);
			if (known) {
				if (!conversions.containsKey(digest)) {
					conversions.put(digest, new LinkedHashSet<String>());
				}
				conversions.get(digest).add(action);
			}
			response.put("status", known ? "1" : "0");
			response.put("result", known ? "converted" : "unknown digest, retry later");
			requests.add(digest + " " + action + " " + response.get("status"));
		}
		response.put("action", action);
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("response", response);
		StubServer.respond(exchange, 200, "application/json", new Gson().toJson(body));
	}
}
