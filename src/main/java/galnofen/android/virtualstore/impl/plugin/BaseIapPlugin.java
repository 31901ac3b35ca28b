package galnofen.android.virtualstore.impl.plugin;

import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.VirtualStoreIapAppStoreSkuNotAvailableException;
import galnofen.android.virtualstore.impl.VirtualStoreManager;
import galnofen.android.virtualstore.impl.data.IapPurchase;
import galnofen.android.virtualstore.impl.data.IapTransaction;
import galnofen.android.virtualstore.impl.plugin.interfaces.IapPlugin;

/**
 * Base of the IAP plugins: the catalogue's SKUs of the plugin's store (each package's "skus"
 * under the plugin's name), the purchases waiting for the store's answer by request id, and the
 * callers waiting for the store's details of the packages (updateSkuDetails fetches them).
 */
public abstract class BaseIapPlugin extends BasePlugin implements IapPlugin {
	/** A price with its currency before or after it: "$0.99", "0,99 €". */
	private static final Pattern PRICE = Pattern.compile("([^\\d\\s.,]*)\\s*(\\d[\\d.,]*)\\s*([^\\d\\s.,]*)");

	/**
	 * Set by the subclass once the store's details are in. While it is false, every
	 * updatePackagesDetails call asks the store again.
	 */
	protected volatile boolean isPackagesDetailsCached;
	/**
	 * Guarded by itself.
	 */
	private final List<VirtualStorePackagesUpdateCallback> waiting = new ArrayList<VirtualStorePackagesUpdateCallback>();
	/**
	 * Keyed by the request id the plugin passes to addIapRequest. It is concurrent so the store's
	 * answers can be looked up from any thread.
	 */
	private final ConcurrentHashMap<String, IapPurchase> iapRequests = new ConcurrentHashMap<String, IapPurchase>();

	/**
	 * Asks the store for the details of the catalogue's packages; the plugin tells
	 * getVirtualStorePackagesUpdateCallback() when they came.
	 */
	protected abstract void updateSkuDetails();

	@Override
	public String getName() {
		// Locale.US keeps the lowercasing the same in every device locale, e.g. GooglePlayPlugin
		// gives "googleplay". This name keys the catalogue's SKUs, so renaming the class changes
		// which SKUs are found.
		return getClass().getSimpleName().replaceFirst("Plugin$", "").toLowerCase(Locale.US);
	}

	@Override
	public void updatePackagesDetails(VirtualStorePackagesUpdateCallback callback) {
		if (!isPackagesDetailsCached) {
			// Queued before the request, so an answer that arrives at once still finds the
			// callback.
			if (callback != null) {
				synchronized (waiting) {
					waiting.add(callback);
				}
			}
			updateSkuDetails();
		} else if (callback != null) {
			callback.onPackagesUpdateSuccess();
		}
	}

	/**
	 * Passes the outcome of the store's details on to those waiting for them, once each.
	 */
	protected VirtualStorePackagesUpdateCallback getVirtualStorePackagesUpdateCallback() {
		return new VirtualStorePackagesUpdateCallback() {
			@Override
			public void onPackagesUpdateSuccess() {
				for (VirtualStorePackagesUpdateCallback callback : takeWaiting()) {
					callback.onPackagesUpdateSuccess();
				}
			}

			@Override
			public void onPackagesUpdateFail(VirtualStoreException e) {
				for (VirtualStorePackagesUpdateCallback callback : takeWaiting()) {
					callback.onPackagesUpdateFail(e);
				}
			}
		};
	}

	private List<VirtualStorePackagesUpdateCallback> takeWaiting() {
		synchronized (waiting) {
			// Copy and clear under the lock, then call the callbacks outside it. Each callback is
			// told once, and one added during the calls waits for the next answer.
			List<VirtualStorePackagesUpdateCallback> taken = new ArrayList<VirtualStorePackagesUpdateCallback>(waiting);
			waiting.clear();
			return taken;
		}
	}

	/**
	 * Finds the package's SKU in this store and tells the trackers of the purchase; false (and the
	 * purchase failed) when the package has no SKU here.
	 */
	protected boolean prepareIap(IapPurchase purchase) {
		IapTransaction transaction = purchase.getIapTransaction();
		String packageId = transaction.getProductPackage().getPackageId();
		transaction.setAppStoreSku(getAppStoreSku(packageId));
		if (transaction.getAppStoreSku() == null) {
			purchase.getIapPurchaseListener().onIapFailed(purchase,
					new VirtualStoreIapAppStoreSkuNotAvailableException("no " + getName() + " SKU for " + packageId));
			return false;
		}
		// Tracking is told only once the SKU is known, because getTrackIapInfo reports it.
		getGalnofenServices().getCallbackCenter().getCallback(TrackIapCallback.class)
				.onPurchaseEventRequest(transaction.getTrackIapInfo());
		return true;
	}

	protected void addIapRequest(String requestId, IapPurchase purchase) {
		iapRequests.put(requestId, purchase);
	}

	/**
	 * Null when no purchase waits under that request id.
	 */
	protected IapPurchase getIapPurchase(String requestId) {
		return iapRequests.get(requestId);
	}

	protected void removeIapRequest(String requestId) {
		iapRequests.remove(requestId);
	}

	/**
	 * The catalogue's package having that SKU in this store; null when none has.
	 */
	protected String getAppSku(String appStoreSku) {
		for (ProductPackage productPackage : getAllProductPackages()) {
			// A package with no SKU in this store gives null here and never matches.
			if (appStoreSku.equals(productPackage.getAppStoreSku(getName()))) {
				return productPackage.getPackageId();
			}
		}
		return null;
	}

	/**
	 * The package's SKU in this store; null when the catalogue has no such package or it is not
	 * sold here.
	 */
	protected String getAppStoreSku(String packageId) {
		ProductPackage productPackage = VirtualStoreManager.getInstance().getProductPackage(packageId, null);
		return productPackage == null ? null : productPackage.getAppStoreSku(getName());
	}

	/**
	 * The catalogue's packages, without store details.
	 */
	protected Iterable<ProductPackage> getAllProductPackages() {
		return VirtualStoreManager.getInstance().getProductPackages();
	}

	/**
	 * Whether an app of that package name is installed.
	 */
	protected boolean isPackageAvailable(String androidPackage) {
		try {
			// Flags 0: only whether the package exists matters. A missing package throws
			// NameNotFoundException.
			getGalnofenContext().getContext().getPackageManager().getPackageInfo(androidPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Splits a store's price text into {currency, price}; null when it is not a price.
	 */
	protected String[] getPriceAndCurrency(String price) {
		Matcher matcher = PRICE.matcher(price == null ? "" : price.trim());
		// A currency sign on both sides is refused. "$0.99" gives {"$", "0.99"} and "0,99 €" gives
		// {"€", "0,99"}. A text with no digit, or null, gives null. The number keeps its
		// separators as the store wrote them.
		if (!matcher.matches() || matcher.group(1).length() > 0 && matcher.group(3).length() > 0) {
			return null;
		}
		// At most one of groups 1 and 3 is non-empty here, so joining them yields whichever sign
		// was there.
		return new String[] { matcher.group(1) + matcher.group(3), matcher.group(2) };
	}
}
