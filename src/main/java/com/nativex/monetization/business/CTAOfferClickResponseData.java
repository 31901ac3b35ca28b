package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;
import com.nativex.common.LogItem;
import com.nativex.common.Message;
import com.nativex.common.Violation;

import java.util.List;

/**
 * CTAOfferClickResponseData stores the response data from
 * the CTA offer click.
 * 
 */
public class CTAOfferClickResponseData {
	/**
	 * The four lists stay null when the response omits them, so callers must check for null before
	 * iterating, not only for an empty list.
	 */
	@SerializedName("Log")
	private List<LogItem> log;
	@SerializedName("Messages")
	private List<Message> messages;
	/**
	 * May be null when the server sends no redirect; callers should not open it without a check.
	 */
	@SerializedName("RedirectUrl")
	private String redirectUrl;
	/**
	 * Violations and Messages keep the server's order; nothing here sorts or removes duplicates.
	 */
	@SerializedName("Violations")
	private List<Violation> violations;

	/**
	 * Returns a list of log items in the CTAOfferClickResponseData object. The log items are
	 * represented by a List object containing elements of type LogItem. The log variable tracks
	 * and stores log information in the CTAOfferClickResponseData object.
	 * 
	 * @return a list of log items in the CTAOfferClickResponseData object
	 */
	public List<LogItem> getLog() {
		return log;
	}

	/**
	 * Retrieves the list of messages associated with the CTA offer click response.
	 * Each message is represented by an instance of the Message class.
	 *
	 * @return a List of Message objects containing the messages from the response
	 */
	public List<Message> getMessages() {
		return messages;
	}

	/**
	 * Retrieves the redirect URL from the CTAOfferClickResponseData object.
	 * This method returns a String representing the redirect URL.
	 *
	 * @return the redirect URL from the CTAOfferClickResponseData object as a String
	 */
	public String getRedirectUrl() {
		return redirectUrl;
	}

	/**
	 * Returns a list of Violation objects associated with this CTA offer click response.
	 * 
	 * @return a List of Violation objects
	 */
	public List<Violation> getViolations() {
		return violations;
	}

	/**
	 * Sets the log field of the CTAOfferClickResponseData object. The log field is represented by an object of type List<LogItem>,
	 * containing log items that track and store information about events in the CTA offer click response.
	 * 
	 * @param log a list containing the log items to be stored in the CTAOfferClickResponseData object
	 */
	public void setLog(List<LogItem> log) {
		this.log = log;
	}

	/**
	 * Sets the messages field of the CTAOfferClickResponseData object.
	 * This method accepts a list of Message objects and assigns them to the messages field of the current instance.
	 * The messages field contains information related to the CTA offer click response.
	 *
	 * @param messages a list of Message objects to be associated with the CTA offer click response
	 */
	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	/**
	 * Sets the redirect URL field of the CTAOfferClickResponseData object.
	 * This method takes a String representing a URL and assigns it to the redirectUrl field of the current instance.
	 * The redirectUrl field contains the URL to redirect the user to as part of the CTA offer click response.
	 *
	 * @param redirectUrl a String representing the URL to redirect the user to as part of the CTA offer click response
	 */
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	/**
	 * Sets the list of Violation objects associated with this CTA offer click response.
	 * 
	 * @param violations a List of Violation objects to set
	 */
	public void setViolations(List<Violation> violations) {
		this.violations = violations;
	}

}
