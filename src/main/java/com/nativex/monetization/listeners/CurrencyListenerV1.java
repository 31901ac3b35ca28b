package com.nativex.monetization.listeners;

import com.nativex.monetization.business.Balance;

import java.util.List;

/**
 * Gets redeemCurrency's result; it is not called when the redeem fails.
 */
public interface CurrencyListenerV1 {
	/**
	 * Called on the UI thread with the balances a redeem moved to the device; empty when there
	 * was nothing to redeem.
	 */
	public void onRedeem(List<Balance> balances);
}
