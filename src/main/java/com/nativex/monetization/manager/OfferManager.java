/*
 * Keeps the offer list as a lazily created singleton held by ManagementService, plus the offer the
 * user selected. downloadOffers computes the next range from ItemManager's paging, sets the
 * downloading flag and asks ServerRequestManager for qualified offers. Both callbacks clear the
 * flag and notify whichever listener is stored when they run. Offers are added only when no held
 * offer has the same id, and installed-app checks run through AsyncRunnable.
 */
package com.nativex.monetization.manager;

import android.content.Context;
import android.content.pm.PackageManager;

import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.business.VirtualCurrency;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.enums.SortOrder;
import com.nativex.monetization.listeners.ProcessCompleteListener;
import com.nativex.monetization.listeners.ResponseListener;
import com.nativex.monetization.util.AsyncRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton class designed to store a consistent list of offers that will only be added once.
 */
public class OfferManager extends ItemManager<OfferBasic>
{
	protected static interface OnAppsObtained
	{
		public void installedApps(List<String> installedApps);
	}
	
	public static final String SELECTED_OFFER_INDEX = "SELECTED_OFFER_INDEX";
	private boolean isDownloading = false;
	private OfferBasic selectedOffer = null;
	private ResponseListener onOffersDownloaded = null;
	
	private OfferManager()
	{
		
	}
	
	/**
	 * getApplicationInfo throws for a package that is not installed, and any exception drops that
	 * package, so the result keeps the input order minus the missing apps.
	 */
	private static List<String> checkInstalledApps(List<String> appsToCheck)
	{
		List<String> installedApps = new ArrayList<String>();
		
		PackageManager pm = MonetizationSharedDataManager.getContext().getPackageManager();
		
		for (String packageToCheck : appsToCheck)
		{
			try
			{
				pm.getApplicationInfo(packageToCheck, 0);
				installedApps.add(packageToCheck);
			}
			catch (Exception e)
			{
				// Package does not exist
			}
		}
		
		return installedApps;
	}
	
	public static void downloadOffers(Context context, final ResponseListener onOffersDownloaded, SortOrder sortOrder)
	{
		OfferManager instance = getInstance();
		
		// The range comes from the current item count before the request starts; for example, with
		// 30 offers held, a batch of 10 and a cap of 100, it is 30 to 39.
		OfferDownloadParams params = instance.getDownloadParams(sortOrder);
		instance.isDownloading = true;
		instance.onOffersDownloaded = onOffersDownloaded;
		
		
		ServerRequestManager.getInstance().getQualifiedOffers(context, params, new ProcessCompleteListener()
		{
			@Override
			public void onFailure() 
			{
				OfferManager instance = getInstance();
				instance.isDownloading = false;
				
				if (instance.onOffersDownloaded != null)
				{
					instance.onOffersDownloaded.onComplete(false);
				}
			}

			@Override
			public void onSuccess() 
			{
				OfferManager instance = getInstance();
				instance.isDownloading = false;
				
				if (instance.onOffersDownloaded != null)
				{
					instance.onOffersDownloaded.onComplete(true);
				}
			}
			
		});
	}
	
	/**
	 * The listener is called from within task(); if the check fails as a whole, it receives null
	 * instead of a partial list.
	 */
	protected static void getInstalledApps(final List<String> apps, OnAppsObtained onAppsObtained)
	{
		final OnAppsObtained listener = onAppsObtained;
		new AsyncRunnable()
		{
			@Override
			public void task()
			{
				try
				{
					List<String> installedApps = checkInstalledApps(apps);
					
					if (listener != null)
					{
						listener.installedApps(installedApps);
					}
				}
				catch (Exception e)
				{
					if (listener != null)
					{
						listener.installedApps(null);
					}
				}
			}
		}.start();		
	}
	
	public static synchronized OfferManager getInstance()
	{
		OfferManager instance = ManagementService.getInstance().getOfferManager();
		
		if (instance == null)
		{
			instance = new OfferManager();
			ManagementService.getInstance().setOfferManager(instance);
		}
		
		return instance;
	}
	
	public static boolean isDownloading()
	{
		return getInstance().isDownloading;
	}
	
	public static void setOnDownloadOffersListener(ResponseListener listener)
	{
		getInstance().onOffersDownloaded = listener;
	}
	
	public void add(OfferBasic offerItem)
	{
		if (!contains(offerItem))
		{
			super.add(offerItem);
		}
	}
	
	/**
	 * Linear scan over every held offer, so each add costs time in proportion to the list size.
	 */
	public boolean contains(OfferBasic offerItem)
	{
		boolean result = false;
		List<OfferBasic> offers = this.getItems();
		
		for (OfferBasic item : offers)
		{
			if (item.getId().equals(offerItem.getId()))
			{
				result = true;
				break;
			}
		}
		
		return result;
	}

	public OfferDownloadParams getDownloadParams(SortOrder sortOrder)
	{	
		return new OfferDownloadParams(super.getDownloadParams(), sortOrder);
	}
	
	/**
	 * Indexes the list directly, so an out-of-range position throws, unlike ItemManager.get, which
	 * returns null.
	 */
	public String getIconUrl(int position)
	{
		return getItems().get(position).getSmallIconUrl();
	}
	
	// returns the number of currencies associated with this offer list.
	public int getNumberOfCurrencies(){
		// Only the first offer's currency list is read; with no offers the result is 0.
		if(!isEmpty()) return getItems().get(0).getPublisherCurrencies().size();
		else return 0;
	}
	
	// returns a list of the currencies associated with the offers.
	public List<VirtualCurrency> getOfferCurrencies(){
		// Reads only the first offer; an empty manager gives a fresh empty list rather than null.
		if(!isEmpty()) return getItems().get(0).getPublisherCurrencies();
		else return new ArrayList<VirtualCurrency>();
	}
	
	public OfferBasic getSelectedOffer()
	{	
		return selectedOffer;
	}
	
	public boolean hasCurrencies() {
		return (!isEmpty() && getNumberOfCurrencies() > 0) ? true : false;
	}
	
	public void setSelectedOffer(OfferBasic offer)
	{
		selectedOffer = offer;
	}

}
