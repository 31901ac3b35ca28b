package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

/**
 * GetCTAOffersRequestData represents the data that needs to be sent in order to request 
 * CTA offers from the server.
 * 
 */
public class GetCTAOffersRequestData {
	
	/**
	 * When offerId is null, the key is left out of the request because Gson skips null fields by
	 * default.
	 */
	@SerializedName("OfferId")
	private Long offerId;
	@SerializedName("Session")
	private Session session;
	
	/**
	 * Returns the Long unique identifier for an offer.
	 * 
	 * @return the Long representation of the offer id
	 */
	public Long getOfferId() {
		return offerId;
	}
	
	/**
	 * Returns a Session object for the current Session
	 * 
	 * @return Session object
	 */
	public Session getSession() {
		return session;
	}
	
	/**
	 * Sets the offerId of the GetCTAOffersRequestData object
	 * 
	 * @param offerId the Long representation of the offer id to be set
	 */
	public void setOfferId(Long offerId) {
		this.offerId = offerId;
	}
	
	/**
	 * Sets the Session of the GetCTAOffersRequestData object.
	 * 
	 * @param session the Session to be set
	 */
	public void setSession(Session session) {
		this.session = session;		
	}

}
