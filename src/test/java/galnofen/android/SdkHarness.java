package galnofen.android;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import galnofen.android.util.JsonHelper;
import galnofen.unity.androidbridge.GalnofenUnityPlayerProxyActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * For tests: starts the stand-in server, then (launch) starts the SDK the way Android does, with
 * the start activity and settings pointed at the server and retries without delay. close() ends
 * both, so that the next test starts anew.
 */
public class SdkHarness {
	public final StubServer server;
	public ActivityController<GalnofenUnityPlayerProxyActivity> host;
	private JSONObject settings;

	public SdkHarness() throws Exception {
		// The messages list is static and cleared only here, so it outlives restart().
		UnityPlayer.messages.clear();
		server = StubServer.start();
	}

	/**
	 * Starts the start activity with these settings (may be null) merged over the test defaults.
	 */
	public GalnofenUnityPlayerProxyActivity launch(JSONObject extra) throws Exception {
		// Retry seconds of 0 make failed calls go again without waiting; extra overrides any of
		// these defaults.
		settings = JsonHelper.mergeJSONObject(
				new JSONObject().put("serverUrl", server.getUrl() + "api")
						.put("nativex", new JSONObject().put("serverUrl", server.getUrl() + "nativex/")).put("apiRetrySeconds", 0), extra);
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), GalnofenUnityPlayerProxyActivity.class);
		launch.putExtra(GalnofenUnityPlayerProxyActivity.EXTRA_SETTINGS, settings.toString());
		host = Robolectric.buildActivity(GalnofenUnityPlayerProxyActivity.class, launch).setup();
		// Unity messages are addressed through currentActivity, so it must be the new host.
		UnityPlayer.currentActivity = host.get();
		return host.get();
	}

	/**
	 * As a new process would: the SDK ends and the start activity starts it again.
	 */
	public GalnofenUnityPlayerProxyActivity restart() throws Exception {
		end();
		// The saved settings already hold the defaults, so merging them over the defaults again
		// changes nothing.
		return launch(settings);
	}

	/**
	 * Runs the main looper until the condition holds; fails after ten seconds.
	 */
	public void await(BooleanSupplier condition) throws InterruptedException {
		// The deadline is checked after the condition, so a condition that holds at the last
		// moment still passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	/**
	 * Runs the main looper until neither the server nor Unity got anything for 300 ms.
	 */
	public void settle() throws InterruptedException {
		// Thirty unchanged rounds of 10 ms make the 300 ms. seen starts at -1, so the first round
		// never counts as quiet.
		int quiet = 0;
		int seen = -1;
		while (quiet < 30) {
			shadowOf(Looper.getMainLooper()).idle();
			// A new server call or Unity message in any round starts the count again.
			int now = server.api.calls.size() + UnityPlayer.messages.size();
			quiet = now == seen ? quiet + 1 : 0;
			seen = now;
			Thread.sleep(10);
		}
	}

	/**
	 * The messages Unity got whose text contains every one of the parts.
	 */
	public static List<JSONObject> messages(String... parts) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		// The labeled continue skips a message as soon as one part is missing.
		next: for (String message : UnityPlayer.messages) {
			for (String part : parts) {
				if (!message.contains(part)) {
					continue next;
				}
			}
			try {
				// The JSON starts at the first '{'; the text before it is dropped.
				found.add(new JSONObject(message.substring(message.indexOf('{'))));
			} catch (JSONException e) {
				throw new AssertionError(message, e);
			}
		}
		return found;
	}

	/**
	 * The screen the start activity opened for a result (a login, a share) answers with this
	 * result code and no data, as its user chose; returns the intent that opened it.
	 */
	public Intent answer(int resultCode) {
		Intent screen = shadowOf(host.get()).getNextStartedActivityForResult().intent;
		shadowOf(host.get()).receiveResult(screen, resultCode, null);
		return screen;
	}

	/**
	 * As Android does: delivers the intent to the receiver as an ordered broadcast, then runs each
	 * service of the app that it started until the service stops itself.
	 */
	public static void broadcast(Class<? extends BroadcastReceiver> receiver, Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// setClass makes the broadcast explicit, so it reaches this receiver.
		app.sendOrderedBroadcast(intent.setClass(app, receiver), null);
		shadowOf(Looper.getMainLooper()).idle();
		// Services started while another runs are picked up too, until none is left.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			if (started.getComponent() == null || !started.getComponent().getPackageName().equals(app.getPackageName())) {
				continue; // for another app (the Google messaging service)
			}
			ServiceController<? extends Service> service = Robolectric.buildService(
					Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create().startCommand(0, 1);
			// A service that never calls stopSelf fails the test after ten seconds.
			for (long end = System.currentTimeMillis() + 10000; !shadowOf(service.get()).isStoppedBySelf();) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("service not stopped");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			service.destroy();
		}
	}

	/**
	 * As another app on this device does: the advertised app appId, installed with the referrer its
	 * store link carried, runs and tells the offer network (NativeX's stand-in) so.
	 */
	public static void advertisedAppRuns(StubServer server, int appId, String referrer) throws Exception {
		// The %s becomes Run for the first request and Referral for the second.
		String report = server.getUrl() + "nativex/PublicServices/AdvertiserTrackingApiRestV1.svc/App/%s?AppId=" + appId
				+ "&DeviceId=" + Uri.encode(com.nativex.advertiser.SharedPreferenceManager.getDeviceId());
		for (String url : new String[] { String.format(report, "Run"), String.format(report, "Referral") + "&Referrer=" + Uri.encode(referrer) }) {
			((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
		}
	}

	/**
	 * host is set to null, so a second end() skips the activity and only resets Galnofen.
	 */
	private void end() {
		if (host != null) {
			host.pause().stop().destroy();
			host = null;
		}
		Galnofen.reset();
	}

	public void close() {
		end();
		server.stop();
	}

	/** The first view of that type in the tree under view, depth first; null when there is none. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// The instanceof check stops the loop at views that have no children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
