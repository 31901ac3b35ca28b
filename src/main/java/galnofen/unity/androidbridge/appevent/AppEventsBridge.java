/*
 * Static entry points that report a named event with the current Unity activity. The second
 * overload first flattens a JSON object string into a string-to-string map.
 */
package galnofen.unity.androidbridge.appevent;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import galnofen.android.appevent.AppEvents;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEventsBridge {

    public static void report(String eventName) {
        AppEvents.report(eventName, UnityPlayer.currentActivity);
    }

    public static void report(String eventName,
            String argsJson) {
        try {
            JSONObject json = new JSONObject(argsJson);
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> jsonIterator = json.keys();
            while(jsonIterator.hasNext()) {
                String key = jsonIterator.next();
                // optString gives the text form of any value, so {"level":3} becomes the entry
                // level -> "3", and a nested object is sent as its JSON text.
                String value = json.optString(key);
                map.put(key, value);
            }
            AppEvents.report(eventName, map, UnityPlayer.currentActivity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
