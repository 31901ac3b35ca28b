package galnofen.android.core.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import galnofen.android.Galnofen;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;

/**
 * Takes the store's install-referrer broadcast (com.android.vending.INSTALL_REFERRER, declared in
 * the manifest) and hands it to every InstallReferralPlugin the running SDK has created. Before
 * the SDK has booted there is no plugin to hand it to, and it is dropped.
 */
public class InstallReferralReceiver extends BroadcastReceiver {
	private static final Logger logger = new Logger(InstallReferralReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		Galnofen galnofen = Galnofen.getInstance();
		// Null until the SDK boots; a referrer arriving earlier is lost, not queued.
		if (galnofen == null) {
			logger.w("install referrer dropped: the SDK has not booted");
			return;
		}
		// Only plugins already created are reached; a lazily created one gets nothing.
		for (InstallReferralPlugin plugin : galnofen.getPluginManager().getPlugins(InstallReferralPlugin.class)) {
			plugin.onInstall(context, intent);
		}
	}
}
