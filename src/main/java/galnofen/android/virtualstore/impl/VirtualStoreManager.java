/*
 * Loads the catalogue into two insertion-ordered maps once per SDK instance and answers queries
 * from them. Purchases and restores run through IapPurchase and IapRestore objects, and their
 * listeners report back to the trackers and status callbacks. Callbacks are fetched from the
 * callback center at the moment of reporting, not kept. Failures found before any plugin is
 * involved, such as an unknown package or no ready store, go through the same listener method a
 * plugin's failure would use, so trackers and the game see one path either way.
 */
package galnofen.android.virtualstore.impl;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.ProductPurchaseStatusCallback;
import galnofen.android.virtualstore.VirtualStoreCallback;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.VirtualStoreIapPaymentNotAllowedException;
import galnofen.android.virtualstore.VirtualStoreIapRestoreException;
import galnofen.android.virtualstore.VirtualStoreProductNotFoundException;
import galnofen.android.virtualstore.VirtualStoreProductPackageNotFoundException;
import galnofen.android.virtualstore.impl.data.IapPurchase;
import galnofen.android.virtualstore.impl.data.IapRestore;
import galnofen.android.virtualstore.impl.message.ProductMessageFactory;
import galnofen.android.virtualstore.impl.plugin.interfaces.IapPlugin;
import galnofen.android.virtualstore.impl.plugin.interfaces.IapPlugin.VirtualStorePackagesUpdateCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The virtual store of the running SDK. The catalogue comes from the settings' "store":
 * {"products": [{"id", "name", "description", "type", "image", "cargo"}], "packages":
 * [{"packageId", "productId", "quantity", "name", "description", "price", "image", "promotion",
 * "cargo", "skus": {plugin name: store SKU}}]}. Purchases and restores go to the first IAP plugin
 * that is ready; TrackIapCallback (the trackers) is told of each, and a completed purchase's
 * product is delivered as a product message.
 */
public class VirtualStoreManager {
	private static VirtualStoreManager instance;
	private final Galnofen galnofen;
	private final CallbackCenter callbackCenter;
	private final IapStore iapStore;
	/**
	 * Keyed by each product's "id"; a duplicate id replaces the earlier product but keeps its
	 * first position, since a LinkedHashMap keeps insertion order on a re-put.
	 */
	private final Map<String, Product> products = new LinkedHashMap<String, Product>();
	/**
	 * Packages stay raw JSON so that each lookup can build a ProductPackage with the store details
	 * of whichever plugin is passed in.
	 */
	private final Map<String, JSONObject> packages = new LinkedHashMap<String, JSONObject>();

	private VirtualStoreManager(Galnofen galnofen) {
		this.galnofen = galnofen;
		callbackCenter = galnofen.getGalnofenServices().getCallbackCenter();
		iapStore = new IapStore(galnofen.getGalnofenContext().getContext());
		JSONObject store = galnofen.getGalnofenContext().getSettings().optJSONObject("store");
		JSONArray list = store == null ? null : store.optJSONArray("products");
		// The null check sits in the loop condition, so a missing "store" or "products" means no
		// iterations.
		for (int i = 0; list != null && i < list.length(); i++) {
			products.put(list.optJSONObject(i).optString("id"), new Product(list.optJSONObject(i)));
		}
		list = store == null ? null : store.optJSONArray("packages");
		for (int i = 0; list != null && i < list.length(); i++) {
			packages.put(list.optJSONObject(i).optString("packageId"), list.optJSONObject(i));
		}
	}

	/**
	 * The store of the SDK booted last.
	 */
	public static synchronized VirtualStoreManager getInstance() {
		// Compared by reference: once Galnofen.getInstance() returns another object, the catalogue
		// is rebuilt from that instance's settings and the old maps are dropped.
		if (instance == null || instance.galnofen != Galnofen.getInstance()) {
			instance = new VirtualStoreManager(Galnofen.getInstance());
		}
		return instance;
	}

	public IapStore getIapStore() {
		return iapStore;
	}

	/**
	 * Null when the catalogue has no such product.
	 */
	public Product getProduct(String productId) {
		return products.get(productId);
	}

	/**
	 * The package with the details of the plugin's store (none when plugin is null); null when the
	 * catalogue has no such package.
	 */
	public ProductPackage getProductPackage(String packageId, IapPlugin plugin) {
		JSONObject json = packages.get(packageId);
		// The product comes from the package's "productId" and is null when the catalogue lacks
		// that product.
		return json == null ? null : new ProductPackage(json, products.get(json.optString("productId")),
				plugin == null ? null : plugin.getAppStoreInfo(packageId));
	}

