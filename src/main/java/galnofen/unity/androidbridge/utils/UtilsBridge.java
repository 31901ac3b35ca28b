/*
 * Static entry points called from Unity that wrap small Android services: a Base64 SHA-1 digest,
 * the device language, the external storage path, a media scan of one file, and unzipping.
 * Unzipping is handed to ZipHelper, which runs on a background task and reports back to the named
 * Unity GameObject by message rather than by return value. The media scan likewise only logs its
 * completion.
 */
package galnofen.unity.androidbridge.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.util.Locale;

public class UtilsBridge {
    	/**
    	 * Returns null when the digest cannot be produced; callers must handle that case.
    	 */
    	public static String Sha1(byte[] value) {
    		try {  
    			MessageDigest md = MessageDigest.getInstance("SHA-1");  
    			byte[] result = md.digest(value);  
    			// Base64.DEFAULT ends its output with a line break, which trim removes so the
    			// string can be compared or stored as is.
    			return Base64.encodeToString(result, Base64.DEFAULT).trim();
    		} catch (Exception ex) {  
    			ex.printStackTrace();
    		}  			
    		return null;
    	}
        
        public static void UnzipFile(String zipPath, String zipDestination, String gameObjName) {
        	// Returns at once; the result arrives later as onZipHelperUnzipSuccess or
        	// onZipHelperUnzipFailed sent to gameObjName.
        	new ZipHelper(zipPath, zipDestination, gameObjName).execute();		
        }
        
        public static String getDeviceLanguage(){
            Locale defaultLocale = Locale.getDefault();
            // An empty string stands for an unknown locale, so callers never receive null.
            return defaultLocale == null ? "" : defaultLocale.getLanguage();
        }
        
        public static String getExternalStoragePath(){
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        
    	public static void scanImages(String filePath) {  
    		String TAG = "Superstarstory";
    		Log.v(TAG, "The filePath is: " + filePath);
    		// The application context is used so the scan is not tied to the current activity's
    		// lifetime; the callback only logs the path and the resulting content URI.
    		MediaScannerConnection.scanFile(UnityPlayer.currentActivity.getApplicationContext(), 
    				new String[] {filePath}, 
    				null,
    				new MediaScannerConnection.OnScanCompletedListener() {
						
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.i(TAG, "Scanned " + path+":");
							Log.i(TAG, "-> uri=" + uri);							
						}
					});
    	}        
}
