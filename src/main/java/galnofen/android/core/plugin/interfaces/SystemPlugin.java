package galnofen.android.core.plugin.interfaces;

/**
 * Marks a plugin that is part of the SDK itself rather than a bridge to another service.
 */
public interface SystemPlugin {
}
