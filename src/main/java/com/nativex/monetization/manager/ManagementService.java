/*
 * Keeps one shared holder for the history, offer and selected-currency managers, created on the
 * first getInstance under the class lock. Each manager is null until its setter runs, and the
 * getters and setters take no lock.
 */
package com.nativex.monetization.manager;

/**
 * Holds the SDK's item managers; release() drops them all, and the next getInstance() starts
 * empty.
 */
public class ManagementService {
	private static ManagementService instance = null;

	private HistoryManager historyManager = null;
	private OfferManager offerManager = null;
	private SelectedCurrencyManager selectedCurrencyManager = null;

	public static synchronized ManagementService getInstance() {
		if (instance == null) {
			instance = new ManagementService();
		}
		return instance;
	}

	/**
	 * Only the static reference is dropped, so code still holding the old instance keeps seeing
	 * its managers, while the next getInstance builds one with all three null.
	 */
	public static synchronized void release() {
		instance = null;
	}

	public HistoryManager getHistoryManager() {
		return historyManager;
	}

	public void setHistoryManager(HistoryManager historyManager) {
		this.historyManager = historyManager;
	}

	public OfferManager getOfferManager() {
		return offerManager;
	}

	public void setOfferManager(OfferManager offerManager) {
		this.offerManager = offerManager;
	}

	public SelectedCurrencyManager getSelectedCurrencyManager() {
		return selectedCurrencyManager;
	}

	public void setSelectedCurrencyManager(SelectedCurrencyManager selectedCurrencyManager) {
		this.selectedCurrencyManager = selectedCurrencyManager;
	}
}
