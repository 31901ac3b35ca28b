/*
 * Stand-in for the app state part of the SDK's API server, added to GalnofenApiStub's methods. It
 * keeps each owner's state (name -> value) in memory, with the device name of the request's
 * appState.header and the time of the last change. A checksum is the SHA-1 (hex) of a state as a
 * JSON object with its names sorted, as the SDK computes it of the state it last backed up.
 *
 *   setAppState {owner, appState {data}, appChecksum, replace}: without replace, data is merged in
 *       (null removes a name), refused as MISMATCHED_CHECKSUM when appChecksum is not the stored
 *       state's; with replace, data becomes the state. Answers owner, replace and appState.data.
 *   getAppState {owner, appChecksum}: without state, refused as UNKNOWN_ENTITY/UNKNOWN_APPSTATE;
 *       else answers owner and appState.header {deviceName, lastModified}, and appState.data
 *       unless appChecksum is the state's (the device has it already).
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class AppStateStub {
	private static class State {
		final Map<String, String> data = new TreeMap<String, String>();
		String deviceName;
		long lastModified;
	}

	private final Map<String, State> states = new HashMap<String, State>();

	public AppStateStub(GalnofenApiStub api) {
		api.methods.put("setAppState", this::setAppState);
		api.methods.put("getAppState", this::getAppState);
	}

	private synchronized JSONObject setAppState(JSONObject params) throws GalnofenApiStub.Refusal, JSONException {
		String owner = params.optString("owner", "");
		boolean replace = params.optBoolean("replace", false);
		JSONObject appState = params.optJSONObject("appState");
		JSONObject data = appState.getJSONObject("data");
		State state = states.containsKey(owner) ? states.get(owner) : new State();
		if (!replace && !checksum(state.data).equals(params.optString("appChecksum"))) {
			throw new GalnofenApiStub.Refusal("CONFLICT", "MISMATCHED_CHECKSUM", "the state changed since that device's last backup");
		}
		if (replace) {
			state.data.clear();
		}
		for (Iterator<String> names = data.keys(); names.hasNext();) {
			String name = names.next();
			if (data.isNull(name)) {
				state.data.remove(name);
			} else {
				state.data.put(name, data.getString(name));
			}
		}
		JSONObject header = appState.optJSONObject("header");
		state.deviceName = header == null ? "" : header.optString("deviceName", "");
		state.lastModified = System.currentTimeMillis();
		states.put(owner, state);
		JSONObject answer = new JSONObject().put("appState", new JSONObject().put("data", data));
		for (String echoed : new String[] { "owner", "replace" }) {
			answer.putOpt(echoed, params.opt(echoed));
		}
		return answer;
	}

	private synchronized JSONObject getAppState(JSONObject params) throws GalnofenApiStub.Refusal, JSONException {
		String owner = params.optString("owner", "");
		State state = states.get(owner);
		if (state == null) {
			throw new GalnofenApiStub.Refusal("UNKNOWN_ENTITY", "UNKNOWN_APPSTATE", "no app state of owner '" + owner + "'");
		}
		JSONObject appState = new JSONObject().put("header",
				new JSONObject().put("deviceName", state.deviceName).put("lastModified", state.lastModified));
		if (!checksum(state.data).equals(params.optString("appChecksum"))) {
			appState.put("data", new JSONObject(state.data));
		}
		return new JSONObject().put("owner", owner).put("appState", appState);
	}

	private static String checksum(Map<String, String> data) {
		return WebviewStub.sha1(new JSONObject(data).toString().getBytes(StandardCharsets.UTF_8));
	}
}
