package com.nativex.monetization.manager;

import com.nativex.monetization.business.VirtualCurrency;

import java.util.ArrayList;
import java.util.List;

/**
 * The instance is stored in ManagementService rather than a field here, so its lifetime follows
 * that service.
 */
public class SelectedCurrencyManager {
	
	private List<VirtualCurrency> currencies = new ArrayList<VirtualCurrency>();
	private int selectedIndex = 0;

	
	private SelectedCurrencyManager(){
		
	}

	/**
	 * Gets the instance of the <code>SelectedCurrencyManager</code>. If an instance does not exist it will be created.
	 * @return The selected currency manager.
	 */
	public static synchronized SelectedCurrencyManager getInstance(){
		// Synchronized so two first callers cannot each create and register a separate instance.
		SelectedCurrencyManager selectedCurrencyManger = ManagementService.getInstance().getSelectedCurrencyManager();
		if(selectedCurrencyManger == null){
			selectedCurrencyManger = new SelectedCurrencyManager();
			ManagementService.getInstance().setSelectedCurrencyManager(selectedCurrencyManger);
		}
		return selectedCurrencyManger;
	}

	/**
	 * Get the list of virtual currencies for this application.
	 * @return The list of currencies.
	 */
	public List<VirtualCurrency> getCurrencies() {
		// Returns a copy, so callers may change the result without affecting the manager's list.
		return new ArrayList<VirtualCurrency>(currencies);
	}
	
	/**
	 * Get the <code>VirtualCurrency</code> at the specified index.
	 * @param index The index of the desired virtual currency.
	 * @return The virtual currency.
	 */
	public VirtualCurrency getCurrencyAt(int index){
		// Throws IndexOutOfBoundsException for an index outside the list.
		return currencies.get(index);
	}

	/**
	 * Get the default currency.
	 * @return The default currency.
	 */
	public VirtualCurrency getDefaultCurrency() {
		for(VirtualCurrency currency : currencies){
			if(currency.getIsDefault()){
				return currency;
			}
		}
		//no default currency set. default to first currency.
		return currencies.get(0);
	}

	/**
	 * Get the index of the default currency.
	 * @return The index of the default currency.
	 */
	public int getDefaultCurrencyIndex() {
		for(int index = 0; index < currencies.size(); index++){
			if(currencies.get(index).getIsDefault()){
				return index;
			}
		}
		//no default currency set. default to first currency.
		return 0;
	}
	
	/**
	 * Get the currently selected currency.
	 * @return The currently selected currency.
	 */
	public VirtualCurrency getSelectedCurrency() {
		// selectedIndex is never checked against the list size; after release() or a shorter list
		// this throws.
		return currencies.get(selectedIndex);
	}

	/**
	 * The index of the currently selected currency.
	 * @return the currency index.
	 */
	public int getSelectedCurrencyIndex() {
		return selectedIndex;
	}

	/**
	 * Release all of the virtual currencies.
	 */
	public void release() {
		// Clears the list in place; if it came from setCurrencies, the caller's list is emptied
		// too.
		currencies.clear();
	}
	
	/**
	 * Set the list of currencies for this application.
	 * @param currencies The list of currencies.
	 */
	public void setCurrencies(List<VirtualCurrency> currencies) {
		// Keeps the caller's list, not a copy, and does not reset selectedIndex.
		this.currencies = currencies;
	}

	/**
	 * Set the index of the currency the user has selected to redeem.
	 * @param index The index of the currency.
	 */
	public void setSelectedCurrencyIndex(int index) {
		selectedIndex = index;
	}

}
