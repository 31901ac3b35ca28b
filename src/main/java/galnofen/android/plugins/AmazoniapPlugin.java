/*
 * Connects the Amazon in-app purchasing SDK to the virtual store. init registers an
 * AmazonPurchasingProxy, and the SDK's asynchronous responses arrive there, matched to their
 * callers by request id. Purchases are tracked through the base class's request map, restores
 * through restoreRequests, and product details through IapProducts, which updateSkuDetails fills
 * by requesting item data for the mapped store SKUs. Responses are turned into JSON records that
 * are stored on the transaction or restore entry. isPurchaseReady chooses which store app package
 * to check from the sandbox flag reported by onSdkAvailable.
 */
package galnofen.android.plugins;

import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.util.Logger;
import galnofen.android.virtualstore.AppStoreInfo;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.impl.data.IapPurchase;
import galnofen.android.virtualstore.impl.data.IapRestore;
import galnofen.android.virtualstore.impl.plugin.BaseIapPlugin;
import galnofen.android.virtualstore.impl.plugin.interfaces.IapPlugin;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "1.1")
public class AmazoniapPlugin extends BaseIapPlugin implements galnofen.android.core.plugin.interfaces.Plugin, IapPlugin {

	/**
	 * Store app packages whose presence isPurchaseReady checks; the tester package applies in
	 * sandbox mode.
	 */
	private static final String AMAZON_STORE_PACKAGE = "com.amazon.venezia"; 
	private static final String AMAZON_STORE_SDKTESTER_PACKAGE = "com.amazon.mas.test"; 
	
	Logger log = new Logger(AmazoniapPlugin.class);
	
	/**
	 * Maps the SDK id of each outstanding purchase-updates request to its restore. An entry is
	 * re-keyed when more pages follow and removed when the restore finishes or fails.
	 */
	private ConcurrentHashMap<String, IapRestore> restoreRequests = new ConcurrentHashMap<String, IapRestore>();
	private AmazonPurchasingProxy amazonPurchasingProxy;
	
	private IapProducts iapProducts = new IapProducts();
	
	/**
	 * cache(Set) only starts an asynchronous item request. Results enter the map later through
	 * cache(Item) from onItemDataResponse, and a second item with the same SKU replaces the first.
	 */
	private class IapProducts {
		private HashMap<String, Item> productList = new HashMap<String, Item>();  
		
		public void cache(Item item) {
			productList.put(item.getSku(), item);
		}
		
		public void cache(Set<String> skus) {
			PurchasingManager.initiateItemDataRequest(skus);
		}
		
		public Item get(String sku) {
			return productList.get(sku);
		}
	}
	
	public class AmazonPurchasingProxy extends BasePurchasingObserver {

		/**
		 * Stays false until onSdkAvailable reports the mode.
		 */
		private boolean isSandboxMode = false;
		
		public AmazonPurchasingProxy(Context context) {
			super(context);
		}
	
		public boolean isSandboxMode() {
			return isSandboxMode;
		}
		
		@Override
		public void onItemDataResponse(ItemDataResponse ider) {
			super.onItemDataResponse(ider);
			// Any status other than FAILED caches whatever items came back and reports success.
			if (!ider.getItemDataRequestStatus().equals(ItemDataResponse.ItemDataRequestStatus.FAILED)) {
				for (String sku : ider.getItemData().keySet()) {
					iapProducts.cache(ider.getItemData().get(sku));
				}
				isPackagesDetailsCached = true;
				getVirtualStorePackagesUpdateCallback().onPackagesUpdateSuccess();				
			} else {
				getVirtualStorePackagesUpdateCallback().onPackagesUpdateFail(new VirtualStoreException("item data request failed"));
			}
		}
		
