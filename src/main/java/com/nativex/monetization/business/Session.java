package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

/**
 * The server session that every monetization request carries under "Session".
 */
public class Session {
	/**
	 * A null id is left out of the JSON under Gson's default settings.
	 */
	@SerializedName("SessionId")
	private Long sessionId;

	public Session(Long sessionId) {
		this.sessionId = sessionId;
	}

	public Long getSessionId() {
		return sessionId;
	}
}
