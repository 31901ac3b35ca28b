package galnofen.android.core.plugin.interfaces;

import android.content.Context;
import android.content.Intent;

/**
 * A plugin that wants the install-referrer broadcast.
 */
public interface InstallReferralPlugin {
	/**
	 * Receives the install-referrer broadcast's context and intent as they came.
	 */
	void onInstall(Context context, Intent intent);
}
