package galnofen.android.virtualstore;

/**
 * This exception is thrown when SKU is not available in App Store.
 *
 * 
 */
public class VirtualStoreIapAppStoreSkuNotAvailableException extends VirtualStoreException {

    /**
     * {@inheritDoc}
     */
    public VirtualStoreIapAppStoreSkuNotAvailableException(String message) {
        // Thrown when the App Store does not offer the requested SKU, with the message passed on
        // unchanged.
        super(message);
    }

    /**
     * Keeps the cause so that the underlying store error stays in the stack trace.
     */
    public VirtualStoreIapAppStoreSkuNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    public VirtualStoreIapAppStoreSkuNotAvailableException(Throwable cause) {
        super(cause);
    }
}