		@Override
		public void onPurchaseResponse(PurchaseResponse pr) {
			String requestId = pr.getRequestId();
			// The record is looked up before it is removed, and removal happens whatever the
			// outcome, so a repeated response for the same id only logs a warning.
			IapPurchase possiblePreviousRecord = getIapPurchase(requestId);
			removeIapRequest(requestId);
			if (possiblePreviousRecord != null) {
				// The response JSON is stored before branching, so the transaction carries it on
				// both success and failure.
				possiblePreviousRecord.getIapTransaction().setPurchaseResponse(getPurchaseResponse(pr).toString());
				switch (pr.getPurchaseRequestStatus()) {
					case SUCCESSFUL:
						// The transaction is saved to the store before the listener hears of the
						// success.
						possiblePreviousRecord.getManager().getIapStore().save(possiblePreviousRecord.getIapTransaction());
	    				possiblePreviousRecord.getIapPurchaseListener().onIapSuccess(possiblePreviousRecord);
						break;
					default:
						// Every status other than SUCCESSFUL fails the purchase, with the status
						// text as the exception message.
						possiblePreviousRecord.getIapPurchaseListener().onIapFailed(possiblePreviousRecord, new VirtualStoreException(pr.getPurchaseRequestStatus().toString()));
						break;
				}
			} else {
				log.w("no previous record for amazon purchase response, requestId: "+requestId);
			}
		}
		
	    @Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse pur) {
			// Responses whose id is not in restoreRequests are ignored.
			if (restoreRequests.containsKey(pur.getRequestId())) {
				IapRestore restore = restoreRequests.get(pur.getRequestId());
				switch (pur.getPurchaseUpdatesRequestStatus()) {
				case SUCCESSFUL:
					for (Receipt receipt : pur.getReceipts()) {
						String sku = receipt.getSku(); 
						// Each receipt becomes a restored SKU: the app SKU mapped from the store
						// SKU, the store SKU, and JSON built from that receipt alone.
						IapRestore.Sku s = new IapRestore.Sku(getAppSku(sku), sku, getPurchaseResponse(pur, sku));
						restore.addSku(s);
					}
					// more receipts pending: continue from the returned offset under a new request id
					if (pur.isMore()) {
						String requestId = PurchasingManager.initiatePurchaseUpdatesRequest(pur.getOffset());
						restoreRequests.put(requestId, restore);
						restoreRequests.remove(pur.getRequestId());
					} else {
						// The listener hears nothing until the last page, so SKUs from every page
						// accumulate on the same restore object.
						restore.getIapRestoreListener().onIapRestoreSuccess(restore);
						restoreRequests.remove(pur.getRequestId());
					}
					
					break;
				default:
					// A failed page fails the whole restore, with the status name as the exception
					// message.
					restore.setGalnofenException(new GalnofenException(pur.getPurchaseUpdatesRequestStatus().name()));
					restore.getIapRestoreListener().onIapRestoreFailed(restore);
					restoreRequests.remove(pur.getRequestId());
					break;
				}
			}
		}
		
