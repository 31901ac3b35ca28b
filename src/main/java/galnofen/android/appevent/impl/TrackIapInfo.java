package galnofen.android.appevent.impl;

/**
 * One purchase as the store made it: its transaction, the app store's sku, the price in the
 * currency and the quantity.
 */
public class TrackIapInfo {
	private final String transactionId;
	private final String appStoreSku;
	private final double price;
	private final int quantity;
	private final String currency;

	/**
	 * Values are kept as given, with no null, sign or range check; every field is final, so an
	 * instance never changes once built.
	 */
	public TrackIapInfo(String transactionId, String appStoreSku, double price, int quantity, String currency) {
		this.transactionId = transactionId;
		this.appStoreSku = appStoreSku;
		this.price = price;
		this.quantity = quantity;
		this.currency = currency;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getAppStoreSku() {
		return appStoreSku;
	}

	public double getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getCurrency() {
		return currency;
	}
}
