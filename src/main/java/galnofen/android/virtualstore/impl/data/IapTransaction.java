package galnofen.android.virtualstore.impl.data;

import java.util.UUID;

import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.virtualstore.AppStoreInfo;
import galnofen.android.virtualstore.ProductPackage;

/**
 * One purchase of a package in an app store: its id, the store's SKU and the store's response.
 */
public class IapTransaction {
	/**
	 * Fixed at construction: a fresh random UUID per transaction, reported as the tracked
	 * purchase's id.
	 */
	private final String id = UUID.randomUUID().toString();
	private final ProductPackage productPackage;
	/**
	 * Volatile: these are set after construction and may be read on a different thread from the
	 * one that wrote them.
	 */
	private volatile String appStoreSku;
	private volatile String purchaseResponse;

	public IapTransaction(ProductPackage productPackage) {
		this.productPackage = productPackage;
	}

	public String getId() {
		return id;
	}

	public ProductPackage getProductPackage() {
		return productPackage;
	}

	/**
	 * Null until the IAP plugin has found the package's SKU.
	 */
	public String getAppStoreSku() {
		return appStoreSku;
	}

	public void setAppStoreSku(String appStoreSku) {
		this.appStoreSku = appStoreSku;
	}

	/**
	 * The store's response as JSON text; null until it answered.
	 */
	public String getPurchaseResponse() {
		return purchaseResponse;
	}

	public void setPurchaseResponse(String purchaseResponse) {
		this.purchaseResponse = purchaseResponse;
	}

	/**
	 * One package bought, at the store's price when the store told it (else 0 and no currency).
	 */
	public TrackIapInfo getTrackIapInfo() {
		AppStoreInfo info = productPackage.getAppStoreInfo();
		// Quantity is always 1. Store info of 0.99 "USD" gives (id, sku, 0.99, 1, "USD"). With no
		// store info it gives (id, sku, 0, 1, null). The sku is null if prepareIap has not set it
		// yet.
		return new TrackIapInfo(id, appStoreSku, info == null ? 0 : info.getPrice(), 1, info == null ? null : info.getCurrency());
	}
}
