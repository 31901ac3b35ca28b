package galnofen.android;

import android.app.Activity;
import android.content.Context;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import galnofen.android.appversioncheck.impl.AppVersionApiHandler;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.InitApiHandler;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.module.Module;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.services.AppTracker;
import galnofen.android.core.services.DeviceId;
import galnofen.android.crashreport.CrashReporter;
import galnofen.android.extensions.AppStateModule;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK. The start activity boots it once from the settings: it keeps the device id and install
 * records, creates the modules and the preload plugins, then sends "init" and, through the init
 * gate, "checkAppVersion".
 */
public class Galnofen {
	private static final Logger logger = new Logger(Galnofen.class);
	/**
	 * The modules created and booted with the SDK, in this order.
	 */
	private static final Class<?>[] MODULES = { AppStateModule.class };
	/**
	 * Volatile so callers outside the lock see the booted instance, because the static getters
	 * read it without synchronizing.
	 */
	private static volatile Galnofen instance;
	/**
	 * Set only after start() returns, so isReady() stays false while modules and plugins boot,
	 * though getInstance() already returns the instance.
	 */
	private static volatile boolean ready;

	private final GalnofenContext galnofenContext;
	private final GalnofenServices galnofenServices;
	private final PluginManager pluginManager;
	private final AppTracker appTracker;
	/**
	 * LinkedHashMap keeps the MODULES order when the modules boot.
	 */
	private final Map<Class<?>, Module> modules = new LinkedHashMap<Class<?>, Module>();
	private volatile Object cargo = new JSONObject();

	private Galnofen(Context context, JSONObject settings) {
		appTracker = new AppTracker(context);
		galnofenContext = new GalnofenContext(context, settings, appTracker, new DeviceId(context));
		galnofenServices = new GalnofenServices(galnofenContext);
		pluginManager = new PluginManager(galnofenContext, galnofenServices, settings.optJSONObject("plugins"));
	}

	/**
	 * Boots the SDK from the settings (see galnofen_settings.json); once booted, later calls return
	 * the running instance. An activity that boots it is the current activity as the plugins start.
	 */
	public static synchronized Galnofen boot(Context context, JSONObject settings) {
		if (instance == null) {
			// Only the application context is kept, so the SDK never holds on to the activity
			// passed in.
			instance = new Galnofen(context.getApplicationContext(), settings);
			// The activity is recorded before start() so the plugins find it when they boot.
			if (context instanceof Activity) {
				instance.galnofenServices.getActivityLifecycleHandler().setCurrentActivity((Activity) context);
			}
			instance.start();
			ready = true;
		}
		return instance;
	}

	private void start() {
		new CrashReporter(galnofenContext.getContext()).start(galnofenServices.getCallbackCenter());
		Map<String, Collection<URI>> urls = new HashMap<String, Collection<URI>>();
		// Every API method is mapped under the "_" key to the single serverUrl setting.
		urls.put("_", Arrays.asList(URI.create(galnofenContext.getSettings().optString("serverUrl"))));
		Api.setUrlMap(urls);
		InitApiHandler init = new InitApiHandler(galnofenServices.getApiHandlerRegistry(),
				galnofenServices.getApiManager(), appTracker, galnofenContext);
		// The init handler is registered and made the gate before any API call; init itself is
		// sent only after the plugins boot.
		galnofenServices.getApiHandlerRegistry().registerApiHandler(init);
		galnofenServices.getApiManager().setInitApiHandler(init);
		new AppVersionApiHandler(galnofenServices, galnofenContext);
		// A module whose no-argument constructor fails is logged and skipped, and getModule then
		// throws for its type.
		for (Class<?> type : MODULES) {
			try {
				modules.put(type, (Module) type.getDeclaredConstructor().newInstance());
			} catch (Exception e) {
				logger.e("module " + type.getName() + " left out", e);
			}
		}
		// All modules are created before any boots, so a module's boot can look up the others
		// through getModule.
		for (Module module : modules.values()) {
			module.boot(this);
		}
		// Plugins boot after the modules and before init is sent.
		pluginManager.boot();
		init.execute("init", new JSONObject());
		try {
			// Queued behind init by the gate, since init is sent on the line above.
			executeApi("checkAppVersion", new JSONObject().put("appVersion", appTracker.getAppVersion()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Ends this instance, so that the next boot starts the SDK anew as a new process would.
	 */
	static synchronized void reset() {
		if (instance != null) {
			// The old instance's services are shut down before it is dropped.
			instance.galnofenServices.shutdown();
		}
		instance = null;
		ready = false;
	}

	/**
	 * Null before boot.
	 */
	public static Galnofen getInstance() {
		return instance;
	}

	public static boolean isReady() {
		return ready;
	}

	/**
	 * Sends an API call through the init gate; its answer goes to the method's registered handler.
	 */
	public static void executeApi(String apiMethod, JSONObject params) {
		try {
			// Throws NullPointerException before boot, like the other static calls that go through
			// instance.
			instance.galnofenServices.getApiManager().execute(apiMethod, params);
		} catch (ApiException e) {
			logger.w("%s not sent: %s", apiMethod, e.getMessage());
		}
	}

	public static void registerApiHandler(ApiHandler handler) {
		instance.galnofenServices.getApiHandlerRegistry().registerApiHandler(handler);
	}

	public static DeviceId getDeviceId() {
		return instance.galnofenContext.getDeviceId();
	}

	/**
	 * The cargo the app was opened with (for example from a notification); an empty object when
	 * none.
	 */
	public static Object getCargo() {
		return instance.cargo;
	}

	public static void setCargo(Object cargo) {
		// Null becomes an empty object, so getCargo never returns null.
		instance.cargo = cargo == null ? new JSONObject() : cargo;
	}

	/**
	 * Adds the callback to the named channels, or to the default channel when none is named.
	 */
	public static void addCallback(GalnofenCallback callback, String... channels) {
		instance.galnofenServices.getCallbackCenter().addCallback(callback, channels);
	}

	/**
	 * Adds the callback after removing from those channels the callbacks of the same interfaces.
	 */
	public static void setCallback(GalnofenCallback callback, String... channels) {
		instance.galnofenServices.getCallbackCenter().setCallback(callback, channels);
	}

	/**
	 * Removes the callback from the named channels, or from every channel when none is named.
	 */
	public static void removeCallback(GalnofenCallback callback, String... channels) {
		instance.galnofenServices.getCallbackCenter().removeCallback(callback, channels);
	}

	public GalnofenContext getGalnofenContext() {
		return galnofenContext;
	}

	public GalnofenServices getGalnofenServices() {
		return galnofenServices;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Module getModule(Class<? extends Module> type) throws ModuleNotFoundException {
		Module module = modules.get(type);
		if (module == null) {
			throw new ModuleNotFoundException("no module " + type.getName());
		}
		return module;
	}
}
