/*
 * Stand-in for the offer network's server that the NativeX SDK (com.nativex) talks to, under
 * /nativex/: sessions, the offers listed in nativex-offers.json beside this file, clicks, the web
 * offer wall, balances and redeems, and the advertised apps' run, referral and action reports.
 * State is kept in memory. Every request but a session create needs an open session.
 * A click pays its offer's currency into the clicking device's balance in the publishing app when
 * the advertised app reports a run plus the install referrer that names the click.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class NativexStub {
	private static final String PATH = "/nativex/";
	private static final String API = "PublicServices/AfppApiRestV1.svc/";
	private static final String TRACKING = "PublicServices/AdvertiserTrackingApiRestV1.svc/";
	private static final String JSON = "application/json; charset=utf-8";

	public final List<String> reports = new CopyOnWriteArrayList<>();
	private final List<JsonObject> offers = new ArrayList<>();
	/** Session id -> {AppId, DeviceId, Open}. */
	private final Map<Long, JsonObject> sessions = new HashMap<>();
	/** Click id -> {DeviceId, AppId (the publisher's), OfferId, CurrencyId, Time, Paid}. */
	private final Map<Long, JsonObject> clicks = new LinkedHashMap<>();
	/** "device/publisher app" -> ExternalCurrencyId -> {ExternalCurrencyId, DisplayName, Amount}. */
	private final Map<String, Map<String, JsonObject>> balances = new HashMap<>();
	/** "device/advertised app" pairs that reported a run. */
	private final Set<String> runs = new HashSet<>();
	/**
	 * Ids count up from 1 for each instance and restart with each new server, so an id from an
	 * earlier run may name another session or click.
	 */
	private long nextSessionId = 1;
	private long nextClickId = 1;

	public NativexStub(StubServer server) throws IOException {
		// Offers are read once from a JSON file, by a path relative to the working directory, not
		// from the network's live catalogue; changes to the file take effect only with a new
		// instance.
		String data = new String(Files.readAllBytes(Paths.get("stubs/stubserver/nativex-offers.json")), StandardCharsets.UTF_8);
		for (JsonElement offer : JsonParser.parseString(data).getAsJsonObject().getAsJsonArray("offers")) {
			offers.add(offer.getAsJsonObject());
		}
		server.handle(PATH, this::handle);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(PATH.length());
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		// Every URL handed out is built from the request's Host header, so offer wall, redirect
		// and icon links lead back to this server rather than to the network's hosts.
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH;
		try {
			if (path.startsWith(TRACKING)) {
				track(path.substring(TRACKING.length()), query);
				StubServer.respond(exchange, 200, JSON, "{}");
			} else if (path.equals("Redirect")) {
				JsonObject click = clicks.get(Long.valueOf(query.get("ClickId")));
				String referrer = URLEncoder.encode("click_id=" + query.get("ClickId"), "UTF-8");
				redirect(exchange, "market://details?id=" + offer(click.get("OfferId").getAsLong()).get("PackageName").getAsString() + "&referrer=" + referrer);
			} else if (path.equals("WebClick")) {
				JsonObject session = openSession(Long.valueOf(query.get("SessionId")));
				redirect(exchange, base + "Redirect?ClickId=" + click(session, Long.parseLong(query.get("OfferId")), null));
			} else if (path.equals("OfferWall")) {
				StubServer.respond(exchange, 200, "text/html; charset=utf-8", offerWall(Long.valueOf(query.get("SessionId"))));
			} else if (path.equals("Icon")) {
				icon(exchange, Long.parseLong(query.get("OfferId")));
			} else {
				JsonObject body = JsonParser.parseString(StubServer.readBody(exchange)).getAsJsonObject();
				JsonObject reply = path.equals(API + "Session/Create") ? createSession(body, base) : answer(path, body, base);
				StubServer.respond(exchange, reply == null ? 404 : 200, JSON, reply == null ? "{}" : reply.toString());
			}
		} catch (SecurityException e) {
			StubServer.respond(exchange, 401, JSON, violation(e.getMessage()));
		} catch (RuntimeException e) {
			StubServer.respond(exchange, 400, JSON, violation(String.valueOf(e)));
		}
	}

	private JsonObject createSession(JsonObject body, String base) {
		if (body.get("AppId").getAsInt() <= 0 || body.get("DeviceId").getAsString().isEmpty()) {
			throw new IllegalArgumentException("AppId and DeviceId are needed");
		}
		JsonObject session = new JsonObject();
		session.add("AppId", body.get("AppId"));
		session.add("DeviceId", body.get("DeviceId"));
		session.addProperty("Open", true);
		long id = nextSessionId++;
		sessions.put(id, session);
		JsonObject reply = new JsonObject();
		reply.addProperty("SessionId", id);
		reply.addProperty("WebOfferwallUrl", base + "OfferWall?SessionId=" + id);
		return reply;
	}

	/** Answers the requests that carry a session; null for an unknown path. */
	private JsonObject answer(String path, JsonObject body, String base) {
		JsonObject session = openSession(body.getAsJsonObject("Session").get("SessionId").getAsLong());
		String device = session.get("DeviceId").getAsString();
		JsonObject reply = new JsonObject();
		switch (path) {
			case API + "Session/End":
				session.addProperty("Open", false);
				break;
			case API + "Offer/Featured/Get":
				for (JsonObject offer : available(device)) {
					if (offer.get("IsFeatured").getAsBoolean() && !clicked(device, offer)) {
						JsonObject currency = offer.getAsJsonArray("Currencies").get(0).getAsJsonObject();
						reply.addProperty("MessageBoxTitle", "Free " + currency.get("DisplayName").getAsString());
						reply.addProperty("MessageBoxDescription", "Earn " + currency.get("DevicePayoutAmount").getAsString() + " "
								+ currency.get("DisplayName").getAsString() + ": " + offer.get("ShortConversionActionMessage").getAsString());
						reply.add("OfferFull", forDevice(offer, base));
						break;
					}
				}
				break;
			case API + "Offer/Qualified/Get": {
				JsonObject inputs = body.getAsJsonObject("GetQualifiedOffersInputs");
				List<JsonObject> list = available(device);
				reply.addProperty("TotalOfferCount", String.valueOf(list.size()));
				reply.add("Offers", page(list, inputs.get("OfferIndexStart").getAsInt(), inputs.get("OfferIndexStop").getAsInt(), base));
				break;
			}
			case API + "Device/Offer/Click/Put": {
				JsonObject offer = offer(body.get("OfferId").getAsLong());
				String currency = body.has("PublisherCurrencyId") ? body.get("PublisherCurrencyId").getAsString() : null;
				reply.addProperty("RedirectUrl", base + "Redirect?ClickId=" + click(session, offer.get("Id").getAsLong(), currency));
				break;
			}
			case API + "Device/Balance/Redeem": {
				JsonArray redeemed = new JsonArray();
				// Redeeming removes the device's whole account for the publishing app, so a second
				// redeem answers an empty Balances list; balances are held only in memory and are
				// gone when the server stops.
				Map<String, JsonObject> account = balances.remove(device + "/" + session.get("AppId").getAsString());
				if (account != null) {
					for (JsonObject balance : account.values()) {
						balance.addProperty("Amount", balance.get("Amount").getAsString());
						redeemed.add(balance);
					}
				}
				reply.addProperty("BalanceDateTime", "/Date(" + System.currentTimeMillis() + ")/");
				reply.add("Balances", redeemed);
				break;
			}
			default:
				return null;
		}
		reply.add("Violations", new JsonArray());
		reply.add("Messages", new JsonArray());
		return reply;
	}

	/** The advertised apps' reports; a referral naming a click, after a run, completes its offer. */
	private void track(String path, Map<String, String> query) {
		String app = query.get("AppId");
		String device = query.get("DeviceId");
		if (Integer.parseInt(app) <= 0 || device.isEmpty()) {
			throw new IllegalArgumentException("AppId and DeviceId are needed");
		}
		String report = path + " " + app + (query.containsKey("ActionId") ? " " + query.get("ActionId") : "")
				+ (query.containsKey("Referrer") ? " " + query.get("Referrer") : "");
		System.out.println("NativeX report " + report);
		reports.add(report);
		switch (path) {
			case "App/Run":
				runs.add(device + "/" + app);
				break;
			case "App/Referral": {
				String referrer = query.get("Referrer");
				JsonObject click = referrer.startsWith("click_id=") ? clicks.get(Long.valueOf(referrer.substring(9))) : null;
				if (click != null && runs.contains(device + "/" + app)) {
					JsonObject offer = offer(click.get("OfferId").getAsLong());
					if (offer.get("AppId").getAsString().equals(app)) {
						pay(click, offer);
					}
				}
				break;
			}
			case "Action/Taken":
				break;
			default:
				throw new IllegalArgumentException("unknown report " + path);
		}
	}

	private JsonObject openSession(long id) {
		JsonObject session = sessions.get(id);
		if (session == null || !session.get("Open").getAsBoolean()) {
			throw new SecurityException("no open session " + id);
		}
		return session;
	}

	private JsonObject offer(long id) {
		for (JsonObject offer : offers) {
			if (offer.get("Id").getAsLong() == id) {
				return offer;
			}
		}
		throw new IllegalArgumentException("no offer " + id);
	}

	/** The offers that the device has not completed. */
	private List<JsonObject> available(String device) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject offer : offers) {
			boolean paid = false;
			for (JsonObject click : clicks.values()) {
				paid |= click.get("DeviceId").getAsString().equals(device) && click.get("OfferId").equals(offer.get("Id")) && click.get("Paid").getAsBoolean();
			}
			if (!paid) {
				list.add(offer);
			}
		}
		return list;
	}

	private boolean clicked(String device, JsonObject offer) {
		for (JsonObject click : clicks.values()) {
			if (click.get("DeviceId").getAsString().equals(device) && click.get("OfferId").equals(offer.get("Id"))) {
				return true;
			}
		}
		return false;
	}

	private long click(JsonObject session, long offerId, String currencyId) {
		offer(offerId);
		JsonObject click = new JsonObject();
		click.add("DeviceId", session.get("DeviceId"));
		click.add("AppId", session.get("AppId"));
		click.addProperty("OfferId", offerId);
		if (currencyId != null) {
			click.addProperty("CurrencyId", currencyId);
		}
		click.addProperty("Time", System.currentTimeMillis());
		click.addProperty("Paid", false);
		long id = nextClickId++;
		clicks.put(id, click);
		return id;
	}

	/** Pays a click once, in the currency it was clicked for (the offer's first by default). */
	private void pay(JsonObject click, JsonObject offer) {
		if (click.get("Paid").getAsBoolean()) {
			return;
		}
		click.addProperty("Paid", true);
		JsonArray currencies = offer.getAsJsonArray("Currencies");
		JsonObject currency = currencies.get(0).getAsJsonObject();
		for (JsonElement c : currencies) {
			if (c.getAsJsonObject().get("Id").getAsString().equals(click.has("CurrencyId") ? click.get("CurrencyId").getAsString() : null)) {
				currency = c.getAsJsonObject();
			}
		}
		String id = currency.get("ExternalCurrencyId").getAsString();
		Map<String, JsonObject> account = balances.computeIfAbsent(click.get("DeviceId").getAsString() + "/" + click.get("AppId").getAsString(), k -> new LinkedHashMap<>());
		JsonObject balance = account.get(id);
		if (balance == null) {
			balance = new JsonObject();
			balance.addProperty("ExternalCurrencyId", id);
			balance.add("DisplayName", currency.get("DisplayName"));
			balance.addProperty("Amount", 0);
			account.put(id, balance);
		}
		balance.addProperty("Amount", balance.get("Amount").getAsInt() + currency.get("DevicePayoutAmount").getAsInt());
	}

	private JsonObject forDevice(JsonObject offer, String base) {
		JsonObject copy = offer.deepCopy();
		copy.addProperty("SmallIconUrl", base + "Icon?OfferId=" + offer.get("Id").getAsLong());
		return copy;
	}

	/** Items start to stop, both included. */
	private JsonArray page(List<JsonObject> list, int start, int stop, String base) {
		JsonArray page = new JsonArray();
		for (int i = Math.max(start, 0); i <= stop && i < list.size(); i++) {
			page.add(forDevice(list.get(i), base));
		}
		return page;
	}

	/**
	 * A bare HTML list, not the network's offer wall page; each link goes through WebClick, which
	 * records a click as Device/Offer/Click/Put does.
	 */
	private String offerWall(long sessionId) {
		JsonObject session = openSession(sessionId);
		StringBuilder html = new StringBuilder("<html><body><h1>Free coins</h1><ul>");
		for (JsonObject offer : available(session.get("DeviceId").getAsString())) {
			JsonObject currency = offer.getAsJsonArray("Currencies").get(0).getAsJsonObject();
			html.append("<li><a href=\"WebClick?SessionId=").append(sessionId).append("&amp;OfferId=").append(offer.get("Id").getAsLong())
				.append("\">").append(offer.get("DisplayName").getAsString()).append("</a> ")
				.append(offer.get("ShortConversionActionMessage").getAsString()).append(": ")
				.append(currency.get("DevicePayoutAmount").getAsString()).append(' ').append(currency.get("DisplayName").getAsString()).append("</li>");
		}
		return html.append("</ul></body></html>").toString();
	}

	/** A plain square in a colour of the offer's own. */
	private void icon(HttpExchange exchange, long offerId) throws IOException {
		offer(offerId);
		// Icons are flat 48-pixel squares, not the advertised apps' artwork; the hue is (offerId
		// mod 7)/7, so offer 9 gets hue 2/7 and offers seven apart share a colour.
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((offerId % 7) / 7f, 0.6f, 0.9f);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.size());
		OutputStream out = exchange.getResponseBody();
		png.writeTo(out);
		out.close();
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private static String violation(String message) {
		JsonObject violation = new JsonObject();
		violation.addProperty("Message", message);
		JsonArray violations = new JsonArray();
		violations.add(violation);
		JsonObject reply = new JsonObject();
		reply.add("Violations", violations);
		return reply.toString();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}
}
