package galnofen.android.virtualstore.impl.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.GalnofenException;

import org.json.JSONObject;

/**
 * A restore handed to an IAP plugin: it adds the SKUs the store reports as bought, then tells
 * its listener.
 */
public class IapRestore {
	/**
	 * Copy-on-write: the plugin may add SKUs while others iterate, and an iteration never sees an
	 * add made after it began. getSkus hands out this same list, not a copy.
	 */
	private final List<Sku> skus = new CopyOnWriteArrayList<Sku>();
	private final IapRestoreListener iapRestoreListener;
	/**
	 * Volatile: the plugin sets it and the listener reads it, possibly on another thread.
	 */
	private volatile GalnofenException galnofenException;

	public interface IapRestoreListener {
		void onIapRestoreSuccess(IapRestore iapRestore);

		void onIapRestoreFailed(IapRestore iapRestore);
	}

	/**
	 * A bought item: the package id (null when no package has that store SKU), the store SKU and
	 * the store's response for it.
	 */
	public static class Sku {
		private final String appSku;
		private final String appStoreSku;
		private final JSONObject purchaseResponse;

		public Sku(String appSku, String appStoreSku, JSONObject purchaseResponse) {
			this.appSku = appSku;
			this.appStoreSku = appStoreSku;
			this.purchaseResponse = purchaseResponse;
		}

		public String getAppSku() {
			return appSku;
		}

		public String getAppStoreSku() {
			return appStoreSku;
		}

		public JSONObject getPurchaseResponse() {
			return purchaseResponse;
		}
	}

	public IapRestore(IapRestoreListener iapRestoreListener) {
		this.iapRestoreListener = iapRestoreListener;
	}

	public void addSku(Sku sku) {
		skus.add(sku);
	}

	public List<Sku> getSkus() {
		return skus;
	}

	public IapRestoreListener getIapRestoreListener() {
		return iapRestoreListener;
	}

	/**
	 * Why the restore failed; null when the plugin gave no reason.
	 */
	public GalnofenException getGalnofenException() {
		return galnofenException;
	}

	public void setGalnofenException(GalnofenException galnofenException) {
		this.galnofenException = galnofenException;
	}
}
