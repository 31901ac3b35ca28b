/*
 * Carries one device history reply parsed by Gson: earned currencies, offer history entries with a
 * total count, and the server's violations and messages.
 */
package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;
import com.nativex.common.Message;
import com.nativex.common.Violation;

import java.util.List;

public class DeviceHistoryResponseData {

	@SerializedName("Earnings")
	private List<VirtualCurrency> earnings;
	@SerializedName("Offers")
	private List<GetOfferHistoryResponseData> offerHistories;
	/**
	 * Boxed Integer, so a reply without TotalOfferCount leaves it null, and unboxing it to int
	 * would throw.
	 */
	@SerializedName("TotalOfferCount")
	private Integer totalOfferCount;
	/**
	 * The explicit null initialisers equal the default, and Gson keeps that null when the key is
	 * absent from the reply.
	 */
	@SerializedName("Violations")
	private List<Violation> violations = null;
	@SerializedName("Messages")
	private List<Message> messages = null;

	public List<VirtualCurrency> getEarnings() {
		return earnings;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public List<GetOfferHistoryResponseData> getOfferHistories() {
		return offerHistories;
	}

	public Integer getTotalOfferCount() {
		return totalOfferCount;
	}

	public List<Violation> getViolations() {
		return violations;
	}

	public void setEarnings(List<VirtualCurrency> earnings) {
	this.earnings = earnings;
	}

	public void setMessages(List<Message> messages) {
	this.messages = messages;
	}

	public void setOfferHistories(List<GetOfferHistoryResponseData> offerHistories) {
	this.offerHistories = offerHistories;
	}

	public void setTotalOfferCount(Integer totalOfferCount) {
	this.totalOfferCount = totalOfferCount;
	}

	public void setViolations(List<Violation> violations) {
	this.violations = violations;
	}

}
