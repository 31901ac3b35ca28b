package com.nativex.common;

import com.google.gson.Gson;

/**
 * Reads the server's reply to one Request. Runs off the UI thread; what the reply changes is done
 * by whoever sent the request.
 */
public abstract class Response {
	/**
	 * One Gson shared by all responses.
	 */
	protected static final Gson gson = new Gson();
	private String reply;

	/**
	 * Keeps the reply's body and reads it; throws when it is not the expected JSON.
	 */
	public void setReply(String reply) {
		// Kept before reading, so getReply returns the body even when readResponse throws.
		this.reply = reply;
		readResponse(reply);
	}

	public String getReply() {
		return reply;
	}

	protected abstract void readResponse(String json);
}
