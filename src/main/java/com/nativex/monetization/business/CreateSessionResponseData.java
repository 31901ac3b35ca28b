package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;
import com.nativex.common.Message;
import com.nativex.common.Violation;

import java.util.List;

/**
 * Reply to a session create: the new session's id and the address of this session's web offer
 * wall.
 */
public class CreateSessionResponseData {
	@SerializedName("SessionId")
	private Long sessionId;
	@SerializedName("WebOfferwallUrl")
	private String webOfferwallUrl;
	@SerializedName("Violations")
	private List<Violation> violations = null;
	@SerializedName("Messages")
	private List<Message> messages = null;

	public Long getSessionId() {
		return sessionId;
	}

	public String getWebOfferwallUrl() {
		return webOfferwallUrl;
	}
}
