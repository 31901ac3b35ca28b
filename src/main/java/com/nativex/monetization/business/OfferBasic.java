package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * OfferBasic container class for information about the offer.
 * Data structure used as a request and response object.
 */
public class OfferBasic {

	@SerializedName("FullConversionActionMessage")
	private String fullConversionActionMessage = null;
	/**
	 * Not serialized under any annotated key. It defaults to 0 and is checked against the list
	 * bounds only in getSelectedCurrency.
	 */
	private int selectedCurrency = 0; // index into currencies
	@SerializedName("Currencies")
	private List<VirtualCurrency> currencies;
	@SerializedName("DisplayName")
	private String displayName;
	@SerializedName("Id")
	private Long id;
	@SerializedName("IsFeatured")
	private Boolean isFeatured;
	@SerializedName("PublisherPayoutAmount")
	private String payoutAmount;
	@SerializedName("PurchasePrice")
	private String purchasePrice;
	@SerializedName("ShortConversionActionMessage")
	private String shortConversionActionMessage;
	@SerializedName("SmallIconUrl")
	private String smallIconUrl;

	/**
	 * Property the display name of the offer.
	 */
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * The more in-depth description of the offer achievement and/or reward requirements.
	 * 
	 * @return the complete conversion action to be taken for the reward.
	 */
	public String getFullConversionActionMessage() {
		return fullConversionActionMessage;
	}

	/**
	 * Property the offer's id.
	 */
	public Long getId() {
		return id;
	}
	
	/**
	 * Property for the publisher payout amount of the offer.
	 */
	public String getPayoutAmount() {
		return payoutAmount;
	}
	
	/**
	 * Property for the list of the publisher's currencies. This is used to get a
	 * full list of all currencies available for a publisher.
	 */
	public List<VirtualCurrency> getPublisherCurrencies() {
		return currencies;
	}
	
	/**
	 * Property for the purchase price of the offer.
	 */
	public String getPurchasePrice() {
		return purchasePrice;
	}
	
	/**
	 * Property for the currently Selected currency. Returns null if the
	 * selected index is outside the list of currencies.
	 */
	public VirtualCurrency getSelectedCurrency() {
		// Gives null, not an IndexOutOfBoundsException, for a null list, an empty list, or an
		// index out of range. For example, with 2 currencies and an index of 2, the result is
		// null.
		return (currencies != null && currencies.size() > selectedCurrency && selectedCurrency >= 0)? 
				currencies.get(selectedCurrency) : null;
	}
	
	/**
	 * Property to get the current selected currency index of the offer.
	 * 
	 * @return The index of the Currency currently selected. 
	 */
	public int getSelectedCurrencyIndex() {
		return selectedCurrency;
	}
	
	/**
	 * The condensed description of the offer's achievement and/or reward requirements
	 */
	public String getShortConversionActionMessage() {
		return shortConversionActionMessage;
	}

	/**
	 * Property the link url for the image that represents the advertised
	 * app.
	 */
	public String getSmallIconUrl() {
		return smallIconUrl;
	}
	
	/**
	 * Tells if this offer has a full conversion action message
	 * 
	 * @return true if it has a non-empty full conversion action message; 
	 * 		   false if it does not.
	 */
	public boolean hasFullConvertionActionMessage() {
		// Text made only of whitespace, such as "  ", counts as having no message.
		return (fullConversionActionMessage != null && 
			   !fullConversionActionMessage.trim().equals(""));
	}
	
	/**
	 * Returns true if the offer is a featured offer.
	 *
	 * @return true if the offer is a featured offer
	 */
	public Boolean isFeatured() {
		// Returns a boxed Boolean that is null when the server omits the field; unboxing it in an
		// if statement would then throw.
		return isFeatured;
	}
	
	/**
	 * Sets the selected currency of the offer to be the default 
	 * currency available from the publisher's currencies. If there
	 * is no default, just sets to the first currency.
	 */
	public void selectDefaultCurrency() {
		if (currencies != null) {
			boolean wasDefaultSet = false;
			int counter = 0;
			// Stops at the first currency marked default, so if several are marked, the lowest
			// index wins.
			while (!wasDefaultSet && counter < currencies.size()) {
				if (currencies.get(counter).getIsDefault()) {
					setSelectedCurrencyIndex(counter);
					wasDefaultSet = true;
				}
				counter++;
			}
			// With an empty list this still sets index 0, and getSelectedCurrency then returns
			// null. A null list leaves the index unchanged.
			if (!wasDefaultSet) {
				// we will set it to be the default of 0
				setSelectedCurrencyIndex(0);
			}
		}
	}
	
	/**
	 * Property to set the display name of the offer.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Property to set whether the offer is a featured offer.
	 *
	 * @param isFeatured whether the offer is a featured offer.
	 */
	public void setFeatured(Boolean isFeatured) {
		this.isFeatured = isFeatured;
	}
	
	/**
	 * Property to set the more in-depth description of the offer achievement and/or reward requirements.
	 * 
	 * @param fullConversionActionMessage the complete conversion action to be taken for the reward.
	 */
	public void setFullConversionActionMessage(String fullConversionActionMessage) {
		this.fullConversionActionMessage = fullConversionActionMessage;
	}
	
	/**
	 * Property to set the offer's id.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Sets the potential payout amount for this offer.
	 * 
	 * @param payoutAmount the amount for this offer
	 */
	public void setPayoutAmount(String payoutAmount) {
		this.payoutAmount = payoutAmount;
	}

	/**
	 * Property to set the list of the publisher's currencies. This is used to get a
	 * full list of all currencies available for a publisher.
	 */
	public void setPublisherCurrencies(List<VirtualCurrency> pubCurrList) {
		this.currencies = pubCurrList;
	}
	
	/**
	 * Property to set the purchase price of the offer.
	 */
	public void setPurchasePrice(String purchasePrice) {
		this.purchasePrice = purchasePrice;
	}
	
	/**
	 * Property to set the currently Selected currency index.
	 * NOTE: THIS IS BY INDEX IN THE LIST.
	 */
	public void setSelectedCurrencyIndex(int currInd) {
		// Any int is accepted, including negative values. getSelectedCurrency returns null for
		// those instead of failing.
		selectedCurrency = currInd;
	}
	
	/**
	 * The condensed description of the offer's achievement and/or reward requirements.
	 * 
	 * @param shortConversionActionMessage The message describing conversion progress.
	 */
	public void setShortConversionActionMessage(String shortConversionActionMessage) {
		this.shortConversionActionMessage = shortConversionActionMessage;
	}

	/**
	 * Property to set the link url for the image that represents the advertised
	 * app.
	 */
	public void setSmallIconUrl(String smallIconURL) {
		this.smallIconUrl = smallIconURL;
	}
}