		@Override
		public void onSdkAvailable(boolean isSandboxMode) {
			log.d("SandboxMode="+isSandboxMode);
			this.isSandboxMode = isSandboxMode;
		}
	}
	
	/**
	 * Receipt fields are added only when a receipt exists, and subscription dates are written as
	 * epoch milliseconds. A JSONException is swallowed, so a partly filled object can be returned.
	 */
	private JSONObject getPurchaseResponse(PurchaseResponse resp) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", resp.getUserId());
			jsonObj.put("purchaseRequestStatus", resp.getPurchaseRequestStatus().name());
			jsonObj.put("requestId", resp.getRequestId());
			
			if (resp.getReceipt() != null) {
				jsonObj.put("itemType", resp.getReceipt().getItemType().name());
				jsonObj.put("purchaseToken", resp.getReceipt().getPurchaseToken());
				jsonObj.put("sku", resp.getReceipt().getSku());
				if (resp.getReceipt().getSubscriptionPeriod() != null) {
					SubscriptionPeriod subscriptionPeriod = resp.getReceipt().getSubscriptionPeriod();
					if (subscriptionPeriod.getStartDate() != null) {
						jsonObj.put("startDate", resp.getReceipt().getSubscriptionPeriod().getStartDate().getTime());
					} else {
						jsonObj.put("startDate", null);
					}
					if (subscriptionPeriod.getEndDate() != null) {
						jsonObj.put("endDate", resp.getReceipt().getSubscriptionPeriod().getEndDate().getTime());
					} else {
						jsonObj.put("endDate", null);
					}
				}
			}
		} catch (JSONException e) {
		}
		return jsonObj;
	}
	
	/**
	 * Only the first receipt whose SKU matches reqSku is copied. Its subscription dates use
	 * different key names from the purchase overload and are left out when absent.
	 */
	private JSONObject getPurchaseResponse(PurchaseUpdatesResponse resp, String reqSku) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", resp.getUserId());
			jsonObj.put("purchaseUpdatesRequestStatus", resp.getPurchaseUpdatesRequestStatus().name());
			jsonObj.put("requestId", resp.getRequestId());
			if (resp.getReceipts() != null) {
				for (Receipt receipt : resp.getReceipts()) {
					if (receipt.getSku().equals(reqSku)) {
						jsonObj.put("itemType", receipt.getItemType().name());
						jsonObj.put("purchaseToken", receipt.getPurchaseToken());
						jsonObj.put("sku", receipt.getSku());
						if (receipt.getSubscriptionPeriod() != null) {
							SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
							if (subscriptionPeriod.getStartDate() != null) {
								jsonObj.put("subscriptionStartDate", receipt.getSubscriptionPeriod().getStartDate().getTime());
							}
							if (subscriptionPeriod.getEndDate() != null) {
								jsonObj.put("subscriptionEndDate", receipt.getSubscriptionPeriod().getEndDate().getTime());
							}
						}
						break;
					}
				}
			}
		} catch (JSONException e) {
			log.d(e);
		}
		return jsonObj;
	}
	
	@Override
	public void init(){
		super.init();
		// The proxy is built with the app context and registered as the observer that receives the
		// SDK's responses.
		amazonPurchasingProxy = new AmazonPurchasingProxy(getGalnofenContext().getContext());
        PurchasingManager.registerObserver(amazonPurchasingProxy);
	}
	
	@Override
	public boolean isPurchaseReady() {
		// The sandbox flag decides whether the tester app or the store app must be installed.
		if (amazonPurchasingProxy.isSandboxMode()) {
			return isPackageAvailable(AMAZON_STORE_SDKTESTER_PACKAGE);			
		} else {
			return isPackageAvailable(AMAZON_STORE_PACKAGE);			
		}
	}
	
	@Override
    public void requestPurchase(IapPurchase purchase) {
		// Only prepared purchases are sent. The purchase is stored under the returned request id
		// so that onPurchaseResponse can find it.
		if (prepareIap(purchase)) {
	        String requestId = PurchasingManager.initiatePurchaseRequest(purchase.getIapTransaction().getAppStoreSku());
	        addIapRequest(requestId, purchase);
		}
	}
	
	@Override
    public void restorePurchase(IapRestore restore) {
    	// Every restore starts from Offset.BEGINNING, so it asks for the full purchase history
    	// page by page.
    	String requestId = PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
    	restoreRequests.put(requestId, restore);
	}

	@Override
	protected void updateSkuDetails() {
		HashSet<String> amazonSkus = new HashSet<String>();
		// Packages without a store SKU are skipped, and the set drops duplicate SKUs shared by
		// several packages.
		for (ProductPackage pp : getAllProductPackages()) {
			String sku = getAppStoreSku(pp.getPackageId());
			if (sku != null && !amazonSkus.contains(sku)) {
				amazonSkus.add(sku);
			}
		}
		iapProducts.cache(amazonSkus);
	}
	
	@Override
	public AppStoreInfo getAppStoreInfo(String packageId) {
		AppStoreInfo appStoreInfo = null;
		try {
			// Returns null when the item is not cached yet or any step throws. When
			// getPriceAndCurrency returns null, only the title is set; otherwise index 0 supplies
			// the currency and index 1 the price.
			Item item = iapProducts.get(getAppStoreSku(packageId));
			if (item != null) {
				JSONObject details = new JSONObject();
				String[] currAndPrice = getPriceAndCurrency(item.getPrice());
				if (currAndPrice != null) {
					details.put("currency", currAndPrice[0]);
					details.put("price", currAndPrice[1]);
				}
				details.put("productTitle", item.getTitle());
				appStoreInfo = new AppStoreInfo(details);
			}
		} catch (Exception e) {
			log.d(e);
		}
        return appStoreInfo;
	}
}
