/*
 * Wraps one app-wide SharedPreferences store, named by sharedPrefsIdentifier and opened in private
 * mode, and reads and writes session, selected-currency, balance and interstitial values under
 * fixed keys. The store is a static field set by the first constructor call and cleared by
 * release(), so every instance shares it. A constructor must run before any accessor, since the
 * accessors use the field directly. The no-argument constructor falls back to the context held by
 * MonetizationSharedDataManager. Each write commits its editor at once; only the interstitial
 * methods catch and log exceptions, the others let them propagate.
 */
package com.nativex.monetization.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.nativex.common.Log;

public class SharedPreferenceManager { 

    public static final String sharedPrefsIdentifier = "com.nativex.monetization";
    private static SharedPreferences sharedPreferences;

    public static final String PREVIOUS_SESSION_END_TIME = "PreviousSessionEndTime";
    public static final String PREVIOUS_SESSION_ID = "PreviousSessionId";
    public static final String SELECTED_CURRENCY_NAME = "SelectedCurrencyName";
    public static final String CACHED_GET_BALANCES = "CachedGetBalances";
    public static final String CACHED_REDEEM_BALANCE = "CahcedRedeemBalance";
    public static final String AVAILABLE_BALANCE_RESPONSE = "AvailableBalanceResponse";
    public static final String PREF_INTERSTITIAL_BODY = "InterstitialBody";
    public static final String PREF_INTERSTITIAL_URL = "InterstitialUrl";

    public SharedPreferenceManager() {
        this(null);
    }

    /**
     * The preferences are opened only while the static field is null, so a later context does not
     * replace an existing store. The advertiser-side manager is initialized with the context on
     * every construction.
     */
    public SharedPreferenceManager(Context context) {
        if (context == null) {
            context = MonetizationSharedDataManager.getContext();
        }
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(sharedPrefsIdentifier, Context.MODE_PRIVATE);
        }
        com.nativex.advertiser.SharedPreferenceManager.initialize(context);
    }

    public static boolean isInitialized() {
        return sharedPreferences != null;
    }

    /**
     * Clears both this store and the advertiser-side one. Afterwards isInitialized() returns
     * false, and a new construction is needed before any accessor is called.
     */
    public static void release() {
        sharedPreferences = null;
        com.nativex.advertiser.SharedPreferenceManager.release();
    }

    public void clearInterstitialData() {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(PREF_INTERSTITIAL_BODY);
            editor.remove(PREF_INTERSTITIAL_URL);
            editor.commit();
        } catch (Exception e) {
            Log.e("SharedPreferenceManager: Exception caught while clearing interstitial data",e);
        }
    }

    public void clearSelectedCurrencyName() {
        sharedPreferences.edit().remove(SELECTED_CURRENCY_NAME).commit();
    }

    public void clearStoredDeviceBalance() {
        sharedPreferences.edit().remove(AVAILABLE_BALANCE_RESPONSE).commit();
    }

    public String getAvailableBalanceResponse() {
        return sharedPreferences.getString(AVAILABLE_BALANCE_RESPONSE, null);
    }

    /**
     * The stored value is wrapped only on read, so a stored "1400" comes back as "/Date(1400)/". A
     * missing value stays null, which is what hasPreviousSessionEndTime tests.
     */
    public String getPreviousSessionEndTime() {
        String time = sharedPreferences.getString(PREVIOUS_SESSION_END_TIME, null);
        if(time != null) {
            time = "/Date("+time+")/"; //Return it in WCF date format.
        }
        return time;
    }

    /**
     * Returns -1 when no session id has been stored.
     */
    public long getPreviousSessionId(){
        return sharedPreferences.getLong(PREVIOUS_SESSION_ID, -1);
    }

    /**
     * Returns an empty string when nothing is stored. hasSelectedCurrencyName reads with a null
     * default instead, so it can tell a missing name from a stored empty one.
     */
    public String getSelectedCurrencyName() {
        return sharedPreferences.getString(SELECTED_CURRENCY_NAME, "");
    }

    public boolean hasPreviousSessionEndTime() {
        return getPreviousSessionEndTime() != null;
    }

    public boolean hasSelectedCurrencyName() {
        return sharedPreferences.getString(SELECTED_CURRENCY_NAME, null) != null;
    }

    public String loadBalances() {
        return sharedPreferences.getString(CACHED_GET_BALANCES, null);
    }

    public String loadInterstitialBody() {
        String bodyString = null;
        try {
            bodyString = sharedPreferences.getString(PREF_INTERSTITIAL_BODY, null);
        } catch (Exception e){
            Log.e("SharedPreferenceManager: Exception caught while loading interstitial body",e);
        }
        return bodyString;
    }

    public String loadInterstitialUrl() {
        String urlString = null;
        try {
            urlString = sharedPreferences.getString(PREF_INTERSTITIAL_URL, null);
        } catch (Exception e){
            Log.e("SharedPreferenceManager: Exception caught while loading interstitial url",e);
        }
        return urlString;
    }

    public String loadRedeemBalance() {
        return sharedPreferences.getString(CACHED_REDEEM_BALANCE, null);
    }

    public void storeAvailableBalanceResponse(String data) {
        sharedPreferences.edit().putString(AVAILABLE_BALANCE_RESPONSE, data).commit();
    }

    /**
     * A null argument removes the key rather than storing null, so loadBalances then returns null.
     */
    public void storeBalances(String data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(data == null) {
            editor.remove(CACHED_GET_BALANCES);
        } else {
            editor.putString(CACHED_GET_BALANCES, data);
        }
        editor.commit();
    }

    /**
     * Both keys are written through one editor and one commit, so body and url are stored as a
     * pair. clearInterstitialData removes the same pair the same way.
     */
    public void storeInterstitial(String url, String body) {
        try{
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREF_INTERSTITIAL_BODY, body);
            editor.putString(PREF_INTERSTITIAL_URL, url);
            editor.commit();
        } catch(Exception e) {
            Log.e("SharedPreferenceManager: Exception caught while storing interstitial data.");
        }
    }

    public void storePreviousSessionEndTime(String data) {
        sharedPreferences.edit().putString(PREVIOUS_SESSION_END_TIME, data).commit();
    }

    public void storePreviousSessionId(long data) {
        sharedPreferences.edit().putLong(PREVIOUS_SESSION_ID, data).commit();
    }

    /**
     * Follows the same rule as storeBalances: a null argument removes the cached redeem balance,
     * and loadRedeemBalance then returns null.
     */
    public void storeRedeemBalance(String data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(data == null) {
            editor.remove(CACHED_REDEEM_BALANCE);
        } else {
            editor.putString(CACHED_REDEEM_BALANCE, data);
        }
        editor.commit();
    }

    public void storeSelectedCurrencyName(String data) {
        sharedPreferences.edit().putString(SELECTED_CURRENCY_NAME, data).commit();
    }
}
