/*
 * Holds the reply to saving a non-reward offer click: a redirect target plus log entries, messages
 * and violations, filled by Gson from the JSON keys in the SerializedName annotations. Any key
 * absent from the JSON leaves its field null, and the setters store the given references as they
 * are.
 */
package com.nativex.monetization.nonreward;

import com.google.gson.annotations.SerializedName;
import com.nativex.common.LogItem;
import com.nativex.common.Message;
import com.nativex.common.Violation;

import java.util.List;

public class NonRewardSaveOfferClickResponseData
{

	/**
	 * Gson matches these keys case-sensitively, so each name must match the server's key exactly.
	 */
	@SerializedName("RedirectUrl")
	private String redirectUrl;

	@SerializedName("Log")
	private List<LogItem> log;

	@SerializedName("Messages")
	private List<Message> messages;

	@SerializedName("Violations")
	private List<Violation> violations;

	public List<LogItem> getLog() {
		return log;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public List<Violation> getViolations() {
		return violations;
	}


	public void setLog(List<LogItem> log) {
		this.log = log;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public void setViolations(List<Violation> violations) {
		this.violations = violations;
	}

}
