package galnofen.android.extensions;

import java.util.Iterator;
import java.util.concurrent.TimeoutException;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.appstate.AppStateException;
import galnofen.android.appstate.AppStateTimeoutException;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.module.Module;
import galnofen.android.plugins.AppstatePlugin;
import galnofen.android.util.Logger;

/**
 * Module exposing keyed app state grouped by namespace, where each call looks up the plugin
 * registered under "appstate" again rather than holding on to it.
 */
public class AppStateModule implements Module {
    private static final String KEY_APPSTATE = "appstate"; //$NON-NLS-1$
    private static final Logger log = new Logger(AppStateModule.class);
    private Galnofen galnofen;
    
    /**
     * A registered module that is not an AppStateModule leads to a ClassCastException, which is
     * surfaced as ModuleNotFoundException so callers only deal with one failure type.
     */
    public static AppStateModule getModule() throws ModuleNotFoundException {
        try {
            return (AppStateModule) Galnofen.getInstance().getModule(AppStateModule.class);
        } catch (ClassCastException e) {
            throw new ModuleNotFoundException(e);
        }
    }
    
    /**
     * Backup namespace state.
     *
     * @param namespace
     */
    public void backup(String namespace) throws GalnofenException {
        try {
            // The plugin is looked up again on every call, so this only works after boot has set
            // galnofen.
            AppstatePlugin plugin = (AppstatePlugin) galnofen.getPluginManager().getPlugin(
                    KEY_APPSTATE);
            plugin.backupChanges(namespace);
        } catch (GalnofenException e) {
            throw new AppStateException(e);
        }
    }
    
    @Override
    public void boot(Galnofen galnofen) {
        // Every other method dereferences this field, so calling them before boot will fail.
        this.galnofen = galnofen;
    }

    /**
     * Checks if a name is contained with a namespace
     *
     * @param namespace
     * @param name
     */
    public boolean containsName(String namespace, String name) throws GalnofenException {
        try {
            AppstatePlugin plugin = (AppstatePlugin) galnofen.getPluginManager().getPlugin(
                    KEY_APPSTATE);
            return plugin.containsName(namespace, name);
        } catch (TimeoutException e) {
            throw new AppStateTimeoutException(e);
        }
    }

    /**
     * Get name's value from namespace
     *
     * @param namespace
     * @param name
     */
    public String get(String namespace, String name) throws GalnofenException {
        try {
            AppstatePlugin plugin = (AppstatePlugin) galnofen.getPluginManager().getPlugin(
                    KEY_APPSTATE);
            return plugin.getState(namespace, name);
        } catch (TimeoutException e) {
            throw new AppStateTimeoutException(e);
        }
    }

    /**
     * Returns the names within a namespace
     *
     * @param namespace
     */
    public Iterator<String> getNames(String namespace) throws GalnofenException {
        // This method has no timeout translation, unlike get and containsName, so lookup errors
        // pass straight through.
        AppstatePlugin plugin = (AppstatePlugin) galnofen.getPluginManager().getPlugin(
                KEY_APPSTATE);
        return plugin.getNames(namespace);
    }
    
    /**
     * Restore state of namespace.
     *
     * @param namespace
     */
    public void restore(String namespace) throws GalnofenException {
        try {
            AppstatePlugin plugin = (AppstatePlugin) galnofen.getPluginManager().getPlugin(
                    KEY_APPSTATE);
            plugin.restore(namespace);
        } catch (GalnofenException e) {
            throw new AppStateException(e);
        }
    }

    /**
     * Save all unsaved changes to a namespace
     * 
     * @param namespace
     */
    public void save(String namespace) throws GalnofenException {
        // Lookup and save failures are not wrapped and reach the caller as they are.
        AppstatePlugin plugin = (AppstatePlugin) galnofen.getPluginManager().getPlugin(
                KEY_APPSTATE);
        plugin.saveChanges(namespace);
    }
    
    /**
     * Set name's value in namespace
     * 
     * @param namespace
     * @param name
     * @param value
     */
    public void set(String namespace, String name, String value) throws GalnofenException {
        try {
            AppstatePlugin plugin = (AppstatePlugin) galnofen.getPluginManager().getPlugin(
                    KEY_APPSTATE);
            plugin.setState(namespace, name, value);
        } catch (TimeoutException e) {
            throw new AppStateTimeoutException(e);
        }
    }
    
    /**
     * Remove name from namespace
     *
     * @param namespace
     * @param name
     */
    public void unset(String namespace, String name) throws GalnofenException {
        try {
            AppstatePlugin plugin = (AppstatePlugin) galnofen.getPluginManager().getPlugin(
                    KEY_APPSTATE);
            plugin.removeState(namespace, name);
        } catch (TimeoutException e) {
            throw new AppStateTimeoutException(e);
        }
    }
}
