/*
 * Stand-in for Amazon's in-app purchasing client (no registry serves it): an item of the store
 * with its SKU, type, price text and title.
 */
package com.amazon.inapp.purchasing;

public class Item {
	public enum ItemType {
		CONSUMABLE, ENTITLED
	}

	private final String sku;
	private final ItemType itemType;
	private final String price;
	private final String title;

	public Item(String sku, ItemType itemType, String price, String title) {
		this.sku = sku;
		this.itemType = itemType;
		this.price = price;
		this.title = title;
	}

	public String getSku() {
		return sku;
	}

	public ItemType getItemType() {
		return itemType;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}
}
