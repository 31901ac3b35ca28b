package galnofen.unity.androidbridge.takeover;

import com.unity3d.player.UnityPlayer;

import galnofen.android.takeover.Takeovers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge for the galnofen.android.takeover.Takeovers module.
 */
public class TakeoversBridge {
	
	/**
	 * Defaults to true, so loaded takeovers display automatically unless Unity turns this off.
	 */
	private static boolean showBuiltinUI = true;

    /**
     * Check if a takeover is loaded
     * @param event
     *            Event to check for
     * @return True if takeover is loaded
     */
    public static boolean hasTakeover(String event){
    	return Takeovers.hasTakeover(event);
    }
    
    /**
     * Load a takeover.
     * 
     * @param event
     *            Event to load takeover with.
     * @param cargoJson
     *            Cargo of the takeover.
     * @param extrasJson
     *            Extras for the takeover load
     */
    public static void loadTakeover(String event, String cargoJson, String extrasJson){
    	// extrasJson must be a JSON object string. If it cannot be parsed, the load is skipped and
    	// only a stack trace is printed.
    	try {
			// Uses the current Unity activity as the host for any takeover shown.
			Takeovers.loadTakeover(event, cargoJson, new JSONObject(extrasJson), UnityPlayer.currentActivity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Whether to automatically show the loaded takeover.
     * 
     * @param showBuiltinUI_
     *             If true, the loaded takeover will be displayed automatically.
     */
    public static void setShowBuiltinUI(boolean showBuiltinUI_){
    	showBuiltinUI = showBuiltinUI_;
    }
    
    
    ///////////////////////////////////////////////
    // For internal use
    ///////////////////////////////////////////////
    public static boolean isShowBuiltinUI() {
		return showBuiltinUI;
	}
}
