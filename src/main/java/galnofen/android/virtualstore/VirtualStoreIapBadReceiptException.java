package galnofen.android.virtualstore;

/**
 * This exception is thrown when receipt is not valid or might be corrupted.
 *
 * 
 */
public class VirtualStoreIapBadReceiptException extends VirtualStoreException {

    /**
     * {@inheritDoc}
     */
    public VirtualStoreIapBadReceiptException(String message) {
        // Signals a receipt that failed validation or may be corrupted, with the message passed on
        // unchanged.
        super(message);
    }

    /**
     * {@inheritDoc}
     */
    public VirtualStoreIapBadReceiptException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    public VirtualStoreIapBadReceiptException(Throwable cause) {
        super(cause);
    }
}
