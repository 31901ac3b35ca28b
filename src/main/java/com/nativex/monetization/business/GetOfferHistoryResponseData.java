package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;
import com.nativex.monetization.enums.ConversionStatus;

/**
 * One row of offer history. Status is kept as a raw code and only turned into an enum when
 * getStatus is called.
 */
public class GetOfferHistoryResponseData {

	@SerializedName("ActionUrl")
	private String actionUrl;

	/**
	 * Kept as the raw server string; it is never parsed into a date here, so its format is
	 * whatever the server sends.
	 */
	@SerializedName("ClickDateUtc")
	private String clickDate;

	@SerializedName("DisplayName")
	private String displayName;

	/**
	 * The JSON key is spelled "ShortDesciption". The annotation has to match the server's key
	 * letter for letter, or the field stays null.
	 */
	@SerializedName("ShortDesciption")
	private String shortDescription;
	
	@SerializedName("FullConversionActionMessage")
	private String fullConversionActionMessage;

	@SerializedName("ShortConversionActionMessage")
	private String shortConversionActionMessage;
	
	/**
	 * Unlike OfferBasic, the id here is a String.
	 */
	@SerializedName("Id")
	private String id;

	@SerializedName("DevicePayoutCurrency")
	private VirtualCurrency mDevicePayoutCurrency;

	@SerializedName("SmallIconUrl")
	private String smallIconURL;

	@SerializedName("Status")
	private Integer status;

	@SerializedName("RedirectUrl")
	private String redirectUrl;

	@SerializedName("VideoUrl")
	private String videoUrl;

	/**
	 * Kept as a String, so callers must parse it themselves before doing any arithmetic with it.
	 */
	@SerializedName("PurchasePrice")
	private String purchasePrice;
	
	@SerializedName("DisplayStatus")
	private String displayStatus;
	
	/**
	 * The JSON key "ExternalId" is mapped to packageName. The Java name and the wire name differ
	 * on purpose.
	 */
	@SerializedName("ExternalId")
	private String packageName;

	/**
	 * Returns the action URL of the user's history from the server
	 * 
	 * @return the String representation of the action URL
	 */
	public String getActionUrl() {
		return actionUrl;
	}
	
	/**
	 * Returns the date a user clicked an offer from the user's history from the server
	 * 
	 * @return the String representation of the click date
	 */
	public String getClickDate() {
		return clickDate;
	}
	
	/**
	 * Returns the currency in which the specific offer's goodwill should be paid (i.e. the most desirable currency)
	 * 
	 * @return the most desirable currency for the specific offer
	 */
	public VirtualCurrency getDevicePayoutCurrency() {
		return mDevicePayoutCurrency;
	}

	/**
	 * Returns the display name of the user's offer history from the server
	 * 
	 * @return the String representation of the display name
	 */
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * Returns the display status of the user's offer history from the server
	 * 
	 * @return the String representation of the display status
	 */
	public String getDisplayStatus() {
		return displayStatus;
	}
	
	/**
	 * Returns the description details that appears when the user clicks on an offer
	 * 
	 * @return the String representation of the full offer description
	 */
	public String getFullConversionActionMessage() {
		return fullConversionActionMessage;
	}
	
	/**
	 * Returns the String number that is the unique identifier for a specific offer listing
	 * 
	 * @return the unique identifier for the listing
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Returns the packageName of the user's offer history from the server
	 * 
	 * @return the String representation of the packageName
	 */
	public String getPackageName() {
		return packageName;
	}
	
	/**
	 * Returns the developer purchase price of the user's offer history from the server
	 * 
	 * @return the String representation of the purchase price
	 */
	public String getPurchasePrice() {
		return purchasePrice;
	}
	
	/**
	 * Returns the redirect URL of the user's offer history from the server
	 * 
	 * @return the String representation of the redirect URL
	 */
	public String getRedirectUrl() {
		return redirectUrl;
	}
	
	/**
	 * Returns the condensed version of the offer's description
	 * 
	 * @return the String representation of the short offer description
	 */
	public String getShortConversionActionMessage() {
		return shortConversionActionMessage;
	}
	
	/**
	 * Returns a quick description of the offer's goodwill criteria
	 * 
	 * @return the String representation of the short description
	 */
	public String getShortDescription() {
		return shortDescription;
	}
	
	/**
	 * Returns the status of the user's offer history from the server
	 * 
	 * @return the ConversionStatus matching the stored status code
	 */
	public ConversionStatus getStatus() {
	    // The conversion happens on every call. What a null or unknown code maps to depends on
	    // ConversionStatus.getStatus.
	    return ConversionStatus.getStatus(status);
	}
	
