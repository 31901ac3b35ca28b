/*
 * Builds a purchased-item record from a JSON string. It stores the shared item fields through the
 * superclass setters and keeps the payment id and a formatted purchase date here. The constructor
 * does all of the parsing, and dump then lists every field one per line.
 */
package galnofen.android.iap.samsung.impl.vo;

import android.text.format.DateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class InBoxVO extends ItemVO {

    private String mPaymentId;
    private String mPurchaseDate; // yyyy.MM.dd hh:mm:ss

    public InBoxVO(String items) {
        
        // A missing key or malformed JSON throws JSONException, which is printed and swallowed.
        // Fields read before the failing key stay set and later ones stay unset. A
        // NumberFormatException from either numeric parse is not caught and escapes the
        // constructor.
        try {
            JSONObject json = new JSONObject(items);
            
            setItemId(json.getString("mItemId"));
            setItemName(json.getString("mItemName"));
            setItemDesc(json.getString("mItemDesc"));
            setItemPrice(Double.parseDouble(json.getString("mItemPrice")));
            setCurrencyUnit(json.getString("mCurrencyUnit"));
            setItemImageUrl(json.getString("mItemImageUrl"));
            setItemDownloadUrl(json.getString("mItemDownloadUrl"));
            // The raw value is a millisecond timestamp stored as a JSON string. It is rendered in
            // the device's default time zone, so the stored text depends on where parsing happens.
            mPurchaseDate = DateFormat.format("yyyy.MM.dd hh:mm:ss", Long.parseLong(json.getString("mPurchaseDate"))).toString();
            mPaymentId = json.getString("mPaymentId");
            setReserved1(json.getString("mReserved1"));
            setReserved2(json.getString("mReserved2"));
            setType(json.getString("mType"));
            setItemPriceString(json.getString("mItemPriceString"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("itemId           : ").append(getItemId()).append("\n");
        sb.append("itemName         : ").append(getItemName()).append("\n");
        sb.append("itemDesc         : ").append(getItemDesc()).append("\n");
        sb.append("itemPrice        : ").append(getItemPrice()).append("\n");
        sb.append("currencyUnit     : ").append(getCurrencyUnit()).append("\n");
        sb.append("itemImageUrl     : ").append(getItemImageUrl()).append("\n");
        sb.append("itemDownloadUrl  : ").append(getItemDownloadUrl()).append("\n");
        sb.append("purchaseDate     : ").append(getPurchaseDate()).append("\n");
        sb.append("paymentID        : ").append(getPaymentId()).append("\n");
        sb.append("reserved1        : ").append(getReserved1()).append("\n");
        sb.append("reserved2        : ").append(getReserved2()).append("\n");
        sb.append("type             : ").append(getType()).append("\n");
        // The last line has no trailing newline, so the dump can be logged or appended without a
        // blank line.
        sb.append("itemPriceString  : ").append(getItemPriceString());
        return sb.toString();
    }

    public String getPaymentId() {
        return mPaymentId;
    }


    public String getPurchaseDate() {
        return mPurchaseDate;
    }


    public void setPaymentId(String mPaymentId) {
        this.mPaymentId = mPaymentId;
    }


    public void setPurchaseDate(String mPurchaseDate) {
        this.mPurchaseDate = mPurchaseDate;
    }
}
