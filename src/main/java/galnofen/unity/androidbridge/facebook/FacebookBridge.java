/*
 * Static entry points that Unity calls to drive the Facebook library, with arguments encoded as
 * JSON strings. The API, photo-upload and dialog calls are posted to the activity's UI thread and
 * parse their strings there. A params object becomes a Bundle of string values, a permissions
 * array becomes a list, and cargo is parsed and handed to the library call unchanged. Failures
 * caught in those runnables are only printed, and nothing is reported back to Unity.
 */
package galnofen.unity.androidbridge.facebook;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import galnofen.android.facebook.Facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBridge {

	public static void executeApi(final String graphPath, 
			final String params, 
			final String permissions, 
			final String httpMethod, 
			final String cargo){
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					JSONObject cargoJson = new JSONObject(cargo);
					
					// HttpMethod.valueOf throws for a name that matches no constant. That failure,
					// like invalid cargo JSON, ends in the catch below with no request sent.
					Facebook.executeApi(UnityPlayer.currentActivity, 
							graphPath, 
							toBundle(params), 
							toPermissionsList(permissions), 
							Facebook.HttpMethod.valueOf(httpMethod), 
							cargoJson);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void executeUploadPhotoApi(final String filePath, 
			final String params, 
			final String cargo){
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					File file = new File(filePath);
					
					// Opening the file throws if it is missing, which skips the upload. The
					// descriptor goes into the bundle under "picture".
					ParcelFileDescriptor parcelFileDescriptor =	ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

					Bundle bundle = new Bundle();
					bundle.putParcelable("picture", parcelFileDescriptor);

					JSONObject paramsJson = new JSONObject(params);
					Iterator<String> iter = paramsJson.keys();
					
					while(iter.hasNext()){
						String key = iter.next();
						String value = paramsJson.optString(key);
						
						bundle.putString(key, value);
					}
					
					List<String> permissions = new ArrayList<String>();
					// Uploads always request this single permission, whatever the caller passes.
					permissions.add("publish_stream");
					
					JSONObject cargoJson = new JSONObject(cargo);
					
					Facebook.executeApi(UnityPlayer.currentActivity, 
							"me/photos", 
							bundle, 
							permissions, 
							Facebook.HttpMethod.POST, 
							cargoJson);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public static boolean isLoggedIn(){
		return Facebook.isLoggedIn();
	}
	
	/**
	 * Runs on the caller's thread, unlike the posted methods above.
	 */
	public static void loginForPublish(String permissions){
		Facebook.loginForPublish(UnityPlayer.currentActivity, toPermissionsList(permissions));
	}

	public static void loginForRead(){
		Facebook.loginForRead(UnityPlayer.currentActivity);
	}

	public static void loginForRead(String permissions){
		Facebook.loginForRead(UnityPlayer.currentActivity, toPermissionsList(permissions));
	}
	
	public static void logout(){
		Facebook.logout();
	}

	public static void showDialog(final String action, 
			final String params, 
			final String cargo){
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					JSONObject cargoJson = new JSONObject(cargo);
					
					Facebook.showDialog(UnityPlayer.currentActivity, 
							action, 
							toBundle(params), 
							cargoJson);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Each value is stored as its string form through optString; for example, {"limit":5} gives
	 * limit="5". Invalid JSON is printed and yields an empty bundle.
	 */
	private static Bundle toBundle(String params){
		Bundle bundle = new Bundle();
		try {
			JSONObject paramsJson = new JSONObject(params);
			Iterator<String> iter = paramsJson.keys();
			
			while(iter.hasNext()){
				String key = iter.next();
				String value = paramsJson.optString(key);
				
				bundle.putString(key, value);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bundle;
	}

	private static ArrayList<String> toPermissionsList(String permissions){
		ArrayList<String> permissionList = new ArrayList<String>();
		// Null gives an empty list. Otherwise the input is a JSON array of strings; for example,
		// ["email","user_likes"] gives two entries. A parse failure keeps only the entries read
		// before it.
		if(permissions == null){
			return permissionList;
		}
		try {
			JSONArray permissionArray = new JSONArray(permissions);
			
			for(int i = 0; i < permissionArray.length(); ++i){
				String permission = permissionArray.getString(i);
				permissionList.add(permission);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return permissionList;
	}
}