	/**
	 * Returns the video URL of the user's offer history from the server
	 * 
	 * @return the String representation of the video URL
	 */
	public String getVideoUrl() {
		return videoUrl;
	}
	
	/**
	 * Returns the small icon URL of the user's offer history from the server
	 * 
	 * @return the String representation of the small icon URL
	 */
	public String getsmallIconURL() {
		return smallIconURL;
	}
	
	/**
	 * Checks if the GetOfferHistoryResponseData object has a valid redirect URL.
	 * This method returns true if either the redirectUrl field is not null or 
	 * both the actionUrl and videoUrl fields are not null. If the GetOfferHistoryResponseData
	 * object has a valid redirect URL, this method returns true; otherwise, it returns false.
	 * 
	 * @return true if the GetOfferHistoryResponseData object has a valid redirect URL, false otherwise.
	 */
	public boolean hasRedirectUrl() {
		// && binds tighter than ||, so this reads as redirectUrl != null || (actionUrl != null &&
		// videoUrl != null). With only actionUrl set and the others null, it returns false.
		return (redirectUrl != null || actionUrl != null && videoUrl != null);
	}

	/**
	 * Sets the action URL of the user's history from the server
	 * 
	 * @param actionUrl the String representation of the action URL
	 */
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	/**
	 * Sets the date a user clicked an offer from the user's history from the server
	 * 
	 * @param clickDate the String representation of the click date
	 */
	public void setClickDate(String clickDate) {
		this.clickDate = clickDate;
	}

	/**
	 * Sets the currency in which the specific offer's goodwill should be paid (i.e. the most desirable currency)
	 * 
	 * @param mDevicePayoutCurrency the most desirable currency for the specific offer
	 */
	public void setDevicePayoutCurrency(VirtualCurrency mDevicePayoutCurrency) {
		this.mDevicePayoutCurrency = mDevicePayoutCurrency;
	}
	
	/**
	 * Sets the display name of the user's offer history from the server
	 * 
	 * @param displayName the String representation of the display name
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * Sets the display status of the user's offer history from the server
	 * 
	 * @param displayStatus the String representation of the display status
	 */
	public void setDisplayStatus(String displayStatus) {
		this.displayStatus = displayStatus;
	}
	
	/**
	 * Sets the description details that appear when the user clicks on an offer
	 * 
	 * @param fullConversionActionMessage the String representation of the full offer description
	 */
	public void setFullConversionActionMessage(String fullConversionActionMessage) {
		this.fullConversionActionMessage = fullConversionActionMessage;
	}

	/**
	 * Sets the String number that is the unique identifier for a specific offer listing
	 * 
	 * @param id the unique identifier for the listing
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Sets the packageName of the user's offer history from the server
	 * 
	 * @param packageName the String representation of the packageName
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Sets the developer purchase price of the user's offer history from the server
	 * 
	 * @param purchasePrice the String representation of the purchase price
	 */
	public void setPurchasePrice(String purchasePrice) {
		this.purchasePrice = purchasePrice;
	}
	
	/**
	 * Sets the redirect URL of the user's offer history from the server
	 * 
	 * @param redirectUrl the String representation of the redirect URL
	 */
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	/**
	 * Sets the condensed version of the offer's description
	 * 
	 * @param shortConversionActionMessage the String representation of the short offer description
	 */
	public void setShortConversionActionMessage(String shortConversionActionMessage) {
		this.shortConversionActionMessage = shortConversionActionMessage;
	}
	
	/**
	 * Sets a quick description of the offer's goodwill criteria
	 * 
	 * @param shortDescription the String representation of the short description
	 */
	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	/**
	 * Sets the status of the user's offer history from the server
	 * 
	 * @param statusEnum the ConversionStatus whose status code is stored
	 */
	public void setStatus(ConversionStatus statusEnum) {
		this.status = statusEnum.getStatusCode();
	}
	
	/**
	 * Sets the status of the user's offer history from the server
	 * 
	 * @param status the integer representation of the status
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	/**
	 * Sets the video URL of the user's offer history from the server
	 * 
	 * @param videoUrl the String representation of the video URL
	 */
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * Sets the small icon URL of the user's offer history from the server
	 * 
	 * @param smallIconURL the String representation of the small icon URL
	 */
	public void setsmallIconURL(String smallIconURL) {
		this.smallIconURL = smallIconURL;
	}
}
