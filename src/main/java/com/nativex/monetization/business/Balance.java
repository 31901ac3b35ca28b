package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

/**
 * One redeemed currency amount. Amounts come as strings.
 */
public class Balance {
	/**
	 * Gson leaves this null when the reply has no "Amount".
	 */
	@SerializedName("Amount")
	private String amount;

	public String getAmount() {
		return amount;
	}
}
