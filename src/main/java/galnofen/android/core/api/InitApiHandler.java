package galnofen.android.core.api;

import android.util.Pair;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.services.AppTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitApiHandler extends BaseApiHandler implements ApiHandler {

	private final ApiHandlerRegistry apiHandlerRegistry;
	private final ApiManager apiManager;
	private final AppTracker appTracker;
	private final GalnofenContext context;
	private final AtomicBoolean allowApiGoingThroughToApiManager = new AtomicBoolean(
			false);
	private final ConcurrentLinkedQueue<Pair<String, JSONObject>> buffer = new ConcurrentLinkedQueue<Pair<String, JSONObject>>();

	public InitApiHandler(ApiHandlerRegistry apiHandlerRegistry,
			ApiManager apiManager, AppTracker appTracker,
			GalnofenContext context) {
		this.apiHandlerRegistry = apiHandlerRegistry;
		this.apiManager = apiManager;
		this.appTracker = appTracker;
		this.context = context;
	}

	private void submitApiToApiManager(String apiMethod, JSONObject params)
			throws ApiException {
		ApiHandler apiHandler = apiHandlerRegistry.getApiHandler(apiMethod);
		ApiRequest request = apiHandler.createRequest(params);
		apiManager.execute(request);

	}

	/**
	 * Adds install and upgrade info only while not yet acknowledged, and always adds device
	 * details to the header, keeping any existing header fields.
	 */
	@Override
	public ApiRequest createRequest(JSONObject params) {
		if (params == null) {
			params = new JSONObject();
		}

		// add new install ts (if it is not acknowledge by server)
		if (!appTracker.isNewInstallAck()) {
			try {
				// Sent until the server echoes back the same timestamp in handleResponse.
				params.put("newInstall", context.getNewInstallTs());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (appTracker.isAppUpgrade()) {
			try {
				params.put("upgradeInstall",
						appTracker.getAppVersionHistory());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// add device params
		try {
			JSONObject header = null;
			if (params.has("header")) {
				header = params.getJSONObject("header");
			}
			if (header == null) {
				header = new JSONObject();
			}
			header.put("device", context.getDeviceJson());
			params.put("header", header);
		} catch (JSONException e) {
			logger.d(e);
		}
		return super.createRequest(params);
	}

	// The whitelist is just so that we can start the init itself.
	private final ArrayList<String> whiteList = new ArrayList<String>() {
		{
			add("init");
		}
	};

	/**
	 * The role of this is to separate the init call out from the other API
	 * calls. If the Init call has not been successful, then all other API calls
	 * are buffered until it succeeds. They are then executed in the ARRIVAL
	 * ORDER.
	 */
	public void execute(String apiMethod, JSONObject params) {
		// Until init succeeds every method other than init is queued; afterwards calls go straight
		// through.
		synchronized (buffer) {
			if (!allowApiGoingThroughToApiManager.get()
					&& !whiteList.contains(apiMethod)) {
				buffer.add(new Pair<String, JSONObject>(apiMethod, params));
			} else
				try {
					submitApiToApiManager(apiMethod, params);
				} catch (ApiException e) {
					e.printStackTrace();
				}
		}
	}

	@Override
	public String getApiMethod() {
		return "init";
	}

	@Override
	public void handleResponse(Api api, ApiPayload payload) {
		// The acknowledgment is set only when the server returns exactly the local install
		// timestamp; 0 or a mismatch leaves it unacknowledged.
		if (!appTracker.isNewInstallAck()) {
			final long acknowledgedNewInstallTime = payload.getApiParams()
					.getParamTraverse("newInstall").asLong(0);
			if (acknowledgedNewInstallTime != 0) {
				final long actualNewInstallTime = context.getNewInstallTs();
				if (acknowledgedNewInstallTime == actualNewInstallTime)
					appTracker.setNewInstallAck(true);
			}
		}
		JSONObject apiUrls = payload.getApiParams()
				.getParamTraverse("apiUrls").asJSONObject(null);
		// The URL map is replaced only when the response contains the "_" key; keys whose entries
		// all fail to parse are left out.
		if (apiUrls != null && apiUrls.length() > 0 && apiUrls.has("_")) {
			HashMap<String, Collection<URI>> urls = new HashMap<String, Collection<URI>>();
			for (Iterator<String> i = apiUrls.keys(); i.hasNext();) {
				try {
					String key = i.next();
					JSONArray array = apiUrls.getJSONArray(key);
					ArrayList<URI> list = new ArrayList<URI>();
					for (int j = 0; j < array.length(); j++) {
						try {
							list.add(URI.create(array.getString(j)));
						} catch (Exception e) {
							logger.e("set url failed", e);
						}
					}
					if (list.size() > 0)
						urls.put(key, list);
				} catch (Exception e) {
					logger.e("set url failed", e);
				}
				// This runs for every key, so the map is set again with whatever has been
				// collected so far.
				if (urls.size() > 0)
					Api.setUrlMap(urls);
			}
		}
		// The server accepted the init: the app is authorized.
		context.setApplicationAuthorized(true);
		// Buffered calls are replayed once, in arrival order, before the flag opens, so they keep
		// their place ahead of new calls; execute waits for the replay and the flag.
		synchronized (buffer) {
			for (Pair<String, JSONObject> pair; (pair = buffer.poll()) != null;)
				try {
					submitApiToApiManager(pair.first, pair.second);
				} catch (ApiException e) {
					logger.e(e);
				}
			allowApiGoingThroughToApiManager.set(true);
		}
	}

	@Override
	public void handleFailure(Api api, ApiPayload payload) {
		// We will never be able to send API calls besides init
		// so don't really do anything
	}

	@Override
	/**
	 * Retry forever, since you need to init. 
	 */
	public ApiRequest handleRetry(ApiPayload payload) {
		// Each retry adds one attempt back, so init is retried without limit.
		ApiRequest request = new ApiRequest();
		payload.incrementAttemptsRemaining(1);
		request.setApiPayload(payload);
		return request;
	}

	@Override
	/**
	 * Always returns true.
	 */
	public boolean isSameCall(JSONObject cachedParams,
			JSONObject currentParams) {
		// Every init call is treated as the same call regardless of parameters.
		return true;
	}

}
