package galnofen.android.iap.samsung.impl.vo;

/**
 * The outcome of a Samsung IAP service call: 0 is success; -1001 means the IAP service must be
 * upgraded first, from the URL in the extra string.
 */
public class ErrorVO {
    /**
     * A new ErrorVO has code 0, which reads as success until set; the strings stay null until set.
     */
    private int errorCode;
    private String errorString;
    private String extraString;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    public String getExtraString() {
        return extraString;
    }

    public void setExtraString(String extraString) {
        this.extraString = extraString;
    }
}
