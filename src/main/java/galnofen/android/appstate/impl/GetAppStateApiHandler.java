/*
 * Handles getAppState results. A failure is reported as a restore failure for the requesting
 * owner, with a separate message for a missing appstate. On success the work is posted to the
 * callback Handler. If the response holds appState.data, an AppStateConflict is handed to
 * onAppStateConflict so the app can choose replace or restore. Otherwise local journals are
 * applied to the stored appstate, the shared cache is cleared and the restore is reported
 * complete.
 */
package galnofen.android.appstate.impl;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateConflict;
import galnofen.android.appstate.AppStateException;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.Channel;
import galnofen.android.core.services.Encryptor;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public class GetAppStateApiHandler extends BaseApiHandler implements ApiHandler {
	private static final Logger log = new Logger(GetAppStateApiHandler.class);
	
	private final ApiManager apiManager;
	private final Encryptor encryptor;
	private Handler callbackHandler;
	private CallbackCenter callbackCenter;
	private AppStateSQLiteOpenHelper openHelper;
	private ConcurrentHashMap<Key, ValueHolder> cache;

	public GetAppStateApiHandler(CallbackCenter callbackCenter,
									Handler callbackHandler, 
									AppStateSQLiteOpenHelper openHelper, 
									ApiManager apiManager, 
									ConcurrentHashMap<Key, ValueHolder> cache, 
									Encryptor encryptor) {
		super();
		this.callbackCenter = callbackCenter;
		this.callbackHandler = callbackHandler;
		this.openHelper = openHelper;
		this.cache = cache;
		this.apiManager = apiManager;
		this.encryptor = encryptor;
	}
	
	/**
	 * Same channel order as the other handlers: the scope channels, then default, then system.
	 */
	private AppStateCallback getCallback(String... scope) {
        Channel[] channels;
        channels = new Channel[scope.length + 2];
        int i;
       
        for(i = 0; i < scope.length; i++) {
            channels[i] = this.callbackCenter.getChannel(scope[i]);
        }
       
        channels[i] = this.callbackCenter.getChannelManager().getDefaultChannel();
        channels[i+1] = this.callbackCenter.getChannelManager().getSystemChannel();
        
        return this.callbackCenter.getCallback(AppStateCallback.class, channels);
    }

	/**
	 * A null owner becomes the anonymous empty owner; trimming matches Key, which also trims.
	 */
	private String getOwner(String owner) {
	    if(owner == null) {
	        return "";
	    } else {
	        return owner.trim();
	    }
	}

	@Override
	public String getApiMethod() {
		return "getAppState";
	}

	@Override
	public void handleFailure(Api api, ApiPayload result) {
		final JSONObject params = result.getApiParams().getParams();
		// The owner is read from the request params, so the failure reaches the channels of the
		// owner that asked.
		String owner = getOwner(params.optString("owner"));
		String type = result.getApiError().getType();
		String subtype = result.getApiError().getSubtype();
		// Only type UNKNOWN_ENTITY with subtype UNKNOWN_APPSTATE gives "AppState not found"; every
		// other error gives "Restore Fail".
		if("UNKNOWN_ENTITY".equals(type) && "UNKNOWN_APPSTATE".equals(subtype)) {
			getCallback(owner).onAppStateRestoreFail(owner, new AppStateException("AppState not found"));
		} else {
			getCallback(owner).onAppStateRestoreFail(owner, new AppStateException("Restore Fail"));
		}
	}

	@Override
	public void handleResponse(Api api, ApiPayload result) {
		JSONObject params = result.getApiParams().getParams();
		if(params != null) {
			final JSONObject appstate = params;
			final String owner = getOwner(appstate.optString("owner"));
			// The database work and callbacks run on the thread of callbackHandler's looper, not
			// on the caller's thread.
			this.callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					if(JsonHelper.traverse(appstate, "appState", "data").asJSONObject() != null) {
						final AppStateConflict conflict = new AppStateConflict(appstate, callbackCenter, openHelper, apiManager, cache, encryptor);
						getCallback(owner).onAppStateConflict(owner, conflict);
					} else {
						// Each pending journal entry becomes a Journal, and a JSON null is kept as
						// a null value. An entry whose Key or ValueHolder throws is logged and
						// skipped.
						JSONObject journal = openHelper.getJournals(owner);
						Iterator<String> it = journal.keys();
						List<Journal> journals = new ArrayList<Journal>();
						while(it.hasNext()) {
							try {
								String name = it.next();
								journals.add(new Journal(new Key(owner, name), new ValueHolder(journal.isNull(name) ? null : journal.optString(name), encryptor, false)));
							} catch (AppStateException e) {
								log.d(e);
							}
						}
						openHelper.removeJournalAndApplyAppState(journals);
						// Cleared after the apply, so no value cached before it remains.
						cache.clear();
						getCallback(owner).onAppStateRestoreComplete(owner);
					}
				}
			});
		} else {
			// With no params the owner is unknown, so only the default and system channels get a
			// failure with a null owner.
			getCallback().onAppStateRestoreFail(null, new AppStateException("Restore Fail"));
		}
	}

}
