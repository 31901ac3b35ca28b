/*
 * Holds one offer parsed from JSON by Gson. Each annotated field is filled from the JSON key named
 * in its annotation, and the accessors store and return values without any checks, so every field
 * may be null.
 */
package com.nativex.monetization.business;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

public class CTAOffer {
	
	@SerializedName("DisplayName")
	private String displayName;
	@SerializedName("LargeIconUrl")
	private String largeIconUrl;
	/**
	 * Boxed Long, so an offer whose JSON has no "Id" key keeps null here rather than zero.
	 */
	@SerializedName("Id")
	private Long offerId;
	/**
	 * Has no SerializedName annotation, so Gson matches it by the field name itself rather than a
	 * capitalized key like the other fields.
	 */
	private Long parentOfferId;
	@SerializedName("PurchasePrice")
	private Double purchasePrice;
	@SerializedName("ShortConversionActionMessage")
	private String shortMessage;
	/**
	 * Marked transient, so Gson never reads or writes it; after parsing it stays null until
	 * setSmallIconDrawable is called.
	 */
	private transient Drawable smallIconDrawable;
	@SerializedName("SmallIconUrl")
	private String smallIconUrl;
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getLargeIconUrl() {
		return largeIconUrl;
	}
	
	public Long getOfferId() {
		return offerId;
	}
	
	public Long getParentOfferId() {
		return parentOfferId;
	}
	
	public Double getPurchasePrice() {
		return purchasePrice;
	}
	
	public String getShortMessage() {
		return shortMessage;
	}
	
	public Drawable getSmallIconDrawable() {
		return smallIconDrawable;
	}
	
	public String getSmallIconUrl() {
		return smallIconUrl;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setLargeIconUrl(String largeIconUrl) {
		this.largeIconUrl = largeIconUrl;
	}
	
	public void setOfferId(Long offerId) {
		this.offerId = offerId;
	}
	
	public void setParentOfferId(Long parentOfferId) {
		this.parentOfferId = parentOfferId;
	}
	
	public void setPurchasePrice(Double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}
	
	public void setShortMessage(String shortMessage) {
		this.shortMessage = shortMessage;
	}
	
	public void setSmallIconDrawable(Drawable smallIconDrawable) {
		this.smallIconDrawable = smallIconDrawable;
	}
	
	public void setSmallIconUrl(String smallIconUrl) {
		this.smallIconUrl = smallIconUrl;
	}
}
