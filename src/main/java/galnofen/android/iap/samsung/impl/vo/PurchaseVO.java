package galnofen.android.iap.samsung.impl.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payment's result from the Samsung IAP service: the item bought with the payment's ids, date
 * and the URL to verify it at.
 */
public class PurchaseVO extends ItemVO {
    private String paymentId;
    private String purchaseId;
    private String purchaseDate;
    private String verifyUrl;

    /**
     * Keys the JSON lacks (or null JSON) leave their fields empty; JSON that does not parse leaves them
     * all empty.
     */
    public PurchaseVO(String json) {
        // ItemVO reads the item fields from the same text; the text is parsed again here for the
        // purchase's own keys.
        super(json);
        try {
            JSONObject purchase = json == null ? new JSONObject() : new JSONObject(json);
            paymentId = purchase.optString("mPaymentId");
            purchaseId = purchase.optString("mPurchaseId");
            purchaseDate = purchase.optString("mPurchaseDate");
            verifyUrl = purchase.optString("mVerifyUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getVerifyUrl() {
        return verifyUrl;
    }
}
