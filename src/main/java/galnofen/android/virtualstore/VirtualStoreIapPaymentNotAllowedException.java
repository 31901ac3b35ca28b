package galnofen.android.virtualstore;

/**
 * This exception is thrown when payment is not allowed.
 *
 * 
 */
public class VirtualStoreIapPaymentNotAllowedException extends VirtualStoreException {

    /**
     * {@inheritDoc}
     */
    public VirtualStoreIapPaymentNotAllowedException(String message) {
        // Signals that the store refused the payment, with the message passed on unchanged to the
        // base class.
        super(message);
    }

    /**
     * {@inheritDoc}
     */
    public VirtualStoreIapPaymentNotAllowedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    public VirtualStoreIapPaymentNotAllowedException(Throwable cause) {
        super(cause);
    }
}
