package galnofen.android.plugins;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;

/**
 * A plugin for the tests ("broken" in the settings), created when first asked for, whose init
 * fails.
 */
@Plugin(version = "1.0")
public class BrokenPlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin {
	/**
	 * Static so the test can read it without the instance; StartTest resets it.
	 */
	public static int inits;

	@Override
	public void init() {
		inits++;
		// The failing init is why the plugin is left out when asked for.
		throw new IllegalStateException("broken on purpose");
	}
}
