package galnofen.android.appstate;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * The outcome of AppState backups and restores, told on the owner's channel, the default channel
 * and the system channel.
 */
public interface AppStateCallback extends GalnofenCallback {
	/**
	 * Told once the server has taken the owner's backup.
	 */
	void onAppStateBackupComplete(String owner);

	/**
	 * An AppStateConflictException means the server's data changed since this device's last backup.
	 */
	void onAppStateBackupFail(String owner, AppStateException e);

	/**
	 * The server holds other data than this device; the app settles it with replace or restore.
	 */
	void onAppStateConflict(String owner, AppStateConflict conflict);

	void onAppStateRestoreComplete(String owner);

	/**
	 * The owner's restore did not go through; e tells why.
	 */
	void onAppStateRestoreFail(String owner, AppStateException e);
}
