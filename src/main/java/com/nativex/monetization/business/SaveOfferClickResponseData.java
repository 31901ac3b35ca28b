/*
 * Holds a save-offer-click reply whose fields Gson fills from the JSON keys named in each
 * @SerializedName. The reply carries a redirect address, full and short conversion messages, lists
 * of violations and messages, a video address and an action address. Each field starts null and
 * stays null when its key is missing from the JSON, so callers must null-check every getter. The
 * setters let code build or change a reply by hand.
 */
package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;
import com.nativex.common.Message;
import com.nativex.common.Violation;

import java.util.List;

public class SaveOfferClickResponseData {

	/**
	 * The Java field name differs from its JSON key, so parsing depends only on the annotation:
	 * renaming the field is harmless, but changing the annotation string stops the value from
	 * being read.
	 */
	@SerializedName("RedirectUrl")
	private String redirectURL = null;
	
	@SerializedName("FullConversionActionMessage")
	private String fullConversionMessage = null;
	
	@SerializedName("ShortConversionActionMessage")
	private String shortConversionMessage = null;
	
	/**
	 * A missing Violations or Messages key leaves the list null, not empty.
	 */
	@SerializedName("Violations")
	private List<Violation> violations = null;
	@SerializedName("Messages")
	private List<Message> messages = null;
	@SerializedName("VideoUrl")
	private String videoUrl = null;
	
	@SerializedName("ActionUrl")
	private String actionUrl = null;
	public String getActionUrl() {
	return actionUrl;
	}
	public void setActionUrl(String actionUrl) {
	this.actionUrl = actionUrl;
	}
	
	public String getFullConversionMessage() {
		return fullConversionMessage;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public String getShortConversionMessage() {
		return shortConversionMessage;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public List<Violation> getViolations() {
		return violations;
	}

	public void setFullConversionMessage(String fullConversionMessage) {
		this.fullConversionMessage = fullConversionMessage;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}

	public void setShortConversionMessage(String shortConversionMessage) {
		this.shortConversionMessage = shortConversionMessage;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setViolations(List<Violation> violations) {
		this.violations = violations;
	}
}
