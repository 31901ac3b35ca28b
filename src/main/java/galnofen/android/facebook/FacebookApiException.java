/*
 * Carries the details of a failed Facebook API request: the request's status code plus the error
 * code, type and message, with the message also handed to the superclass as the exception message.
 */
package galnofen.android.facebook;

import galnofen.android.GalnofenException;

/**
 * Error returned by a Facebook API request, with the request's status code.
 */
public class FacebookApiException extends GalnofenException {
    private int requestStatusCode;

    private int errorCode;
    private String errorType;
    private String errorMessage;

    public FacebookApiException(int requestStatusCode, int errorCode, String errorType,
            String errorMessage) {
        super(errorMessage);
        this.requestStatusCode = requestStatusCode;
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorType() {
        return errorType;
    }

    public int getRequestStatusCode() {
        return requestStatusCode;
    }

    @Override
    public String toString() {
        // Renders all four fields on one line, quoting type and message; a null type or message
        // prints as null inside the quotes.
        return "FacebookApiException{" + "requestStatusCode=" + requestStatusCode +
                ", errorCode=" + errorCode + ", errorType='" + errorType + '\''
                + ", errorMessage='" + errorMessage + '\'' + '}';
    }
}
