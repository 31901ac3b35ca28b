package galnofen.android.virtualstore;

/**
 * This exception is thrown when product package is not found.
 *
 * 
 */
public class VirtualStoreProductPackageNotFoundException extends VirtualStoreException {

    /**
     * {@inheritDoc}
     */
    public VirtualStoreProductPackageNotFoundException(String packageId) {
        // Builds the message from the id, so id pkg1 gives "Package pkg1 not found".
        super("Package " + packageId +" not found");
    }

    /**
     * {@inheritDoc}
     */
    public VirtualStoreProductPackageNotFoundException(String packageId, Throwable cause) {
        // Here the package id itself becomes the message, without the surrounding text.
        super(packageId, cause);
    }

    /**
     * {@inheritDoc}
     */
    public VirtualStoreProductPackageNotFoundException(Throwable cause) {
        super(cause);
    }
}
