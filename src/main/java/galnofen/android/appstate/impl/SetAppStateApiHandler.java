/*
 * Handles setAppState results both for ordinary backups and for replace requests sent by
 * AppStateConflict.replace(). The "replace" flag in the request params decides whether restore or
 * backup callbacks fire. On success the data that was sent becomes Journal entries passed to
 * removeJournalAndApplyAppState. Every path calls handleNextBackup on the system-channel status
 * callback. Every failure, the no-params case and every replace path also call onRestoreFinish.
 */
package galnofen.android.appstate.impl;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateConflictException;
import galnofen.android.appstate.AppStateException;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.Channel;
import galnofen.android.core.services.Encryptor;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public class SetAppStateApiHandler extends BaseApiHandler implements
		ApiHandler {
	private static final Logger log = new Logger(SetAppStateApiHandler.class);
	private CallbackCenter callbackCenter;
	private final AppStateSQLiteOpenHelper openHelper;
	private Encryptor encryptor;
	
	public SetAppStateApiHandler(CallbackCenter callbackCenter,			
			AppStateSQLiteOpenHelper openHelper, Encryptor encryptor) {
		super();
		this.openHelper = openHelper;
		this.callbackCenter = callbackCenter;
		this.encryptor = encryptor;
	}

	private AppStateCallback getCallback(String... scope) {
		Channel[] channels;
		channels = new Channel[scope.length + 2];
		int i;

		for (i = 0; i < scope.length; i++) {
			channels[i] = this.callbackCenter.getChannel(scope[i]);
		}

		channels[i] = this.callbackCenter.getChannelManager()
				.getDefaultChannel();
		channels[i + 1] = this.callbackCenter.getChannelManager()
				.getSystemChannel();

		return this.callbackCenter.getCallback(
				AppStateCallback.class, channels);
	}

	private String getOwner(String owner) {
		if(owner == null) {
	        return "";
	    } else {
	        return owner.trim();
	    }
	}
	
	@Override
	public String getApiMethod() {
		return "setAppState";
	}

	@Override
	public void handleFailure(Api api, ApiPayload result) {
		JSONObject params = result.getApiParams().getParams();
		if (params != null) {
			// optString gives the empty string when "owner" is absent; this value is not trimmed.
			String owner = params.optString("owner");
			// replace=true means the request came from resolving a conflict, so the failure is
			// reported as a restore failure.
			if (params.optBoolean("replace")) {
				getCallback(owner).onAppStateRestoreFail(owner,
						new AppStateException("Restore Fail"));
			} else {
				String subtype = result.getApiError().getSubtype();
				// Reported as AppStateConflictException, a subclass of AppStateException, so
				// receivers can tell it apart by type; every other subtype gets a plain
				// AppStateException.
				if ("MISMATCHED_CHECKSUM".equals(subtype)) {
					// the upload is not up-to-date
					getCallback(owner).onAppStateBackupFail(owner,
							new AppStateConflictException("Backup Fail"));
				} else {
					getCallback(owner).onAppStateBackupFail(owner,
							new AppStateException("Backup Fail"));
				}
			}
		} else {
			getCallback().onAppStateBackupFail(null,
					new AppStateException("Backup Fail"));
		}
		// Runs after every failure, backup or replace, so any pending restore is ended and the
		// next queued backup is tried.
		AppStateStatusCallback restore = this.callbackCenter
				.getCallback(AppStateStatusCallback.class,
						this.callbackCenter.getChannelManager()
								.getSystemChannel());
		restore.onRestoreFinish();
		restore.handleNextBackup();
	}

	@Override
	public void handleResponse(Api api, ApiPayload result) {
		AppStateStatusCallback restore = this.callbackCenter
				.getCallback(AppStateStatusCallback.class,
						this.callbackCenter.getChannelManager()
								.getSystemChannel());
		// Without params the owner is unknown: as after a failure, the default channels are told,
		// any restore ends and the next backup is tried.
		String owner = null;
		JSONObject params = result.getApiParams().getParams();
		if (params != null) {
			owner = getOwner(params.optString("owner"));
		} else {
			getCallback().onAppStateBackupFail(null,
					new AppStateException("Backup Fail"));
			restore.onRestoreFinish();
			restore.handleNextBackup();
			return;
		}

		// The data that was sent is read back from params; if it is missing, an empty object means
		// nothing is applied, but the callbacks still run.
		JSONObject data = JsonHelper.traverse(params, "appState", "data")
				.asJSONObject(new JSONObject());
		List<Journal> journals = new LinkedList<Journal>();
		Iterator<String> it = data.keys();

		boolean replace = params.optBoolean("replace", false);
		try {
			while (it.hasNext()) {
				String name = it.next();
				String value = null;
				// A JSON null is kept as a null value and is not turned into a string.
				if (!data.isNull(name)) {
					value = data.optString(name);
				}
				journals.add(new Journal(new Key(owner, name), new ValueHolder(value,
						this.encryptor, false)));
			}
			// The boolean from storage chooses between the complete and the fail callback. On
			// replace paths the restore is finished before the owner is told.
			if (this.openHelper.removeJournalAndApplyAppState(journals)) {
				if (replace) {

					restore.onRestoreFinish();
					getCallback(owner).onAppStateRestoreComplete(owner);
				} else {

					getCallback(owner).onAppStateBackupComplete(owner);
				}

			} else {
				if (replace) {

					restore.onRestoreFinish();
					getCallback(owner).onAppStateRestoreFail(owner,
							new AppStateException("Restore Fail"));
				} else {

					getCallback(owner).onAppStateBackupFail(owner,
							new AppStateException("Backup Fail"));
				}

			}
		} catch (AppStateException e) {
			if (replace) {

				restore.onRestoreFinish();
				getCallback(owner).onAppStateRestoreFail(owner,
						new AppStateException("Restore Fail"));
			} else {

				getCallback(owner).onAppStateBackupFail(owner,
						new AppStateException("Backup Fail"));
			}
		}

		// Reached on every path past the params check.
		restore.handleNextBackup();
	}

}
