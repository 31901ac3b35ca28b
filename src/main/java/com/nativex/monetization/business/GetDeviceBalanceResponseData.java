package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;
import com.nativex.common.Message;
import com.nativex.common.Violation;

import java.util.List;

/**
 * Reply to a redeem: the balances moved to the device and when, in WCF date form "/Date(ms)/".
 */
public class GetDeviceBalanceResponseData {
	@SerializedName("BalanceDateTime")
	private String balanceDateTime;
	@SerializedName("Balances")
	private List<Balance> balances;
	@SerializedName("Violations")
	private List<Violation> violations = null;
	@SerializedName("Messages")
	private List<Message> messages = null;

	public String getBalanceDateTime() {
		return balanceDateTime;
	}

	public List<Balance> getBalances() {
		return balances;
	}
}
