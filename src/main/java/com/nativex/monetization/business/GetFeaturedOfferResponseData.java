package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;
import com.nativex.common.Message;
import com.nativex.common.Violation;

import java.util.List;

/**
 * Response for a featured offer. Every field can be null if the server omits it.
 */
public class GetFeaturedOfferResponseData {

	/**
	 * The message box title and description are plain strings; nothing here limits their length or
	 * escapes them.
	 */
	@SerializedName("MessageBoxDescription")
	private String messageBoxDescription;
	@SerializedName("MessageBoxTitle")
	private String messageBoxTitle;
	/**
	 * The whole offer arrives nested in one object under "OfferFull". A null here means there is
	 * no offer to show, even when the title and description are present.
	 */
	@SerializedName("OfferFull")
	private OfferFull offerFull;
	@SerializedName("Violations")
	private List<Violation> violations = null;
	@SerializedName("Messages")
	private List<Message> messages = null;

	/**
	 * Returns the message box description for featured offers.
	 * 
	 * @return a String containing the message box description
	 */
	public String getMessageBoxDescription() {
		return messageBoxDescription;
	}

	/**
	 * Returns the message box title for featured offers.
	 * 
	 * @return a String containing the message box title
	 */
	public String getMessageBoxTitle() {
		return messageBoxTitle;
	}

	/**
	 * Retrieves the list of messages associated with a featured offer.
	 * Each message is an instance of the Message class and represents an item of information.
	 * 
	 * @return a List of Message instances containing the message information associated with a featured offer.
	 */
	public List<Message> getMessages() {
		return messages;
	}

	/**
	 * Retrieves the offer information of the featured offer.
	 * 
	 * @return an instance of OfferFull class representing the featured offer
	 */
	public OfferFull getOfferFull() {
		return offerFull;
	}

	/**
	 * Returns a list of Violations associated with the featured offer.
	 * 
	 * @return a List of Violation instances containing information about offer violations
	 */
	public List<Violation> getViolations() {
		return violations;
	}

	/**
	 * Sets the message box description for the featured offer.
	 * 
	 * @param messageBoxDescription a String containing the message box description to be set
	 */
	public void setMessageBoxDescription(String messageBoxDescription) {
		this.messageBoxDescription = messageBoxDescription;
	}

	/**
	 * Sets the title of the message box for the featured offer.
	 * 
	 * @param messageBoxTitle a String containing the message box title to be set
	 */
	public void setMessageBoxTitle(String messageBoxTitle) {
		this.messageBoxTitle = messageBoxTitle;
	}

	/**
	 * Sets the messages associated with the featured offer.
	 * Each message is an instance of the Message class and represents an item of information.
	 * 
	 * @param messages a List of Message instances to be set for the featured offer
	 */
	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	/**
	 * Sets the offer information of the featured offer.
	 * 
	 * @param offerFull an instance of OfferFull class to set as the featured offer information
	 */
	public void setOfferFull(OfferFull offerFull) {
		this.offerFull = offerFull;
	}

	/**
	 * Sets the list of violations associated with the featured offer.
	 * This method takes a List of Violation instances as input and sets it
	 * as the list of violations for the featured offer.
	 * 
	 * @param violations a List of Violation instances containing information 
	 * about offer violations to be set for the featured offer
	 */
	public void setViolations(List<Violation> violations) {
		this.violations = violations;
	}

}