	public List<ProductPackage> getProductPackages() {
		List<ProductPackage> all = new ArrayList<ProductPackage>();
		for (String packageId : packages.keySet()) {
			// A null plugin leaves AppStoreInfo null, so these packages carry catalogue data only,
			// in catalogue order.
			all.add(getProductPackage(packageId, null));
		}
		return all;
	}

	private List<IapPlugin> getIapPlugins() {
		return galnofen.getPluginManager().getPlugins(IapPlugin.class);
	}

	/**
	 * Null when no IAP plugin is ready.
	 */
	private IapPlugin getReadyPlugin() {
		// Plugins are tried in the plugin manager's order; with two ready stores the earlier one
		// serves every purchase and restore.
		for (IapPlugin plugin : getIapPlugins()) {
			if (plugin.isPurchaseReady()) {
				return plugin;
			}
		}
		return null;
	}

	private TrackIapCallback trackIap() {
		return callbackCenter.getCallback(TrackIapCallback.class);
	}

	private ProductPurchaseStatusCallback status() {
		return callbackCenter.getCallback(ProductPurchaseStatusCallback.class);
	}

	private static HashMap<String, String> options(Exception e) {
		HashMap<String, String> options = new HashMap<String, String>();
		// Trackers get the failure only as this "message" entry.
		options.put("message", e.getMessage());
		return options;
	}

	public void queryProducts(String[] productIds) {
		VirtualStoreCallback callback = callbackCenter.getCallback(VirtualStoreCallback.class);
		ArrayList<Product> found = new ArrayList<Product>();
		// The first unknown id ends the query with a failure and no completion, dropping the
		// products already found; an empty array completes with an empty list.
		for (String productId : productIds) {
			if (!products.containsKey(productId)) {
				callback.onProductsQueryFail(new VirtualStoreProductNotFoundException(productId));
				return;
			}
			found.add(products.get(productId));
		}
		callback.onProductsQueryComplete(found);
	}

	/**
	 * Answers with the ready store's details of the packages, once that store has told them. The
	 * stores not ready are asked for theirs too (for Samsung that is its account step, which makes
	 * it ready).
	 */
	public void queryProductPackages(final String[] packageIds) {
		final VirtualStoreCallback callback = callbackCenter.getCallback(VirtualStoreCallback.class);
		// All ids are checked before any plugin is contacted, so an unknown package never triggers
		// a store update.
		for (String packageId : packageIds) {
			if (!packages.containsKey(packageId)) {
				callback.onProductPackagesQueryFail(new VirtualStoreProductPackageNotFoundException(packageId));
				return;
			}
		}
		// The ready plugin is chosen once, so the answer uses the details of this same plugin even
		// if readiness changes while the stores update.
		final IapPlugin ready = getReadyPlugin();
		VirtualStorePackagesUpdateCallback answer = new VirtualStorePackagesUpdateCallback() {
			@Override
			public void onPackagesUpdateSuccess() {
				ArrayList<ProductPackage> found = new ArrayList<ProductPackage>();
				for (String packageId : packageIds) {
					found.add(getProductPackage(packageId, ready));
				}
				callback.onProductPackagesQueryComplete(found);
			}

			@Override
			public void onPackagesUpdateFail(VirtualStoreException e) {
				callback.onProductPackagesQueryFail(e);
			}
		};
		for (IapPlugin plugin : getIapPlugins()) {
			// Only the ready plugin receives the answer; the others update with a null callback
			// and cannot complete the query.
			plugin.updatePackagesDetails(plugin == ready ? answer : null);
		}
		if (ready == null) {
			// With no ready store the answer is given at once, and each package's AppStoreInfo is
			// null because getProductPackage gets a null plugin.
			answer.onPackagesUpdateSuccess();
		}
	}

