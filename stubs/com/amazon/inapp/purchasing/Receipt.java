/*
 * Stand-in for Amazon's in-app purchasing client (no registry serves it): the proof of one
 * purchase of an item.
 */
package com.amazon.inapp.purchasing;

public class Receipt {
	private final String sku;
	private final Item.ItemType itemType;
	private final String purchaseToken;
	private final SubscriptionPeriod subscriptionPeriod;

	public Receipt(String sku, Item.ItemType itemType, String purchaseToken, SubscriptionPeriod subscriptionPeriod) {
		this.sku = sku;
		this.itemType = itemType;
		this.purchaseToken = purchaseToken;
		this.subscriptionPeriod = subscriptionPeriod;
	}

	public String getSku() {
		return sku;
	}

	public Item.ItemType getItemType() {
		return itemType;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	/** Null unless the item is a subscription. */
	public SubscriptionPeriod getSubscriptionPeriod() {
		return subscriptionPeriod;
	}
}
