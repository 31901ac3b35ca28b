package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

/**
 * CTAOfferClickRequestData is used to serialize the information for the
 * CTAOfferClick at the times that we want to send notification that a CTA offer
 * click has occurred. The String fields are the parameter names in the
 * WebService call generated from the Object's information.
 */
public class CTAOfferClickRequestData {

	/**
	 * Gson leaves null fields out of the JSON it writes by default, so an unset id is omitted
	 * rather than sent as null.
	 */
	@SerializedName("OfferId")
	private Long offerId;
	/**
	 * Set from CTAOffer.getParentOfferId, which comes from the caller, so it is null unless a
	 * caller filled it.
	 */
	@SerializedName("ParentOfferId")
	private Long parentOfferId;
	/**
	 * Serialized as a nested object under the "Session" key, using the Session class's own field
	 * names.
	 */
	@SerializedName("Session")
	private Session session;

	/**
	 * Retrieves the value of the offerId field for the CTAOfferClickRequestData object.
	 * This method is a getter for the private offerId field of the CTAOfferClickRequestData class.
	 * 
	 * @return the value of the offerId field as a Long object
	 */
	public Long getOfferId() {
		return offerId;
	}

	/**
	 * Retrieves the value of the parentOfferId field for the CTAOfferClickRequestData object.
	 * This method is a getter for the private parentOfferId field of the CTAOfferClickRequestData class.
	 * 
	 * @return the value of the parentOfferId field as a Long object
	 */
	public Long getParentOfferId() {
		return parentOfferId;
	}
	
	/**
	 * Retrieves the Session object associated with the CTAOfferClickRequestData instance.
	 * This method is a getter for the private session field of the CTAOfferClickRequestData class.
	 * 
	 * @return the Session object associated with the CTAOfferClickRequestData instance
	 */
	public Session getSession() {
		return session;
	}

	/**
	 * Sets the offerId field of the CTAOfferClickRequestData instance.
	 * This method is a setter for the private offerId field of the CTAOfferClickRequestData class.
	 * 
	 * @param offerId the offerId to set
	 */
	public void setOfferId(Long offerId) {
		this.offerId = offerId;
	}

	/**
	 * Sets the parentOfferId field of the CTAOfferClickRequestData instance.
	 * This method is a setter for the private parentOfferId field of the CTAOfferClickRequestData class.
	 * 
	 * @param parentOfferId the parentOfferId to set
	 */
	public void setParentOfferId(Long parentOfferId) {
		this.parentOfferId = parentOfferId;
	}
	
	/**
	 * Sets the session field of the CTAOfferClickRequestData instance.
	 * This method is a setter for the private session field of the CTAOfferClickRequestData class.
	 * 
	 * @param session the Session to set
	 */
	public void setSession(Session session) {
		this.session = session;		
	}

}
