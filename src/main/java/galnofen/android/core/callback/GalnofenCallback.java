package galnofen.android.core.callback;

/**
 * Marks the interfaces whose implementations are registered on the CallbackCenter's channels.
 */
public interface GalnofenCallback {
}
