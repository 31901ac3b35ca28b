/*
 * Connects an in-app purchase helper to the virtual store plugin API for product listing,
 * purchases and restores. Each public request queues an AccountSetupListener in actionList and
 * then asks the helper for account setup. The account result arrives in onActivityResult with
 * request code 2, which binds the service and runs InitTask. InitTask then runs the success path
 * of every queued listener or fails them all. Purchases started by a success path wait in
 * iapPurchases until the result for request code 1 comes back, and product and inbox lists are
 * read page by page on the shared thread pool.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.iap.samsung.impl.helper.SamsungIAPHelper;
import galnofen.android.iap.samsung.impl.vo.ErrorVO;
import galnofen.android.iap.samsung.impl.vo.InBoxVO;
import galnofen.android.iap.samsung.impl.vo.ItemVO;
import galnofen.android.iap.samsung.impl.vo.PurchaseVO;
import galnofen.android.util.Logger;
import galnofen.android.virtualstore.AppStoreInfo;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.impl.data.IapPurchase;
import galnofen.android.virtualstore.impl.data.IapRestore;
import galnofen.android.virtualstore.impl.plugin.BaseIapPlugin;
import galnofen.android.virtualstore.impl.plugin.interfaces.IapPlugin;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(version = "2.0", preload = true)
public class SamsungiapPlugin extends BaseIapPlugin implements ActivityLifecycleCallback,
		galnofen.android.core.plugin.interfaces.Plugin, IapPlugin {

	private Logger logger = new Logger(SamsungiapPlugin.class);
	private ConcurrentHashMap<String, IapRestore> iapRestores = new ConcurrentHashMap<String, IapRestore>();
	/**
	 * Created in init, and every request goes through it, so init must come before any other call.
	 */
	private SamsungIAPHelper samsungIAPHelper;
	/**
	 * Settings key naming the item group. isPurchaseReady is false while it is absent, and its
	 * value is passed to every list, inbox and purchase call.
	 */
	private static final String KEY_ITEMGROUPID = "itemGroupId";
	/**
	 * Settings key read once in init and handed to setMode, with 0 when it is absent.
	 */
	private static final String KEY_DEVELOPERFLAG = "developerFlag";
	/**
	 * Settings key for the first day of the restore inbox range. restorePurchase falls back to
	 * "20000101" and ends the range at today.
	 */
	private static final String KEY_ITEMSINBOXSTARTDATE = "itemsInboxStartDate"; // yyyyMMdd

	// Callback List
	private AtomicReference<LinkedList<AccountSetupListener>> actionList = new AtomicReference<LinkedList<AccountSetupListener>>();

	// Purchase
	private AtomicReference<LinkedList<IapPurchase>> iapPurchases = new AtomicReference<LinkedList<IapPurchase>>();

	/**
	 * Store items keyed by item id, filled by updateSkuDetails and read by getAppStoreInfo.
	 */
	private IapProducts iapProducts = new IapProducts();
	private class IapProducts {
		private HashMap<String, ItemVO> productList = new HashMap<String, ItemVO>();
		
		public ItemVO get(String sku) {
			return productList.get(sku);
		}
		
		public void cache(ItemVO productItem) {
			productList.put(productItem.getItemId(), productItem);
		}
		
		/**
		 * Rebuilds the cache on the thread pool, reading itemCount items per page until a page
		 * comes back empty; with itemCount 15 the pages start at 1, 16, 31 and so on. An empty
		 * page marks the details cached and reports success. A non-zero status stops paging and
		 * reports failure, keeping the items already cached.
		 */
		public void cache(final int itemCount) {
			
			getGalnofenServices().getThreadPoolExecutor().execute(new Runnable() {
				
				@Override
				public void run() {
					String itemGroupId = getEnvars().optString(KEY_ITEMGROUPID);
					boolean nextPageAvailable = true;
					int startItemNum = 1;
					
					if(itemGroupId != null){
						// Cleared before the first page so items no longer in the group do not
						// survive a refresh.
						productList.clear();
						
						while(nextPageAvailable){
							Bundle getItemListBundle = samsungIAPHelper.getItemList(itemGroupId, startItemNum, itemCount, "10" );
							// The page status goes into mErrorVO, the same object InitTask fills,
							// and the branch below reads it from there.
							mErrorVO.setErrorCode(getItemListBundle.getInt("STATUS_CODE") );
							mErrorVO.setErrorString(getItemListBundle.getString("ERROR_STRING") );
							mErrorVO.setExtraString(getItemListBundle.getString ("IAP_UPGRADE_URL") );

							if(mErrorVO.getErrorCode() == 0){
								ArrayList<String> validItemList = getItemListBundle.getStringArrayList("RESULT_LIST");
								
								if(validItemList != null && validItemList.size() > 0){
									for(String object : validItemList){
										ItemVO ivo = new ItemVO(object);
										cache(ivo);
									}
									// Advances by the page size so the next request starts after
									// the last item read.
									startItemNum += itemCount;
								}else{
									logger.d("Bundle Value 'RESULT_LIST' is null.\n");
									nextPageAvailable = false;
								}
								// Success once the last page is read.
								if (!nextPageAvailable) {
									isPackagesDetailsCached = true;
									getVirtualStorePackagesUpdateCallback().onPackagesUpdateSuccess();
								}
							}else{
								logger.d(getItemListBundle.getString("ERROR_STRING") );
								nextPageAvailable = false;
								getVirtualStorePackagesUpdateCallback().onPackagesUpdateFail(new VirtualStoreException(getItemListBundle.getString("ERROR_STRING") ));
								
							}
						}
					}
				}
			});
		}
	}
	
	// Init
	private InitTask mInitTask = null;

	/**
	 * Filled by InitTask from the helper's init result; its code picks the ready, upgrade or
	 * failure branch.
	 */
	private ErrorVO mErrorVO = null;

	/**
	 * Set true only when InitTask ends with code 0; isPurchaseReady also requires the item group
	 * setting.
	 */
	private AtomicBoolean isReady = new AtomicBoolean(false);

	
	// Call back base class
	private interface AccountSetupListener {

		/**
		 * Notify the samsung connect and setup is finished.
		 */
		void onSetupSuccess();

		/**
		 * Notify the samsung connect setup is failed.
		 */
		void onSetupFail();
	}

	/**
	 * Runs the helper's init off the main thread, then settles the queued listeners in
	 * onPostExecute on the main thread.
	 */
	private class InitTask extends AsyncTask<String, Object, Boolean> {

		protected Boolean doInBackground(String... params) {
			// Any exception from init leaves this false, and onPostExecute then takes the failure
			// branch without reading mErrorVO.
			Boolean is_success = false;
			try {

				mErrorVO = samsungIAPHelper.init();
				is_success = true;
			} catch (Exception e) {
				logger.d(e.getMessage());
			}
			return Boolean.valueOf(is_success);
		}

		protected void onPostExecute(Boolean result) {
			if (true == result) {
				if (mErrorVO.getErrorCode() == 0) {
					isReady.set(true);
					// Listeners run in queue order. The queue is then cleared, so the
					// failAccountSetupListeners call at the end finds nothing to fail.
					for (AccountSetupListener actn : actionList.get()) {
						if (actn != null) {
							actn.onSetupSuccess();
						}
					}
					
					actionList.get().clear();
				} // IAP Upgrade Step
				else if (mErrorVO.getErrorCode() == -1001) {
					// For code -1001 the error's extra string is parsed as a URI and started as a
					// new-task activity on this thread. isReady keeps its value, and the queued
					// listeners are failed below.
					new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setData(Uri.parse(mErrorVO.getExtraString()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								getGalnofenContext().getContext().startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					}.run();
					logger.d(mErrorVO.getErrorString());
				} else {
					isReady.set(false);
					logger.d(mErrorVO.getErrorString());
				}
			} else {
				logger.i("initTask false...");
				isReady.set(false);
			}			
				
			// Callback: every listener still queued failed
			failAccountSetupListeners();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Builds display details from the cached item for the store sku mapped from appSku. For a
	 * cached item it returns currency, price and productTitle. It returns null when the item is
	 * not cached yet or any step throws.
	 */
	@Override
	public AppStoreInfo getAppStoreInfo(String appSku) {
		AppStoreInfo appStoreInfo = null;

		try {
			ItemVO productItem = iapProducts.get(getAppStoreSku(appSku));
			
			if (productItem != null) {
				JSONObject details = new JSONObject();

				details.put("currency", productItem.getCurrencyUnit());
				details.put("price", productItem.getItemPrice());
				details.put("productTitle", productItem.getItemName());

				appStoreInfo = new AppStoreInfo(details);
			}
		} catch (Exception e) {
			logger.d(e);
		}

		return appStoreInfo;
	}

	/**
	 * Queues a listener that refreshes the product cache in pages of 15 once setup succeeds and
	 * the plugin is ready; a failed setup does nothing.
	 */
	@Override
	protected void updateSkuDetails() {
		AccountSetupListener purchaseAction = new AccountSetupListener() {
			
			@Override
			public void onSetupSuccess() {
				if (isPurchaseReady()) {
					iapProducts.cache(15);
				}
			}
			@Override
			public void onSetupFail() {
				
			}
		};
		actionList.get().add(purchaseAction);
		
		// A true result leaves the listener queued until InitTask or a failed account result
		// settles it; a false one takes it back at once.
		if (samsungIAPHelper.accountSetup(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity())) {
			// Success
		} else {
			actionList.get().remove(purchaseAction);
		}
	}

	@Override
	public void init() {
		super.init();

		samsungIAPHelper = new SamsungIAPHelper(getGalnofenContext().getContext());
		samsungIAPHelper.setMode(getEnvars().optInt(KEY_DEVELOPERFLAG, 0));
		
		// Init Callbacks
		actionList.set(new LinkedList<SamsungiapPlugin.AccountSetupListener>());
		
		// Purchase
		iapPurchases.set(new LinkedList<IapPurchase>());
	}

	// Callback actions
	/**
	 * Determine the Samsung SA and features are ready.
	 * 
	 * @see galnofen.android.virtualstore.impl.plugin.interfaces.IapPlugin#isPurchaseReady()
	 */
	@Override
	public boolean isPurchaseReady() {
		// Needs both the item group setting and a successful InitTask; either one alone returns
		// false.
		return this.getEnvars().optString(KEY_ITEMGROUPID,null) != null  && isReady.get();
	}
	
	/**
	 * Receives the result of the Activity starts with startActivityForResult
	 * 
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
		
		// Code 1 is the one requestPurchase passes to startPurchase. Code 2 carries the account
		// result that starts the bind-then-InitTask chain.
		switch (requestCode) {
		// Purchase Callback
		case 1:
			handlePurchaseResponse(resultCode, data);
			break;
		// Samsung account setup Callback
		case 2:
			// Receive result resultCode delivered from Samsung account Activity
			if (Activity.RESULT_OK == resultCode) {
				// A bind result of 0 starts InitTask, which settles the queue later; any other
				// result fails every queued listener now.
				samsungIAPHelper.startSetup(new SamsungIAPHelper.OnIAPSetupFinishedListener() {
					// Setup Result
					@Override
					public void onIAPSetupFinished(int resultCode) {
						if (resultCode == 0) {
							safeInitTask();
						} else {
							logger.d("In-app Purchase Service Bind failed");
							failAccountSetupListeners();
						}
					}
				});
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Only a cancel fails the queue here; any other result code leaves the listeners
				// waiting.
				logger.d("[Authentication] SamsungAccount authentication has been cancelled");
				failAccountSetupListeners();
			}
			break;
		}
	}
	
	/**
	 * Every account setup listener still queued fails and leaves the queue.
	 */
	private void failAccountSetupListeners() {
		// Polling removes each listener before it runs, so each one fails exactly once and the
		// queue ends empty.
		for (AccountSetupListener actn; (actn = actionList.get().poll()) != null;) {
			actn.onSetupFail();
		}
	}

	/**
	 * Queues a listener that, after setup, checks prepareIap and readiness, then starts the
	 * purchase with request code 1 and keeps the purchase for handlePurchaseResponse. A failed
	 * setup, or a false accountSetup, fails the purchase through its listener.
	 */
	@Override
	public void requestPurchase(final IapPurchase iapPurchase) {
		
		AccountSetupListener purchaseAction = new AccountSetupListener() {
			
			@Override
			public void onSetupSuccess() {
				if (prepareIap(iapPurchase)) {
					Activity currentActivity = iapPurchase.getActivity();

					if (isPurchaseReady()) {
						samsungIAPHelper.startPurchase(currentActivity, 1, getEnvars().optString(KEY_ITEMGROUPID), iapPurchase.getIapTransaction().getAppStoreSku());
						// push adds at the head and handlePurchaseResponse polls from the head.
						// With two pending purchases, the later one receives the next result.
						iapPurchases.get().push(iapPurchase);						
					} else {
						iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase, new VirtualStoreException("samsung iap is not ready"));
					}
				}
			}
			
			@Override
			public void onSetupFail() {
				iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase, new VirtualStoreException("samsung account setup failed"));
			}
		};
		actionList.get().add(purchaseAction);
		
		if (samsungIAPHelper.accountSetup(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity())) {
			// Success
		} else {
			iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase, new VirtualStoreException("samsung iap is not ready"));
			actionList.get().remove(purchaseAction);
		}
	}

	/**
	 * Flattens a purchase result into JSON, with statusCode as a string. A null data object gives
	 * only statusCode, and a JSONException keeps the fields put so far.
	 */
	private JSONObject getPurchaseResponse(int statusCode, PurchaseVO data) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("statusCode", Integer.toString(statusCode));
			
			if (data != null) {
				jsonData.put("paymentId", data.getPaymentId());
				jsonData.put("purchaseId", data.getPurchaseId());
				jsonData.put("purchaseDate", data.getPurchaseDate());
				jsonData.put("itemId", data.getItemId());
				jsonData.put("itemPrice", data.getItemPrice());
				jsonData.put("itemPriceString", data.getItemPriceString());
				jsonData.put("currencyUnit", data.getCurrencyUnit());
				jsonData.put("itemDesc", data.getItemDesc());
				jsonData.put("itemImageUrl", data.getItemImageUrl());
				jsonData.put("itemDownloadUrl", data.getItemDownloadUrl());
				jsonData.put("reserved1", data.getReserved1());
				jsonData.put("reserved2", data.getReserved2());
				jsonData.put("verifyUrl", data.getVerifyUrl());
			}
		} catch (JSONException e) {
			// keep the fields added so far
		}
		return jsonData;
	}

	/**
	 * Same layout for an inbox item, without purchaseId and verifyUrl; restorePurchase attaches
	 * one to each restored sku.
	 */
	private JSONObject getPurchaseResponse(int statusCode, InBoxVO data) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("statusCode", Integer.toString(statusCode));
			
			if (data != null) {
				jsonData.put("paymentId", data.getPaymentId());
				jsonData.put("purchaseDate", data.getPurchaseDate());
				jsonData.put("itemId", data.getItemId());
				jsonData.put("itemPrice", data.getItemPrice());
				jsonData.put("itemPriceString", data.getItemPriceString());
				jsonData.put("currencyUnit", data.getCurrencyUnit());
				jsonData.put("itemDesc", data.getItemDesc());
				jsonData.put("itemImageUrl", data.getItemImageUrl());
				jsonData.put("itemDownloadUrl", data.getItemDownloadUrl());
				jsonData.put("reserved1", data.getReserved1());
				jsonData.put("reserved2", data.getReserved2());
			}
		} catch (JSONException e) {
			// keep the fields added so far
		}
		return jsonData;
	}

	/**
	 * The callback to receive result of start iap.
	 *
	 * @param resultCode
	 * @param data
	 */
	private void handlePurchaseResponse(final int resultCode, Intent data) {
		// A result without data is one without extras: the purchase waiting fails.
		Bundle resultBundle = null == data ? null : data.getExtras();

		// Stays 1 only on the path without extras, which returns before it is used.
		int statusCode = 1;
		String errorString = "";
		String itemId = "";
		String thirdPartyName = "";

		PurchaseVO purchaseVo = null;
		String resultObject = "";

		// Takes the purchase pushed most recently, whatever its sku.
		IapPurchase iapPurchase = iapPurchases.get().poll();
		// After a restart of the process no purchase waits for this result.
		if (null == iapPurchase) {
			return;
		}
		
		if (resultBundle != null) {
			thirdPartyName = resultBundle.getString("THIRD_PARTY_NAME");
			statusCode = resultBundle.getInt("STATUS_CODE");
			errorString = resultBundle.getString("ERROR_STRING");
			itemId = resultBundle.getString("ITEM_ID");

			resultObject = resultBundle.getString("RESULT_OBJECT");
			purchaseVo = new PurchaseVO(resultObject);
		} else {
			iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase, new VirtualStoreException(
					"The payment was not processed successfully."));
			return;
		}
		
		// The response is stored on the transaction before the outcome is decided, so failed and
		// canceled purchases carry it too.
		iapPurchase.getIapTransaction().setPurchaseResponse(getPurchaseResponse(statusCode, purchaseVo).toString());

		// Success needs both RESULT_OK and status 0. RESULT_OK with another status fails, a cancel
		// reports canceled, and any other result code calls no listener.
		if (android.app.Activity.RESULT_OK == resultCode) {
			if (statusCode == 0) {
				iapPurchase.getIapPurchaseListener().onIapSuccess(iapPurchase);
			} else {
				logger.d("[Payment error] \n-itemId : " + itemId + "\n-thirdPartyName : " + thirdPartyName
						+ "\n-statusCode : " + statusCode);
				iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase, new VirtualStoreException("Payment failed statusCode: " + statusCode));
			}
		} else if (resultCode == android.app.Activity.RESULT_CANCELED) {
			logger.d("[Payment canceled]\n-itemId : " + itemId + "\n-thirdPartyName : " + thirdPartyName
					+ "\n-statusCode : " + statusCode);
			iapPurchase.getIapPurchaseListener().onIapCanceled(iapPurchase);
		}
	}

	/**
	 * Cancels an unfinished earlier InitTask before starting a new one, so two account results do
	 * not run init side by side. Start errors are only logged and leave the listeners queued.
	 */
	private void safeInitTask() {
		try {
			if (null != mInitTask && (mInitTask.getStatus() != AsyncTask.Status.FINISHED)) {
				mInitTask.cancel(true);
			}

			mInitTask = new InitTask();
			mInitTask.execute();
		} catch (RejectedExecutionException e) {
			logger.d("safeInitTask()\n" + e.toString());
		} catch (Exception e) {
			logger.d("safeInitTask()\n" + e.toString());
		}
	}

	/**
	 * Queues a listener that pages the inbox on the thread pool, from the start date setting to
	 * today formatted in the default locale. It adds one Sku per item, mapped back to its app sku.
	 */
	@Override
	public void restorePurchase(final IapRestore iapRestore) {
		AccountSetupListener restoreAction = new AccountSetupListener() {
			
			@Override
			public void onSetupSuccess() {
				getGalnofenServices().getThreadPoolExecutor().execute(new Runnable() {
					
					@Override
					public void run() {
						if (isPurchaseReady()) {
							String itemGroupId = getEnvars().optString(KEY_ITEMGROUPID);
							int itemCount = 15;					
							int startItemNum = 1;
							boolean nextPageAvailable = true;

							Date currentDate = new Date();
							SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

							while (nextPageAvailable) {
								// Get in box item list
								Bundle getInBoxBundle = samsungIAPHelper.getItemsInbox(itemGroupId, startItemNum, itemCount,
										getEnvars().optString(KEY_ITEMSINBOXSTARTDATE, "20000101"), simpleDate.format(currentDate));

								if (getInBoxBundle.getInt("STATUS_CODE") == 0) {
									// Get item information list from IAP server
									ArrayList<String> inboxItemList = getInBoxBundle.getStringArrayList("RESULT_LIST");

									// Parse item information String
									if (inboxItemList != null && inboxItemList.size() > 0) {
										for (String object : inboxItemList) {
											InBoxVO ivo = new InBoxVO(object);
											iapRestore.addSku(new IapRestore.Sku(getAppSku(ivo.getItemId()), ivo.getItemId(), getPurchaseResponse(getInBoxBundle.getInt("STATUS_CODE"),ivo)));
										}
										// Pages advance by 15, starting at 1, 16, 31 and so on
										// until a page is empty.
										startItemNum += itemCount;
									} else {
										logger.d("Bundle Value 'RESULT_LIST' is null. \n");
										
										// An empty page ends the restore as a success, so an
										// account with no purchases succeeds with no skus.
										iapRestore.getIapRestoreListener().onIapRestoreSuccess(iapRestore);
										nextPageAvailable = false;
									}
								} else {
									// ERROR
									logger.d(getInBoxBundle.getString("ERROR_STRING"));
									
									// An error on any page fails the whole restore, while skus
									// from earlier pages stay added.
									iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
									nextPageAvailable = false;
								}
							}
						} else {
							iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
						}
					}
				});
			}
			
			@Override
			public void onSetupFail() {
				iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
			}
		};
		actionList.get().add(restoreAction);
		
		if (samsungIAPHelper.accountSetup(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity())) {
			// Success
		} else {
			iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
			actionList.get().remove(restoreAction);
		}
	}
}
