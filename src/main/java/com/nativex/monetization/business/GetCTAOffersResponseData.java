package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;
import com.nativex.common.LogItem;
import com.nativex.common.Message;
import com.nativex.common.Violation;

import java.util.List;

/**
 * GetCTAOffersResponseData is used to store data for the message we receive
 * when requesting CTA offers from the server
 * 
 */
public class GetCTAOffersResponseData {
	
	/**
	 * Every field stays null when its key is absent from the JSON.
	 */
	@SerializedName("Log")
	private List<LogItem> log;
	@SerializedName("Messages")
	private List<Message> messages;
	/**
	 * Each CTAOffer decoded here has parentOfferId and smallIconDrawable unset, because neither is
	 * read from JSON.
	 */
	@SerializedName("Offers")
	private List<CTAOffer> offers;
	/**
	 * Violations and Messages come back as the server sent them; this class does not read them or
	 * act on them.
	 */
	@SerializedName("Violations")
	private List<Violation> violations;
	
	/**
	 * Returns a List of LogItem objects from the CTA offers response data.
	 * 
	 * @return a List of LogItem objects from the CTA offers response data
	 */
	public List<LogItem> getLog() {
		return log;
	}
	
	/**
	 * Returns a List of Message objects from the CTA offers response data.
	 * This method retrieves the list of Message objects associated with the
	 * CTA offers request from the server.
	 * 
	 * @return a List of Message objects from the CTA offers response data
	 */
	public List<Message> getMessages() {
		return messages;
	}
	
	/**
	 * Returns a List of CTAOffer objects from the CTA offers response data.
	 * 
	 * @return a List of CTAOffer objects from the CTA offers response data
	 */
	public List<CTAOffer> getOffers() {
		return offers;
	}
	
	/**
	 * Returns a List of Violation objects from the CTA offers response data.
	 * This method retrieves the list of Violation objects associated with the
	 * CTA offers request from the server.
	 * 
	 * @return a List of Violation objects from the CTA offers response data
	 */
	public List<Violation> getViolations() {
		return violations;
	}
	
	/**
	 * Sets the List of LogItem objects on the CTA offers response data.
	 * This method sets the list of LogItem objects associated with the
	 * CTA offers request from the server.
	 * 
	 * @param log the List of LogItem objects to be set on the CTA offers response data
	 */
	public void setLog(List<LogItem> log) {
		this.log = log;
	}
	
	/**
	 * Sets the List of Message objects on the CTA offers response data.
	 * This method sets the list of Message objects associated with the
	 * CTA offers request from the server.
	 * 
	 * @param messages the List of Message objects to be set on the CTA offers response data
	 */
	public void setMessages(List<Message> messages) {
		this.messages = messages;		
	}
	
	/**
	 * Sets the List of CTAOffer objects on the CTA offers response data.
	 * This method sets the list of CTAOffer objects associated with the
	 * CTA offers request from the server.
	 * 
	 * @param offers the List of CTAOffer objects to be set on the CTA offers response data
	 */
	public void setOffers(List<CTAOffer> offers) {
		this.offers = offers;
	}
	
	/**
	 * Sets the List of Violation objects on the CTA offers response data.
	 * This method sets the list of Violation objects associated with the
	 * CTA offers request from the server.
	 * 
	 * @param violations the List of Violation objects to be set on the CTA offers response data
	 */
	public void setViolations(List<Violation> violations) {
		this.violations = violations;
	}
}
