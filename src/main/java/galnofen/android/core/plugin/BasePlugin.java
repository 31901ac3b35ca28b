package galnofen.android.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the plugins. The plugin manager hands it the context, the services and the envars (the
 * settings' entry for the plugin merged over getDefaultEnvars) before calling init. The lifecycle
 * methods do nothing; plugins that implement ActivityLifecycleCallback override them.
 */
public abstract class BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin {
	private GalnofenContext galnofenContext;
	private GalnofenServices galnofenServices;
	/**
	 * Empty until attach replaces it.
	 */
	private JSONObject envars = new JSONObject();

	/**
	 * Package access: only the plugin manager attaches, before init, so init can use the context,
	 * services and envars.
	 */
	void attach(GalnofenContext galnofenContext, GalnofenServices galnofenServices, JSONObject envars) {
		this.galnofenContext = galnofenContext;
		this.galnofenServices = galnofenServices;
		this.envars = envars;
	}

	@Override
	public void init() {
	}

	protected JSONObject getEnvars() {
		return envars;
	}

	/**
	 * Plugins override this to give defaults. The settings' entry is merged over them, so its keys
	 * win.
	 */
	public JSONObject getDefaultEnvars() throws JSONException {
		return new JSONObject();
	}

	public GalnofenContext getGalnofenContext() {
		return galnofenContext;
	}

	public GalnofenServices getGalnofenServices() {
		return galnofenServices;
	}

	/**
	 * No-ops, so a plugin overrides only the events it needs.
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
