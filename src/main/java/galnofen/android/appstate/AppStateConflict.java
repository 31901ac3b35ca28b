/*
 * Wraps a server getAppState response that carries data and offers two ways to settle the
 * conflict. replace() merges the local appstate with pending journal entries and sends the result
 * back through setAppState with a replace flag. restore() instead empties the shared in-memory
 * cache and writes the server data into local storage. Both first call onRestoreStart on the
 * system-channel status callback. Every outcome here ends with onRestoreFinish and
 * handleNextBackup, except a replace() API call that succeeds, whose outcome is reported by the
 * setAppState response handling.
 */
package galnofen.android.appstate;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.appstate.impl.AppStateSQLiteOpenHelper;
import galnofen.android.appstate.impl.AppStateStatusCallback;
import galnofen.android.appstate.impl.Key;
import galnofen.android.appstate.impl.ValueHolder;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.Channel;
import galnofen.android.core.services.Encryptor;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shim class to handle the AppState data conflict when restoring.
 *
 */
public class AppStateConflict {

	private static final Logger log = new Logger(AppStateConflict.class);
	
	private final JSONObject appstate;
	private final CallbackCenter callbackCenter;
	private final AppStateSQLiteOpenHelper openHelper;
	private final ApiManager apiManager;
	private final Encryptor encryptor;
	private final String owner;
	
	//in-memory cache of the values
	private final ConcurrentHashMap<Key, ValueHolder> cache;
	
	/**
	 * The owner comes from the top-level "owner" field and is the empty, anonymous owner when that
	 * field or the whole JSON is missing. The cache is the map the caller passes in, so clearing
	 * or refilling it here changes it for every holder of that map.
	 */
	public AppStateConflict(JSONObject json, CallbackCenter callbackCenter, AppStateSQLiteOpenHelper openHelper, ApiManager apiManager, ConcurrentHashMap<Key, ValueHolder> cache, Encryptor encryptor) {
		this.appstate = json;
		this.openHelper = openHelper;
		this.cache = cache;
		this.apiManager = apiManager;
		this.callbackCenter = callbackCenter;
		this.encryptor = encryptor;
		if(appstate != null) {
		    this.owner = appstate.optString("owner", "");
		} else {
		    this.owner = "";
		}
		
	}
	
	/**
	 * Channels are ordered as one per scope name, then the default channel, then the system
	 * channel. For example, a scope of one owner gives an array of three; with no scope the array
	 * holds only default and system.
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
	 * Get the data stored server side.
	 * @return the data as JSON.
	 */
	public JSONObject getData() {
		// Yields null when appState.data is absent, which is what hasData() tests for.
		return JsonHelper.traverse(appstate, "appState", "data").asJSONObject();
	}
	
	/**
	 * Get the device name of the server result.
	 * @return the device name of the data.
	 */
	public String getDeviceName() {
		// Falls back to the empty string when the header or deviceName is missing.
		return JsonHelper.traverse(appstate, "appState", "header", "deviceName").asString("");
	}
	
	/**
	 * Get the last modified date of the server result.
	 * @return the date, or null if unknown
	 */
	public Date getLastModified() {
		// A missing, zero or negative lastModified gives null rather than a Date at the epoch;
		// positive values are passed to Date(long) as milliseconds.
		long time = JsonHelper.traverse(appstate, "appState", "header", "lastModified").asLong(0L);
		if(time <= 0) {
			return null;
		}
		return new Date(time);
	}
	
	/**
	 * Check if there is any data from the server.
	 * @return if there is result to restore.
	 */
	public boolean hasData() {
		return (JsonHelper.traverse(appstate, "appState", "data").asJSONObject() != null);
	}
	
	/**
	 * Overwrite server data with local data.
	 */
	public void replace() {
		// Status callback on the system channel only, used to mark the start and end of the
		// restore.
		AppStateStatusCallback cb = this.callbackCenter.getCallback(AppStateStatusCallback.class, this.callbackCenter.getChannelManager().getSystemChannel());
		cb.onRestoreStart();

		// Without server data there is nothing to overwrite, so completion is reported at once.
		if(hasData()) {
			JSONObject data = this.openHelper.getAppState(this.owner);
			JSONObject journal = this.openHelper.getJournals(this.owner);
			JSONObject state;
			// If one of data and journal is null the other is used alone, and an empty object is
			// used if both are null.
			if(data != null && journal != null) {
				state = JsonHelper.mergeJSONObject(data, journal);
			} else {
				if(data != null) {
					state = data;
				} else {
					if(journal != null) {
						state = journal;
					} else {
						state = new JSONObject();
					}
				}
			}
			
			try {
				JSONObject params = new JSONObject();
				if(this.owner != null && this.owner.trim().length() > 0) {
				    params.put("owner", this.owner);
				}
				final JSONObject json = state;
				// The anonymous subclass initializer nests the local state as appState.data.
				params.put("appState", new JSONObject() {
					{
						put("data", json);
					}
				});
				// The last backup checksum is sent, and replace=true makes the setAppState handler
				// report restore callbacks instead of backup callbacks.
				params.put("appChecksum", this.openHelper.getLastBackupChecksum(this.owner));
				params.put("replace", true);
				// On success nothing more happens here; the setAppState response handler reports
				// the result and finishes the restore.
				this.apiManager.execute("setAppState", params);
			} catch (JSONException e) {
				log.d(e);
				getCallback(this.owner).onAppStateRestoreFail(this.owner, new AppStateException(e));
				cb.onRestoreFinish();
				cb.handleNextBackup();
			} catch (ApiException e) {
				log.d(e);
				getCallback(this.owner).onAppStateRestoreFail(this.owner, new AppStateException(e));
				cb.onRestoreFinish();
				cb.handleNextBackup();
			}
		} else {
			getCallback(this.owner).onAppStateRestoreComplete(this.owner);
			cb.onRestoreFinish();
			cb.handleNextBackup();
		}
	}
	
	/**
	 * Clear local data and overwrite local with server data.
	 */
	public void restore() {
		AppStateStatusCallback cb = this.callbackCenter.getCallback(AppStateStatusCallback.class, this.callbackCenter.getChannelManager().getSystemChannel());
		cb.onRestoreStart();
		boolean result = false;
		try {
			// The cache is emptied before anything else, so it stays empty if building the map
			// fails below.
			this.cache.clear();
			if(hasData()) {
				JSONObject data = getData();
				Iterator<String> it = data.keys();
				HashMap<Key, ValueHolder> map = new HashMap<Key, ValueHolder>();
				while(it.hasNext()) {
					String name = it.next();
					// optString turns non-string JSON values into their string form.
					String value = data.optString(name);
					map.put(new Key(this.owner, name), new ValueHolder(value, this.encryptor, false));
				}
				this.cache.putAll(map);
				// The boolean from storage decides whether completion or failure is reported.
				// Without server data, only this owner's journal is cleared.
				result = this.openHelper.replaceAppState(this.owner, map);
			} else {
				result = this.openHelper.clearJournal(this.owner);
			}
		} catch (AppStateException e) {
			log.d(e);
		}
		
		if(result) {
			getCallback(this.owner).onAppStateRestoreComplete(this.owner);
		} else {
			getCallback(this.owner).onAppStateRestoreFail(this.owner, new AppStateException("Restore Fail"));
		}
		
		// Runs whatever the outcome, so the restore always ends and the next backup is tried.
		cb.onRestoreFinish();
		cb.handleNextBackup();
	}

	
}
