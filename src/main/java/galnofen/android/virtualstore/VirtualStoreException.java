package galnofen.android.virtualstore;

import galnofen.android.GalnofenException;

/**
 * Base exception class for any exceptions thrown from Virtual Store.
 * 
 */
public class VirtualStoreException extends GalnofenException {

    /**
     * {@inheritDoc}
     */
    public VirtualStoreException(String message) {
        // This is the base of every Virtual Store exception, so callers can catch one type for all
        // store failures.
        super(message);
    }

    /**
     * {@inheritDoc}
     */
    public VirtualStoreException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * {@inheritDoc}
     */
    public VirtualStoreException(Throwable cause) {
        super(cause);
    }
}
