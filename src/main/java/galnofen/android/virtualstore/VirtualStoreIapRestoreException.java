package galnofen.android.virtualstore;

/**
 * This exception is thrown on any unknown error in restoring previous transaction.
 * 
 */
public class VirtualStoreIapRestoreException extends VirtualStoreException {

    /**
     * {@inheritDoc}
     */
    public VirtualStoreIapRestoreException(String message) {
        // Covers unknown failures while restoring earlier transactions, since the more specific
        // store failures have their own types.
        super(message);
    }

    /**
     * {@inheritDoc}
     */
    public VirtualStoreIapRestoreException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    public VirtualStoreIapRestoreException(Throwable cause) {
        super(cause);
    }
}
