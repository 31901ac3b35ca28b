package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

/**
 * One redeemed currency amount. Amounts come as strings.
 */
public class Balance {
	@SerializedName("Amount")
	private String amount;
	@SerializedName("ExternalCurrencyId")
	private String currencyId;
	@SerializedName("DisplayName")
	private String displayName;

	public String getAmount() {
		return amount;
	}

	public String getCurrencyId() {
		return currencyId;
	}

	public String getDisplayName() {
		return displayName;
	}
}
