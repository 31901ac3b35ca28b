package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;
import com.nativex.common.Message;
import com.nativex.common.Violation;

import java.util.List;

/**
 * GetQualifiedOffersResponseData is used to store the message we receive when
 * requesting a list of offers from the server.
 */
public class GetQualifiedOffersResponseData {

	/**
	 * Lists stay null when the server omits them, so an absent list and an empty list read
	 * differently.
	 */
	@SerializedName("Violations")
	private List<Violation> violations = null;
	@SerializedName("Messages")
	private List<Message> messages = null;
	@SerializedName("TotalOfferCount")
	private String totalOfferCount = null;
	/**
	 * Offers keep the server's order. Each OfferBasic starts with selected currency index 0 until
	 * selectDefaultCurrency is called.
	 */
	@SerializedName("Offers")
	private List<OfferBasic> offers = null;

	
	/**
	 * Property for the parsed Messages retrieved from the server
	 */
	public List<Message> getMessages() {
		return messages;
	}
	
	/**
	 * Property for the parsed Offers retrieved from the server
	 */
	public List<OfferBasic> getOffers() {
		return offers;
	}
	
	/**
	 * Returns the total offer count, represented as a string.
	 * 
	 * @return the total offer count, represented as a string.
	 */
	public String getTotalOfferCount() {
		return totalOfferCount;
	}
	
	/**
	 * Property for the parsed Violations retrieved from the server
	 */
	public List<Violation> getViolations() {
		return violations;
	}

	/**
	 * Sets the list of messages of this response.
	 * This method replaces any existing messages previously stored on this response object.
	 * 
	 * @param messages a List of Message objects for this response
	 */
	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	/**
	 * Sets a list of OfferBasic objects used by the response GetQualifiedOffersResponseData class.
	 * The offers represent the available offers returned in response to the request.
	 * This method replaces any existing offers previously stored on this response object.
	 * 
	 * @param offers a List of OfferBasic objects describing the available offers returned in response to the request
	 */
	public void setOffers(List<OfferBasic> offers) {
		this.offers = offers;
	}

	/**
	 * Sets the total offer count used by the response GetQualifiedOffersResponseData class.
	 * This method replaces any existing total offer count previously stored on this response object.
	 * 
	 * @param totalOfferCount a String representing the total number of offers
	 */
	public void setTotalOfferCount(String totalOfferCount) {
		this.totalOfferCount = totalOfferCount;
	}

	/**
	 * Sets the list of Violation objects of this response.
	 * This method replaces any existing violations previously stored on this response object.
	 * 
	 * @param violations a List of Violation objects for this response
	 */
	public void setViolations(List<Violation> violations) {
		this.violations = violations;
	}

}
