/*
 * Stand-in for the webview part of the SDK's API server, added to GalnofenApiStub's methods, and
 * for the files that part serves under /web/.
 *
 *   getWebview {event}: what the app shows for the event, from CREATIVES below: a page on the SDK's
 *       web host (whose method links count), or an image served here with its SHA-1 checksum and
 *       the link a tap on it follows; an event without a creative is refused as
 *       UNKNOWN_ENTITY/UNKNOWN_WEBVIEW.
 *   GET /web/NAME: the file NAME of files, with "Cache-Control: max-age=" maxAge; 404 when absent.
 *
 * Tests may change files and maxAge, and read fetched (the names asked for, oldest first).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewStub {
	/** Event -> what is shown for it; an image's fileName names its file under /web/. */
	private static final String CREATIVES = "{\"news\":{\"viewType\":\"web\",\"url\":{\"url\":\"https://pages.alpha-host.example/news.html\"},"
			+ "\"useMethodInvocation\":true,\"style\":{\"margin\":16,\"borderWidth\":2,\"borderColor\":\"#3366FF\"}},"
			+ "\"sale\":{\"viewType\":\"image\",\"fileName\":\"sale.png\",\"link\":\"https://pages.alpha-host.example/sale.html\","
			+ "\"cargo\":{\"campaign\":\"spring\"},\"style\":{\"width\":300,\"height\":150,\"borderWidth\":4,\"borderColor\":\"#FFCC00\"}}}";
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	public volatile int maxAge = 3600;
	public final List<String> fetched = new CopyOnWriteArrayList<String>();
	private final String baseUrl;

	public WebviewStub(StubServer server) throws IOException {
		baseUrl = server.getUrl() + "web/";
		files.put("sale.png", png(300, 150, Color.ORANGE));
		server.api.methods.put("getWebview", this::getWebview);
		server.handle("/web/", this::serve);
	}

	/** A PNG of one colour. */
	public static byte[] png(int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private JSONObject getWebview(JSONObject params) throws GalnofenApiStub.Refusal, JSONException {
		String event = params.optString("event");
		JSONObject creative = new JSONObject(CREATIVES).optJSONObject(event);
		if (creative == null) {
			throw new GalnofenApiStub.Refusal("UNKNOWN_ENTITY", "UNKNOWN_WEBVIEW", "no webview for " + event);
		}
		String fileName = creative.optString("fileName", null);
		if (fileName != null) {
			creative.put("url", new JSONObject().put("url", baseUrl + fileName));
			byte[] file = files.get(fileName);
			if (file != null) {
				creative.put("checksum", sha1(file));
			}
		}
		return creative;
	}

	static String sha1(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/web/".length());
		fetched.add(name);
		byte[] file = files.get(name);
		if (file == null) {
			StubServer.respond(exchange, 404, "text/plain", "no " + name);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.getResponseHeaders().set("Cache-Control", "max-age=" + maxAge);
		exchange.sendResponseHeaders(200, file.length);
		OutputStream out = exchange.getResponseBody();
		out.write(file);
		out.close();
	}
}
