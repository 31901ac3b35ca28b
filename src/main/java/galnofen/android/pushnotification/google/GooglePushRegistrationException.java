package galnofen.android.pushnotification.google;

import galnofen.android.GalnofenException;

/**
 * Usually occurs when registering push message in Android.
 * 
 */
public class GooglePushRegistrationException extends GalnofenException {

    /**
     * Carries a message only, because no constructor with a cause is offered.
     */
    public GooglePushRegistrationException(String message) {
        super(message);
    }
}
