/*
 * Static entry points Unity calls to drive the virtual store. Purchases run either by package id
 * or by a package object that was earlier registered in ObjectManager. Queries take their ids as a
 * JSON array string, which toStringArr converts. Results come back asynchronously through the
 * callback proxies, not through these methods.
 */
package galnofen.unity.androidbridge.virtualstore;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStore;
import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONArray;
import org.json.JSONException;

public class VirtualStoreBridge {
	
	public static void purchaseWithPackageId(String packageId){
		VirtualStore.purchase(packageId, UnityPlayer.currentActivity);
	}
	
	/**
	 * An unknown id or an object of another type raises an exception that is only printed, and no
	 * purchase starts.
	 */
	public static void purchaseWithProductPackage(String pkgObjId){
		try{			
			ProductPackage pkg = (ProductPackage) ObjectManager.getInstance().getObject(pkgObjId);
			VirtualStore.purchase(pkg, UnityPlayer.currentActivity);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void queryProducts(String productIdsJsonArrayStr){
		VirtualStore.queryProducts(toStringArr(productIdsJsonArrayStr));
	}
	
	public static void queryProductPackages(String packageIdsJsonArrayStr){	
		VirtualStore.queryProductPackages(toStringArr(packageIdsJsonArrayStr));
	}
	
	public static void restore(){
		Activity activity = UnityPlayer.currentActivity;
		// The restore call is posted to the UI thread, while the other calls run on whatever
		// thread Unity uses to invoke them.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VirtualStore.restore();
			}
		});
	}
	
	/**
	 * For example, the string ["a","b"] gives {"a","b"}; malformed input gives an empty array, so
	 * the query still runs but with no ids.
	 */
	private static String[] toStringArr(String jsonArrayStr){
		String arr[] = null;
		try {
			JSONArray jArr = new JSONArray(jsonArrayStr);
			arr = new String[jArr.length()];
			for (int i = 0; i < jArr.length(); i++){
				arr[i] = jArr.getString(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			arr = new String[0];
		}
		return arr;
	}
	
	public static class AppStoreInfo{
		
		/**
		 * Returns null when the id is unknown or points to something other than an AppStoreInfo.
		 */
		public static String getPriceWithCurrency(String appStoreInfoObjId){
			Object obj = ObjectManager.getInstance().getObject(appStoreInfoObjId);
			if(obj == null || !(obj instanceof galnofen.android.virtualstore.AppStoreInfo)){
				return null;
			}
				return ((galnofen.android.virtualstore.AppStoreInfo)obj).getPriceWithCurrency();
		}
		
	}
}
