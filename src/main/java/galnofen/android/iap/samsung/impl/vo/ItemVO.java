/*
 * A plain holder for one item: the string constructor fills every field once from JSON, and the
 * getters and setters read and replace the fields afterwards without any checks.
 */
package galnofen.android.iap.samsung.impl.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the Samsung IAP service, parsed from its JSON, whose keys carry an "m" prefix.
 */
public class ItemVO {
    private String itemId;
    private String itemName;
    private String itemDesc;
    private double itemPrice;
    private String itemPriceString;
    private String currencyUnit;
    private String itemImageUrl;
    private String itemDownloadUrl;
    private String reserved1;
    private String reserved2;
    private String type;

    /**
     * Leaves every string field null and the price 0, unlike the JSON constructor, which sets
     * missing keys to "".
     */
    public ItemVO() {
    }

    /**
     * Keys the JSON lacks (or null JSON) leave their fields empty; JSON that does not parse leaves them
     * all empty.
     */
    public ItemVO(String json) {
        try {
            // A null json becomes an empty object, so every field reads as "" and nothing throws.
            // Text that is not a JSON object throws here before any field is set, leaving the
            // strings null and the price 0.
            JSONObject item = json == null ? new JSONObject() : new JSONObject(json);
            // optString gives "" for a missing key and the text form of any other value, so a
            // number 7 under "mItemId" becomes "7".
            itemId = item.optString("mItemId");
            itemName = item.optString("mItemName");
            itemDesc = item.optString("mItemDesc");
            // optDouble also parses numeric strings, so "1.99" gives 1.99. A missing or
            // non-numeric value gives 0, which looks the same as a price of 0.
            itemPrice = item.optDouble("mItemPrice", 0);
            itemPriceString = item.optString("mItemPriceString");
            currencyUnit = item.optString("mCurrencyUnit");
            itemImageUrl = item.optString("mItemImageUrl");
            itemDownloadUrl = item.optString("mItemDownloadUrl");
            reserved1 = item.optString("mReserved1");
            reserved2 = item.optString("mReserved2");
            type = item.optString("mType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unset string fields print as "null". For example, id "a", name "b", price 1.99, unit "USD"
     * and type "c" give "itemId: a, itemName: b, itemPrice: 1.99 USD, type: c".
     */
    public String dump() {
        return "itemId: " + itemId + ", itemName: " + itemName + ", itemPrice: " + itemPrice + " " + currencyUnit + ", type: " + type;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getItemPriceString() {
        return itemPriceString;
    }

    public void setItemPriceString(String itemPriceString) {
        this.itemPriceString = itemPriceString;
    }

    public String getCurrencyUnit() {
        return currencyUnit;
    }

    public void setCurrencyUnit(String currencyUnit) {
        this.currencyUnit = currencyUnit;
    }

    public String getItemImageUrl() {
        return itemImageUrl;
    }

    public void setItemImageUrl(String itemImageUrl) {
        this.itemImageUrl = itemImageUrl;
    }

    public String getItemDownloadUrl() {
        return itemDownloadUrl;
    }

    public void setItemDownloadUrl(String itemDownloadUrl) {
        this.itemDownloadUrl = itemDownloadUrl;
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
