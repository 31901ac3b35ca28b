/*
 * The Unity host example: does Unity's part and no more, under Robolectric (Android's host here).
 * It starts the stand-in server, starts the start activity with the settings pointed at that
 * server, sets UnityPlayer.currentActivity, then runs the calls file named by -Dcalls=FILE, one
 * call a line:
 *
 *   Class.method arg...            a static method of galnofen.unity.androidbridge.* (or a fully
 *                                  qualified class); JSON arguments as they are, "quoted strings"
 *   !pause, !resume                the host activity goes to the background and comes back
 *   !broadcast Receiver action {extras}   delivers an intent as an outside service would (an
 *                                  ordered broadcast; the services it starts run), then prints the
 *                                  notifications in the status bar
 *   !alarm                         the next alarm set with the AlarmManager goes off (as !broadcast)
 *   !release VERSION               the store publishes VERSION (the stand-in server's latest version)
 *   !answer CODE                   the screen the host opened for a result (a login, a share) ends
 *                                  with result CODE (-1 OK, 0 cancelled), as its user chose; with no
 *                                  CODE that screen (another app's stand-in: a store's sign-in or
 *                                  payment) runs and its own result comes back
 *   !server method {params}        another device's call of an API method reaches the stand-in server
 *   !back                          the user presses back in the screen the host started last (a
 *                                  web view's GalnofenActivity), which Android shows; printed first
 *   !link URL                      the page in that screen follows the link URL
 *   !tap ID                        the user taps the view ID in that screen (in the host when it
 *                                  started none: a banner); where it is is printed
 *   !advertised APPID REFERRER     the app APPID, installed from a store link with REFERRER, runs on
 *                                  this device and tells the offer network (NativeX's stand-in)
 *   # ...                          a comment
 *
 * A token $name stands for the latest value of the field "name" seen in a message to Unity or in
 * a returned value (for example $objectId), and so does a $name inside a JSON or quoted argument
 * (for example {"objectId":"$objectGroupId"}). What each call returns is printed, then the main
 * looper and the background work settle before the next line.
 */
