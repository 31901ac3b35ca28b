package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a session create: the new session's id and the address of this session's web offer
 * wall.
 */
public class CreateSessionResponseData {
	/**
	 * Both fields stay null when the reply leaves them out, so a missing id reads as null rather
	 * than 0.
	 */
	@SerializedName("SessionId")
	private Long sessionId;
	@SerializedName("WebOfferwallUrl")
	private String webOfferwallUrl;

	public Long getSessionId() {
		return sessionId;
	}

	public String getWebOfferwallUrl() {
		return webOfferwallUrl;
	}
}
