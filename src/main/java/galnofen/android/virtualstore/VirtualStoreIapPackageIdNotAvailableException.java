package galnofen.android.virtualstore;

/**
 * This exception is thrown when product package is not available in App Store.
 *
 * 
 */
public class VirtualStoreIapPackageIdNotAvailableException extends VirtualStoreException {

    /**
     * {@inheritDoc}
     */
    public VirtualStoreIapPackageIdNotAvailableException(String message) {
        // Thrown when the App Store does not offer the requested product package, with the message
        // passed on unchanged.
        super(message);
    }

    /**
     * {@inheritDoc}
     */
    public VirtualStoreIapPackageIdNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    public VirtualStoreIapPackageIdNotAvailableException(Throwable cause) {
        super(cause);
    }
}
