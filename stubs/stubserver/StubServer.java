/*
 * Stand-in for the servers the SDK and its libraries talk to: one small HTTP server on the
 * loopback address and a free port, with in-memory state only. Each area registers its paths here
 * (see the constructor); the example and the tests point the settings at getUrl().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class StubServer {
	private final HttpServer server;
	public final GalnofenApiStub api;
	public final NativexStub nativex;
	public final WebviewStub webview;

	private StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		// each area of the stand-in registers its paths here
		LineTrackerStub.register(this);
		nativex = new NativexStub(this);
		api = new GalnofenApiStub(this);
		new AppStateStub(api);
		webview = new WebviewStub(this);
	}

	public static StubServer start() throws IOException {
		StubServer stub = new StubServer();
		stub.server.start();
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	/** The base URL, ending with a slash. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void handle(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	public static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString(StandardCharsets.UTF_8.name());
	}

	public static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
