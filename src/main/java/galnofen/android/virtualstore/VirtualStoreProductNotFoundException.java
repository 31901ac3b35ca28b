/*
 * Exception for a missing product. The one-argument constructor builds "Product <id> not found" as
 * its message.
 */
package galnofen.android.virtualstore;

/**
 * This exception is thrown when product is not found.
 *
 * 
 */
public class VirtualStoreProductNotFoundException extends VirtualStoreException {

    /**
     * {@inheritDoc}
     */
    public VirtualStoreProductNotFoundException(String productId) {
        super("Product " + productId +" not found");
    }

    /**
     * This constructor uses the bare product ID as the message.
     */
    public VirtualStoreProductNotFoundException(String productId , Throwable cause) {
        super(productId, cause);
    }

    /**
     * {@inheritDoc}
     */
    public VirtualStoreProductNotFoundException(Throwable cause) {
        super(cause);
    }
}
