package galnofen.android.virtualstore;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Told of each product delivered to the game (a completed purchase, or a reward of another
 * service).
 */
public interface ProductMessageCallback extends GalnofenCallback {
    /**
     * Receives the message naming the delivered product and its quantity.
     */
    void onProductMessageReceive(ProductMessage productMessage);
}