package unityhost;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import galnofen.android.SdkHarness;
import galnofen.unity.androidbridge.GalnofenUnityPlayerProxyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	/**
	 * Tried in this order after galnofen.unity.androidbridge.; the empty entry stands for that
	 * package itself.
	 */
	private static final String[] PACKAGES = { "", "core.", "appevent.", "appstate.", "appversioncheck.", "bannerad.",
			"crashreport.", "facebook.", "google.", "localNotification.", "pushnotification.", "takeover.", "utils.",
			"virtualstore." };
	/**
	 * Matches a $ and the word characters after it, as in $objectId.
	 */
	private static final Pattern NAME = Pattern.compile("\\$(\\w+)");

	/**
	 * Field name to its latest value; a later message or return with the same name overwrites it.
	 */
	private final Map<String, String> seen = new HashMap<String, String>();
	/**
	 * How many of UnityPlayer.messages settle has already read, so each message is read once.
	 */
	private int messagesRead;
	/**
	 * The screen the host started last; null while none is shown and again once it has finished.
	 */
	private ActivityController<? extends Activity> front;

	@Test
	public void run() throws Exception {
		String calls = System.getProperty("calls", "example/calls.txt");
		StubServer server = StubServer.start();
		// the device: its ANDROID_ID and IMEI, which the app may read (READ_PHONE_STATE, as its manifest asks)
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), GalnofenUnityPlayerProxyActivity.class);
		launch.putExtra("galnofen.settings", settingsFor(server).toString());
		ActivityController<GalnofenUnityPlayerProxyActivity> host = Robolectric
				.buildActivity(GalnofenUnityPlayerProxyActivity.class, launch).setup();
		UnityPlayer.currentActivity = host.get();
		// Reads the messages sent during start-up, so their fields can already be used as $name on
		// the first line.
		settle();
		for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			List<String> tokens = tokenize(line);
			// A trimmed line that is not empty has at least one token: the command, or
			// Class.method for a call.
			String head = tokens.remove(0);
			if (head.equals("!pause")) {
				host.pause();
			} else if (head.equals("!resume")) {
				host.resume();
			} else if (head.equals("!alarm")) {
				AlarmManager alarms = (AlarmManager) host.get().getSystemService(Context.ALARM_SERVICE);
				deliver(host.get(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
			} else if (head.equals("!broadcast")) {
				broadcast(host.get(), tokens);
			} else if (head.equals("!release")) {
				server.api.latestVersion = tokens.get(0);
			} else if (head.equals("!answer") && tokens.isEmpty()) {
				answer(host.get());
			} else if (head.equals("!answer")) {
				// The result goes to the screen started last for a result, with no data intent.
				Intent screen = shadowOf(host.get()).getNextStartedActivityForResult().intent;
				shadowOf(host.get()).receiveResult(screen, Integer.parseInt(tokens.get(0)), null);
			} else if (head.equals("!back")) {
				front(host.get()).onBackPressed();
			} else if (head.equals("!link")) {
				WebView page = SdkHarness.find(front(host.get()).getWindow().getDecorView(), WebView.class);
				// As a real WebView does, the page loads the URL only when its client does not
				// take it.
				if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, tokens.get(0))) {
					page.loadUrl(tokens.get(0));
				}
			} else if (head.equals("!tap")) {
				// A screen that is shown, or started and not yet built, takes the tap; with
				// neither, the host's own view does.
				Activity shown = front != null || shadowOf(host.get()).peekNextStartedActivity() != null ? front(host.get()) : host.get();
				View tapped = shown.findViewById(Integer.parseInt(tokens.get(0)));
				int[] at = new int[2];
				tapped.getLocationInWindow(at);
				System.out.println("tap " + tapped.getClass().getSimpleName() + " at " + at[0] + "," + at[1] + " size " + tapped.getWidth() + "x"
						+ tapped.getHeight() + " in a " + shown.getWindow().getDecorView().getWidth() + "x" + shown.getWindow().getDecorView().getHeight() + " window");
				tapped.performClick();
			} else if (head.equals("!advertised")) {
				SdkHarness.advertisedAppRuns(server, Integer.parseInt(tokens.get(0)), tokens.get(1));
			} else if (head.equals("!server")) {
				System.out.println("answered " + server.api.methods.get(tokens.get(0)).answer(new JSONObject(tokens.get(1))));
			} else {
				Object result = call(head, tokens);
				System.out.println("returned " + result);
				// Fields of a JSON return value become $names for later lines.
				if (result != null) {
					remember(String.valueOf(result));
				}
			}
			settle();
			// A screen that finished during this line is torn down, so the next !back or !tap
			// cannot reach it and front can build a newly started one.
			if (front != null && front.get().isFinishing()) {
				front.pause().stop().destroy();
				front = null;
			}
		}
		host.pause().stop().destroy();
		server.stop();
	}

	/** The settings that point the SDK and its libraries at the stand-in server. */
	static JSONObject settingsFor(StubServer server) throws JSONException {
		return new JSONObject().put("serverUrl", server.getUrl() + "api")
				.put("nativex", new JSONObject().put("serverUrl", server.getUrl() + "nativex/"));
	}

	/**
	 * The first public static method with this name and argument count is called; overloads with
	 * equal counts are not told apart by type.
	 */
	private Object call(String head, List<String> args) throws Exception {
		// head has to hold a dot, as in Class.method; without one substring throws.
		int dot = head.lastIndexOf('.');
		Class<?> type = findClass(head.substring(0, dot));
		String name = head.substring(dot + 1);
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
					&& method.getParameterTypes().length == args.size()) {
				Class<?>[] types = method.getParameterTypes();
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					values[i] = convert(args.get(i), types[i]);
				}
				return method.invoke(null, values);
			}
		}
		throw new NoSuchMethodException(head + " with " + args.size() + " arguments");
	}

	private static Class<?> findClass(String name) throws ClassNotFoundException {
		for (String pkg : PACKAGES) {
			// A name that starts lowercase and holds a dot is taken as fully qualified; any other
			// is prefixed with the bridge package and each PACKAGES entry.
			String candidate = (name.contains(".") && Character.isLowerCase(name.charAt(0)) ? "" : "galnofen.unity.androidbridge." + pkg) + name;
			// nested classes: Outer.Inner becomes Outer$Inner
			for (int i = 0; i < 3; i++) {
				try {
					return Class.forName(candidate);
				} catch (ClassNotFoundException e) {
					int last = candidate.lastIndexOf('.');
					if (last < 0) {
						break;
					}
					candidate = candidate.substring(0, last) + "$" + candidate.substring(last + 1);
				}
			}
		}
		throw new ClassNotFoundException(name);
	}

	private Object convert(String token, Class<?> type) {
		// The literal null passes null; for an int or boolean parameter invoke then throws.
		if (token.equals("null")) {
			return null;
		}
		if (token.startsWith("$")) {
			// A whole-token $name takes the latest value; a name not seen yet gives null.
			token = seen.get(token.substring(1));
		} else {
			if (token.startsWith("\"")) {
				// The quotes are dropped; escapes inside are left as they are.
				token = token.substring(1, token.length() - 1);
			}
			// a $name inside a JSON or quoted argument; one not seen yet stays as it is
			token = NAME.matcher(token).replaceAll(name -> Matcher.quoteReplacement(seen.getOrDefault(name.group(1), name.group())));
		}
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(token);
		} else if (type == boolean.class || type == Boolean.class) {
			// Anything but "true", in any case, gives false.
			return Boolean.valueOf(token);
		} else if (type == byte[].class) {
			return token.getBytes(StandardCharsets.UTF_8);
		}
		// Every other type, JSON arguments included, gets the text.
		return token;
	}

	private void broadcast(Activity activity, List<String> args) throws Exception {
		// args: receiver class, action, then optional JSON extras.
		Intent intent = new Intent(args.get(1));
		if (args.size() > 2) {
			JSONObject extras = new JSONObject(args.get(2));
			for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
				String key = keys.next();
				// Every extra is put as a String.
				intent.putExtra(key, extras.getString(key));
			}
		}
		deliver(activity, intent.setClassName(activity, findClass(args.get(0)).getName()));
	}

	/** Delivers the intent to the receiver it names, then prints what the status bar holds. */
	private static void deliver(Activity activity, Intent intent) throws Exception {
		SdkHarness.broadcast(Class.forName(intent.getComponent().getClassName()).asSubclass(BroadcastReceiver.class), intent);
		// Prints every notification still posted, not only those from this delivery.
		for (Notification shown : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("status bar: " + shown.extras.getString(Notification.EXTRA_TITLE) + " / "
					+ shown.extras.getString(Notification.EXTRA_TEXT));
		}
	}

	/** Runs the activity the host started for a result (another app's screen) and hands its result back. */
	@SuppressWarnings("unchecked")
	private static void answer(Activity activity) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The screen is only created; the result it has set by then is the one handed back.
		Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName()),
				started.intent).create().get();
		shadowOf(activity).callOnActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The screen the host started last, as Android shows it, printed with the page or image it shows. */
	private Activity front(Activity host) throws Exception {
		// Builds every started screen in turn, so the last one with a component becomes front.
		for (Intent started; (started = shadowOf(host).getNextStartedActivity()) != null;) {
			if (started.getComponent() == null) {
				continue; // for another app (a browser, the store)
			}
			front = Robolectric.buildActivity(findClass(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
			settle();
		}
		if (front == null) {
			throw new IllegalStateException("the host started no screen");
		}
		// Advances the main looper's clock by 20 ms so posts delayed that long run before the
		// screen is printed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		View content = front.get().findViewById(android.R.id.content);
		WebView page = SdkHarness.find(content, WebView.class);
		ImageView image = SdkHarness.find(content, ImageView.class);
		// The view holding the page or image, printed with its size and place within the content
		// view.
		View frame = page != null ? (View) page.getParent() : image != null ? (View) image.getParent() : null;
		System.out.println("screen " + front.get().getClass().getSimpleName() + ": "
				+ (page != null ? "page " + shadowOf(page).getLastLoadedUrl() : image != null && image.getDrawable() != null ? "image "
						+ image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight() : "nothing")
				+ (frame == null ? "" : " in " + frame.getWidth() + "x" + frame.getHeight() + " at " + frame.getLeft() + "," + frame.getTop()
						+ " of " + content.getWidth() + "x" + content.getHeight()));
		return front.get();
	}

	/** Splits a line on blanks, keeping JSON values and quoted strings whole. */
	static List<String> tokenize(String line) {
		List<String> tokens = new ArrayList<String>();
		int i = 0;
		while (i < line.length()) {
			char c = line.charAt(i);
			if (c == ' ' || c == '\t') {
				i++;
				continue;
			}
			int start = i;
			if (c == '{' || c == '[') {
				// depth counts brackets outside quoted text; the token ends at the bracket that
				// brings it back to 0, so {"a":[1,2]} stays one token.
				int depth = 0;
				boolean quoted = false;
				for (; i < line.length(); i++) {
					char d = line.charAt(i);
					if (d == '"' && line.charAt(i - 1) != '\\') {
						quoted = !quoted;
					} else if (!quoted && (d == '{' || d == '[')) {
						depth++;
					} else if (!quoted && (d == '}' || d == ']') && --depth == 0) {
						i++;
						break;
					}
				}
			} else if (c == '"') {
				// The token runs to the next quote and keeps both quotes; an escaped quote is not
				// recognised.
				i = line.indexOf('"', i + 1) + 1;
			} else {
				while (i < line.length() && line.charAt(i) != ' ' && line.charAt(i) != '\t') {
					i++;
				}
			}
			tokens.add(line.substring(start, i));
		}
		return tokens;
	}

	/** Runs the main looper until no new message reaches Unity for half a second. */
	private void settle() throws InterruptedException {
		// quiet counts 100 ms rounds in a row with no new message and an idle looper; five make
		// the half second.
		int quiet = 0;
		while (quiet < 5) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			int count = UnityPlayer.messages.size();
			quiet = count == messagesRead && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			for (; messagesRead < count; messagesRead++) {
				String message = UnityPlayer.messages.get(messagesRead);
				// The part after the second space is read; with fewer than two spaces the whole
				// message is.
				remember(message.substring(message.indexOf(' ', message.indexOf(' ') + 1) + 1));
			}
		}
	}

	private void remember(String text) {
		try {
			// Only the first JSON value in the text is read.
			collect(new JSONTokener(text).nextValue());
		} catch (JSONException e) {
			// not JSON: nothing to remember
		}
	}

	private void collect(Object value) throws JSONException {
		// A string value that itself holds a JSON object is read as well.
		if (value instanceof String && ((String) value).startsWith("{")) {
			remember((String) value);
		} else if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				Object field = json.get(key);
				// Only strings and numbers are remembered; nested fields are visited after their
				// parent, so an inner field overwrites an outer one of the same name.
				if (field instanceof String || field instanceof Number) {
					seen.put(key, String.valueOf(field));
				}
				collect(field);
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				collect(array.get(i));
			}
		}
	}
}
