/*
 * Boots the SDK only when no instance exists yet, then forwards each lifecycle step to the SDK's
 * lifecycle handler. That handler is looked up from the booted instance on every call, so every
 * method after onCreate's boot check relies on the boot having happened. Settings come from a raw
 * resource, optionally overlaid by a launch intent extra. The monetization SDK's server address is
 * taken from them before boot.
 */
package galnofen.unity.androidbridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.nativex.common.ServerConfig;

import galnofen.android.Galnofen;
import galnofen.android.core.ActivityLifecycleHandler;
import galnofen.android.facebook.Facebook;
import galnofen.android.util.JsonHelper;
import galnofen.unity.androidbridge.google.GooglePlusManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The program's start (Unity's launcher activity, and what a notification opens). It boots the SDK
 * once from res/raw/galnofen_settings.json, with the JSON of the launch intent's "galnofen.settings"
 * extra merged over it, and hands its lifecycle and activity results to the plugins and to Google+
 * (activity results to Facebook too).
 */
public class GalnofenUnityPlayerProxyActivity extends Activity {
	public static final String EXTRA_SETTINGS = "galnofen.settings";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A later launch in the same process finds the SDK already booted and skips reading
		// settings, so a different EXTRA_SETTINGS on that later intent is not applied.
		if (Galnofen.getInstance() == null) {
			JSONObject settings = readSettings();
			// Set before Galnofen.boot, from "serverUrl" inside the settings' "nativex" object.
			ServerConfig.setBaseUrl(settings.optJSONObject("nativex").optString("serverUrl"));
			Galnofen.boot(this, settings);
		}
		lifecycle().onCreate(this, savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycle().onResume(this);
	}

	@Override
	protected void onPause() {
		// The handler runs before super here, while onCreate and onResume call super first, so
		// plugins see teardown steps before the activity does.
		lifecycle().onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		lifecycle().onDestroy(this);
		// GooglePlusManager is told of destroy and of activity results only, not of the other
		// lifecycle steps.
		GooglePlusManager.sharedManager().onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result goes to all three receivers in turn (plugins, GooglePlusManager, then
		// Facebook), whatever its request code.
		lifecycle().onActivityResult(this, requestCode, resultCode, data);
		GooglePlusManager.sharedManager().onActivityResult(this, requestCode, resultCode, data);
		Facebook.onActivityResult(this, requestCode, resultCode, data);
	}

	private ActivityLifecycleHandler lifecycle() {
		return Galnofen.getInstance().getGalnofenServices().getActivityLifecycleHandler();
	}

	private JSONObject readSettings() {
		// Resolved by name at run time, so the app must ship galnofen_settings in res/raw.
		int id = getResources().getIdentifier("galnofen_settings", "raw", getPackageName());
		try {
			InputStream in = getResources().openRawResource(id);
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until read reports no more bytes.
			for (int n; (n = in.read(buffer)) > 0;) {
				text.write(buffer, 0, n);
			}
			in.close();
			// Decoded only once the whole resource is buffered, so a multi-byte UTF-8 character
			// split across two chunks stays intact.
			JSONObject settings = new JSONObject(text.toString("UTF-8"));
			String extra = getIntent().getStringExtra(EXTRA_SETTINGS);
			// A malformed extra throws JSONException here too, and is reported below as the
			// settings not being JSON.
			return extra == null ? settings : JsonHelper.mergeJSONObject(settings, new JSONObject(extra));
		} catch (IOException e) {
			// Both failures become IllegalStateException, so onCreate fails instead of booting
			// without settings.
			throw new IllegalStateException("galnofen_settings unreadable", e);
		} catch (JSONException e) {
			throw new IllegalStateException("galnofen_settings is not JSON", e);
		}
	}
}
