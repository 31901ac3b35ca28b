package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

/**
 * SaveOfferClickRequestData is used to serialize the information for the OfferClick message
 * at the times that we want to save a notification that a user has clicked on an offer
 * The String fields are the parameter names in the WebService call generated from the Object's info.
 */
public class SaveOfferClickRequestData {

	/**
	 * The JSON key is "PublisherCurrencyId"; the Java name currencyId is shorter, and renaming it
	 * does not change the wire format.
	 */
	@SerializedName("PublisherCurrencyId")
	private String currencyId;
	
	@SerializedName("OfferId")
	private Long offerId;
	
	/**
	 * The Session is sent nested with the request. Gson leaves it out when it is null.
	 */
	@SerializedName("Session")
	private Session session;

	/**
	 * Retrieves the currency ID of the offer click request data.
	 * 
	 * @return the currency ID of the offer click request data.
	 */
	public String getCurrencyId() {
		return currencyId;
	}

	/**
	 * Retrieves the offer ID of the offer click request data.
	 * 
	 * @return the offer ID of the offer click request data.
	 */
	public Long getOfferId() {
		return offerId;
	}
	
	/**
	 * Retrieves the session object associated with the offer click request data.
	 * 
	 * @return the session object associated with the offer click request data.
	 */
	public Session getSession() {
		return session;
	}

	/**
	 * Sets the currency ID of the offer click request data.
	 * 
	 * @param currencyId the currency ID to set.
	 */
	public void setCurrencyId(String currencyId) {
		this.currencyId = currencyId;
	}

	/**
	 * Sets the offer ID of the offer click request data.
	 * 
	 * @param offerId the offer ID to set.
	 */
	public void setOfferId(Long offerId) {
		this.offerId = offerId;
	}
	
	/**
	 * Sets the session object associated with the offer click request data.
	 * @param session the session object to set.
	 */
	public void setSession(Session session) {
		this.session = session;
	}
	
}