	public void purchase(String packageId, Activity activity) {
		final IapPlugin plugin = getReadyPlugin();
		// Choosing the plugin first makes the package carry that plugin's store price and title.
		ProductPackage productPackage = getProductPackage(packageId, plugin);
		// An unknown id still gets a package holding only that id and an empty product, for
		// example {"packageId":"gold100"}, so the listener always has a package to report.
		IapPurchase purchase = new IapPurchase(this, productPackage != null ? productPackage : new ProductPackage(
				new JSONObject(Collections.singletonMap("packageId", packageId)), new Product(new JSONObject()), null),
				activity, new IapPurchase.IapPurchaseListener() {
					@Override
					public void onIapSuccess(IapPurchase purchase) {
						ProductPackage bought = purchase.getIapTransaction().getProductPackage();
						// Trackers are told first, then the status callback, and only then is the
						// product message routed to the game.
						trackIap().onPurchaseEventComplete(purchase.getIapTransaction().getTrackIapInfo());
						status().onProductPurchaseComplete(bought);
						Object cargo = bought.getCargo();
						// The cargo is passed only when it is a JSON object; an array or a string
						// becomes null. The plugin name is that of the store chosen when the
						// purchase began.
						JSONObject message = ProductMessageFactory.createProductMessageJson(bought.getProduct().getId(), bought.getQuantity(),
								cargo instanceof JSONObject ? (JSONObject) cargo : null, plugin.getName());
						MessageRouter.routeMessage(message, galnofen.getGalnofenServices().getMessageHandlerRegistry());
					}

					@Override
					public void onIapFailed(IapPurchase purchase, VirtualStoreException e) {
						trackIap().onPurchaseEventFail(purchase.getIapTransaction().getTrackIapInfo(), options(e));
						status().onProductPurchaseFail(purchase.getIapTransaction().getProductPackage(), e);
					}

					@Override
					public void onIapCanceled(IapPurchase purchase) {
						trackIap().onPurchaseEventCancel(purchase.getIapTransaction().getTrackIapInfo());
						status().onProductPurchaseCancel(purchase.getIapTransaction().getProductPackage());
					}
				});
		// The unknown package is checked before the store, so an unknown id with no store ready
		// fails as not found.
		if (productPackage == null) {
			purchase.getIapPurchaseListener().onIapFailed(purchase, new VirtualStoreProductPackageNotFoundException(packageId));
		} else if (plugin == null) {
			purchase.getIapPurchaseListener().onIapFailed(purchase, new VirtualStoreIapPaymentNotAllowedException("no app store is ready"));
		} else {
			plugin.requestPurchase(purchase);
		}
	}

	/**
	 * Reports the catalogue's packages among the SKUs the store found, each once.
	 */
	public void restore() {
		// The request is tracked before the store check, so trackers see a request even for a
		// restore that fails at once.
		trackIap().onRestoreEventRequest();
		final IapPlugin plugin = getReadyPlugin();
		IapRestore restore = new IapRestore(new IapRestore.IapRestoreListener() {
			@Override
			public void onIapRestoreSuccess(IapRestore restore) {
				Map<String, ProductPackage> found = new LinkedHashMap<String, ProductPackage>();
				HashMap<String, String> purchases = new HashMap<String, String>();
				for (IapRestore.Sku sku : restore.getSkus()) {
					// The SKU's app SKU is read as a package id; null or uncatalogued ones are
					// skipped and reach neither the trackers nor the game.
					ProductPackage productPackage = sku.getAppSku() == null ? null : getProductPackage(sku.getAppSku(), plugin);
					if (productPackage != null) {
						// Two store SKUs with the same app SKU, say A and B both on "pack1", give
						// one package here but two entries in purchases, which is keyed by store
						// SKU.
						found.put(sku.getAppSku(), productPackage);
						// String.valueOf turns a null response into the text "null" instead of
						// failing.
						purchases.put(sku.getAppStoreSku(), String.valueOf(sku.getPurchaseResponse()));
					}
				}
				trackIap().onRestoreEventComplete(purchases);
				status().onProductRestoreComplete(new ArrayList<ProductPackage>(found.values()));
			}

			@Override
			public void onIapRestoreFailed(IapRestore restore) {
				GalnofenException cause = restore.getGalnofenException();
				// A VirtualStoreException passes through unchanged; any other cause is wrapped
				// with its message, and a missing cause gets "restore failed".
				VirtualStoreException e = cause instanceof VirtualStoreException ? (VirtualStoreException) cause
						: new VirtualStoreIapRestoreException(cause == null ? "restore failed" : cause.getMessage(), cause);
				trackIap().onRestoreEventFail(options(e));
				status().onProductRestoreFail(e);
			}
		});
		if (plugin == null) {
			// The exception is set before the listener runs because onIapRestoreFailed reads it
			// back from the restore.
			restore.setGalnofenException(new VirtualStoreIapPaymentNotAllowedException("no app store is ready"));
			restore.getIapRestoreListener().onIapRestoreFailed(restore);
		} else {
			plugin.restorePurchase(restore);
		}
	}
}
