/*
 * Wraps each AppState operation as a static call that returns a result message string instead of
 * throwing. A successful call returns the no-argument or value form of the result message. An
 * AppStateException is turned into the error form, and every call passes the same true flag with
 * it. Any other exception is not caught and reaches the caller. The nested AppStateConflict class
 * acts on a conflict object that the callback proxy retained in ObjectManager, looked up by the
 * objectId Unity was sent.
 */
package galnofen.unity.androidbridge.appstate;

import java.util.Iterator;

import galnofen.android.appstate.AppState;
import galnofen.android.appstate.AppStateException;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.util.ReturnValueMessageUtil;

import org.json.JSONArray;

public class AppStateBridge {

    /* Calls */

    public static String backup(String owner) {
        String returnMessage;
        try {
            AppState.backup(owner);
            // Operations that return nothing report success with the argument-free result message.
            returnMessage = ReturnValueMessageUtil.createResultMessage();
        } catch (AppStateException e) {
            returnMessage = ReturnValueMessageUtil.createResultMessage(e, true);
        }

        return returnMessage;
    }

    public static String containsName(String owner, String name) {
        String returnMessage;
        try {
            boolean containsName = AppState.containsName(owner, name);
            // The boolean itself becomes the result value, so a missing name still counts as a
            // successful call.
            returnMessage = ReturnValueMessageUtil.createResultMessage(containsName);
        } catch (AppStateException e) {
            returnMessage = ReturnValueMessageUtil.createResultMessage(e, true);
        }

        return returnMessage;
    }

    public static String get(String owner, String name) {
        String returnMessage;
        try {
            String value = AppState.get(owner, name);
            returnMessage = ReturnValueMessageUtil.createResultMessage(value);
        } catch (AppStateException e) {
            returnMessage = ReturnValueMessageUtil.createResultMessage(e, true);
        }

        return returnMessage;
    }

    public static String getNames(String owner) {
        String returnMessage;
        try {
            // Names are copied into a JSON array and sent as its text with the type tags "List"
            // and "String". For names "a" and "b" the value is ["a","b"]. No names gives "[]".
            Iterator<String> names = AppState.getNames(owner);
            JSONArray array = new JSONArray();
            while (names.hasNext()) {
                array.put(names.next());
            }
            returnMessage = ReturnValueMessageUtil.createResultMessage("List", "String", array.toString(), false);
        } catch (AppStateException e) {
            returnMessage = ReturnValueMessageUtil.createResultMessage(e, true);
        }

        return returnMessage;
    }

    public static String restore(String owner) {
        String returnMessage;
        try {
            AppState.restore(owner);
            returnMessage = ReturnValueMessageUtil.createResultMessage();
        } catch (AppStateException e) {
            returnMessage = ReturnValueMessageUtil.createResultMessage(e, true);
        }

        return returnMessage;
    }

    public static String save(String owner) {
        String returnMessage;
        try {
            AppState.save(owner);
            returnMessage = ReturnValueMessageUtil.createResultMessage();
        } catch (AppStateException e) {
            returnMessage = ReturnValueMessageUtil.createResultMessage(e, true);
        }

        return returnMessage;
    }

    public static String set(String owner, String name, String value) {
        String returnMessage;
        try {
            AppState.set(owner, name, value);
            returnMessage = ReturnValueMessageUtil.createResultMessage();
        } catch (AppStateException e) {
            returnMessage = ReturnValueMessageUtil.createResultMessage(e, true);
        }

        return returnMessage;
    }

    public static String unset(String owner, String name) {
        String returnMessage;
        try {
            AppState.unset(owner, name);
            returnMessage = ReturnValueMessageUtil.createResultMessage();
        } catch (AppStateException e) {
            returnMessage = ReturnValueMessageUtil.createResultMessage(e, true);
        }

        return returnMessage;
    }

    /* AppStateConflict */

    public static class AppStateConflict {

        /**
         * An unknown id, or an id that names an object of another type, is ignored without any
         * message back. The same rule holds for restore below.
         */
        public static void replace(String objectId) {
            ObjectManager objectManager = ObjectManager.getInstance();
            Object object = objectManager.getObject(objectId);
            if (object != null && object instanceof galnofen.android.appstate.AppStateConflict) {
                galnofen.android.appstate.AppStateConflict appStateConflict = (galnofen.android.appstate.AppStateConflict) object;
                appStateConflict.replace();
            }
        }

        public static void restore(String objectId) {
            ObjectManager objectManager = ObjectManager.getInstance();
            Object object = objectManager.getObject(objectId);
            if (object != null && object instanceof galnofen.android.appstate.AppStateConflict) {
                galnofen.android.appstate.AppStateConflict appStateConflict = (galnofen.android.appstate.AppStateConflict) object;
                appStateConflict.restore();
            }
        }

    }

}
