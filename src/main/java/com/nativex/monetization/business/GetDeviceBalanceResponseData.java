package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to a redeem: the balances moved to the device and when, in WCF date form "/Date(ms)/".
 */
public class GetDeviceBalanceResponseData {
	/**
	 * Kept as the raw text; for example, "/Date(1000)/" is one second after the epoch.
	 */
	@SerializedName("BalanceDateTime")
	private String balanceDateTime;
	@SerializedName("Balances")
	private List<Balance> balances;

	public String getBalanceDateTime() {
		return balanceDateTime;
	}

	public List<Balance> getBalances() {
		return balances;
	}
}
