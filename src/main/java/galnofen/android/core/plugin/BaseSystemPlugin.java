package galnofen.android.core.plugin;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.plugin.interfaces.SystemPlugin;

/**
 * Base of the plugins that are part of the SDK; they reach the CallbackCenter directly.
 */
public abstract class BaseSystemPlugin extends BasePlugin implements SystemPlugin {

	protected CallbackCenter getCallbackCenter() {
		// Works only after attach; before that the services are null.
		return getGalnofenServices().getCallbackCenter();
	}
}
