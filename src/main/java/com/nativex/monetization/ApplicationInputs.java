/*
 * Holds the publishing app's id, name, package name and publisher user id as plain mutable fields
 * with a getter and setter each and no checks.
 */
package com.nativex.monetization;

/**
 * The publishing app's details, handed to MonetizationManager.initialize.
 */
public class ApplicationInputs {
	/**
	 * Stays 0 when setAppId is never called; nothing here rejects a zero or negative id.
	 */
	private int appId;
	private String applicationName;
	private String packageName;
	private String publisherUserId;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPublisherUserId() {
		return publisherUserId;
	}

	public void setPublisherUserId(String publisherUserId) {
		this.publisherUserId = publisherUserId;
	}
}
