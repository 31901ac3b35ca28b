package galnofen.android.core.plugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import galnofen.android.GalnofenException;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.Plugin;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Creates the plugins named in the settings' "plugins" object. The name "w3i" means the class
 * galnofen.android.plugins.W3iPlugin; its envars are the settings' entry merged over the plugin's
 * getDefaultEnvars(). Preload plugins are created at boot, the others on first getPlugin. Each is
 * registered on the system channel after its init. A plugin whose class is missing or whose
 * creation or init fails is logged and left out.
 */
public class PluginManager {
	/**
	 * A name becomes a class by capitalising its first letter and adding "Plugin": "w3i" becomes
	 * galnofen.android.plugins.W3iPlugin.
	 */
	private static final String PLUGIN_PACKAGE = "galnofen.android.plugins.";
	private static final Logger logger = new Logger(PluginManager.class);
	private final GalnofenContext galnofenContext;
	private final GalnofenServices galnofenServices;
	private final JSONObject settings;
	/**
	 * Insertion order is creation order, which getPlugins returns.
	 */
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

	public PluginManager(GalnofenContext galnofenContext, GalnofenServices galnofenServices, JSONObject settings) {
		this.galnofenContext = galnofenContext;
		this.galnofenServices = galnofenServices;
		// Null settings mean no plugins.
		this.settings = settings == null ? new JSONObject() : settings;
	}

	/**
	 * Creates and initialises the preload plugins, in the settings' order.
	 */
	public void boot() {
		// A name with no class or no Plugin annotation is skipped here.
		for (Iterator<String> names = settings.keys(); names.hasNext();) {
			String name = names.next();
			Class<?> type = findClass(name);
			galnofen.android.core.plugin.anotations.Plugin annotation = type == null ? null
					: type.getAnnotation(galnofen.android.core.plugin.anotations.Plugin.class);
			if (annotation != null && annotation.preload()) {
				try {
					getPlugin(name);
				} catch (GalnofenException e) {
					// logged where it failed
				}
			}
		}
	}

	/**
	 * Returns the plugin of that name, creating it on first use.
	 *
	 * @throws GalnofenException when the settings name no such plugin or it could not be created
	 */
	public synchronized Plugin getPlugin(String name) throws GalnofenException {
		// Synchronized, so two threads asking at once get one plugin.
		Plugin plugin = plugins.get(name);
		if (plugin != null) {
			return plugin;
		}
		// Only names in the settings are created, even where a matching class exists.
		if (!settings.has(name)) {
			throw new GalnofenException("no plugin " + name);
		}
		try {
			Class<?> type = findClass(name);
			if (type == null || !BasePlugin.class.isAssignableFrom(type)) {
				throw new GalnofenException("no plugin class for " + name);
			}
			// The class needs a no-argument constructor.
			BasePlugin created = (BasePlugin) type.getDeclaredConstructor().newInstance();
			created.attach(galnofenContext, galnofenServices,
					JsonHelper.mergeJSONObject(created.getDefaultEnvars(), settings.optJSONObject(name)));
			created.init();
			if (created instanceof EnvarsLifecycleCallback) {
				((EnvarsLifecycleCallback) created).onEnvarsLoaded();
			}
			// Stored only after init and onEnvarsLoaded succeed, so a failed plugin is created
			// again on the next getPlugin.
			plugins.put(name, created);
			// Registered last, so callbacks never reach a plugin that is not fully initialised.
			galnofenServices.getCallbackCenter().addCallbackToSystemChannel(created);
			logger.d("plugin %s ready", name);
			return created;
		} catch (Exception e) {
			logger.e("plugin " + name + " left out", e);
			// Other failures are wrapped so callers catch one type.
			throw e instanceof GalnofenException ? (GalnofenException) e : new GalnofenException(e);
		}
	}

	/**
	 * The plugins created so far that implement the type, in the order they were created.
	 */
	public synchronized <T> List<T> getPlugins(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Plugin plugin : plugins.values()) {
			if (type.isInstance(plugin)) {
				found.add(type.cast(plugin));
			}
		}
		return found;
	}

	private static Class<?> findClass(String name) {
		try {
			// An empty name throws StringIndexOutOfBoundsException here, not
			// ClassNotFoundException.
			return Class.forName(PLUGIN_PACKAGE + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Plugin");
		} catch (ClassNotFoundException e) {
			logger.e("no plugin class for " + name);
			return null;
		}
	}
}
