/*
 * A preload test plugin that records each lifecycle and envars callback the SDK makes in the
 * static events list; init also records the envars it sees. Its defaults, color blue and size 1,
 * let a test check how the settings are merged over them. Tests clear events in setUp because the
 * list outlives plugin instances.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A preload plugin for the tests ("probe" in the settings): it records what the SDK does to it.
 */
@Plugin(preload = true, version = "1.0")
public class ProbePlugin extends BasePlugin implements ActivityLifecycleCallback, EnvarsLifecycleCallback,
		galnofen.android.core.plugin.interfaces.Plugin {
	/**
	 * A copy-on-write list, so entries added by the SDK can be read by the test thread without
	 * extra locking.
	 */
	public static final List<String> events = new CopyOnWriteArrayList<String>();

	@Override
	public JSONObject getDefaultEnvars() throws JSONException {
		// The settings override these per key; red over blue with size 1 kept shows the merge.
		return new JSONObject().put("color", "blue").put("size", 1);
	}

	@Override
	public void init() {
		// Records the merged envars as a JSON string, so their key order is part of the asserted
		// text.
		events.add("init " + getEnvars());
	}

	@Override
	public void onEnvarsLoaded() {
		events.add("onEnvarsLoaded");
	}

	@Override
	public void onEnvarsUpdate() {
		events.add("onEnvarsUpdate");
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		events.add("onCreate");
	}

	@Override
	public void onResume(Activity activity) {
		events.add("onResume");
	}

	@Override
	public void onPause(Activity activity) {
		events.add("onPause");
	}

	@Override
	public void onDestroy(Activity activity) {
		events.add("onDestroy");
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		events.add("onActivityResult " + requestCode + " " + resultCode);
	}
}
