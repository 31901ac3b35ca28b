/*
 * Holds a device balance in memory and falls back to the copy saved through
 * SharedPreferenceManager, which is parsed from its stored JSON response each time it is read.
 */
package com.nativex.monetization.manager;

import com.nativex.common.Log;
import com.nativex.monetization.business.GetDeviceBalanceResponseData;

public class CurrencyRedemptionManager {
	
	private GetDeviceBalanceResponseData deviceBalance;
	private SharedPreferenceManager spm;

	public CurrencyRedemptionManager(){
		deviceBalance = null;
		spm = new SharedPreferenceManager();
	}
	
	/**
	 * Clears only the stored copy; the in-memory balance field is left as it is.
	 */
	public void clearStoredDeviceBalance(){
		spm.clearStoredDeviceBalance();
	}
	
	/**
	 * Prefers the in-memory balance set by setDeviceBalance; only when that is null does it parse
	 * the stored response, returning null if neither exists.
	 */
	public String getBalanceDateTime(){
		GetDeviceBalanceResponseData balance = getDeviceBalance();
		if(balance == null){
			balance = getDeviceBalanceObject();
		}
		if(balance != null){
			return balance.getBalanceDateTime();
		}
		return null;
	}
	
	public GetDeviceBalanceResponseData getDeviceBalance() {
		return deviceBalance;
	}

	public GetDeviceBalanceResponseData getDeviceBalanceObject(){
		String response = spm.getAvailableBalanceResponse();
		Log.d("Stored Response: "+response);
		if(response != null){
			return JsonParserFactory.getAvailableDeviceBalance(response);
		}
		return null;
	}
	
	public boolean hasStoredDeviceBalance(){
		return getDeviceBalanceObject() != null;
	}
	
	public void setDeviceBalance(GetDeviceBalanceResponseData deviceBalance) {
		this.deviceBalance = deviceBalance;
	}
}
