package galnofen.android.core.api.handlers;

/**
 * A handler that only names its method and takes its answers, with the usual request, retry and
 * same-call rules; the game registers these for its own API methods.
 */
public abstract class BasicApiHandler extends BaseApiHandler {
}
