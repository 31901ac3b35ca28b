package galnofen.android.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import galnofen.android.Galnofen;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * The app's Facebook session over the Facebook service. It keeps the read and publish permissions
 * granted, logs in through the service's login screen (whose result the start activity hands to
 * onActivityResult), and runs Graph requests and dialogs once the session holds the permissions
 * they name, asking for the missing ones first. It reports through FacebookSessionCallback,
 * FacebookApiCallback and FacebookDialogCallback.
 */
public class Facebook {
    private static final Logger logger = new Logger(Facebook.class);
    /**
     * The request code of the login screen.
     */
    public static final int REQUEST_CODE_LOGIN = 0xFB;

    public enum HttpMethod {
        GET, POST
    }

    /**
     * State is static, so one session serves the whole app; onActivityResult sets it and only
     * logout resets it.
     */
    private static boolean loggedIn;
    /**
     * Permissions granted so far, in grant order and without duplicates; logins only add to them,
     * and logout clears them.
     */
    private static final Set<String> permissions = new LinkedHashSet<String>();
    /**
     * What runs when the open login screen is granted or cancelled (may be null).
     */
    private static Runnable afterLogin;
    /**
     * Only one login can be pending: a new login replaces both runnables, so an earlier caller's
     * follow-up no longer runs.
     */
    private static Runnable afterCancel;

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void loginForRead(Activity activity) {
        loginForRead(activity, new ArrayList<String>());
    }

    public static void loginForRead(Activity activity, List<String> permissions) {
        login(activity, permissions, null, null);
    }

    public static void loginForPublish(Activity activity, List<String> permissions) {
        login(activity, permissions, null, null);
    }

    public static void logout() {
        // Clearing the follow-ups means a login result that arrives after logout runs none of
        // them.
        loggedIn = false;
        permissions.clear();
        afterLogin = null;
        afterCancel = null;
        callback(FacebookSessionCallback.class).onFacebookLogout();
    }

    /**
     * Runs the Graph request on the SDK's threads once the session holds the permissions.
     */
    public static void executeApi(Activity activity, final String graphPath, final Bundle params,
            List<String> permissions, final HttpMethod httpMethod, final JSONObject cargo) {
        // The permission check and any login happen on the caller's thread; only the request moves
        // to the executor. If that login is cancelled, the request is never sent and gets no API
        // callback.
        withPermissions(activity, permissions, new Runnable() {
            @Override
            public void run() {
                Galnofen.getInstance().getGalnofenServices().getThreadPoolExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        request(graphPath, params, httpMethod, cargo);
                    }
                });
            }
        }, null);
    }

    private static void request(String graphPath, Bundle params, HttpMethod httpMethod, JSONObject cargo) {
        // This runs on the executor thread, so the API callback is called there too.
        FacebookApiCallback callback = callback(FacebookApiCallback.class);
        try {
            JSONObject answer = FacebookService.graph(graphPath, params, httpMethod.name());
            // Copies only the top-level fields; nested objects and arrays stay org.json values.
            Map<String, Object> graphObject = new HashMap<String, Object>();
            for (Iterator<String> keys = answer.keys(); keys.hasNext();) {
                String key = keys.next();
                graphObject.put(key, answer.opt(key));
            }
            callback.onFacebookApiResponse(graphObject, cargo);
        } catch (FacebookService.ServiceException e) {
            logger.w("%s %s failed: %s", httpMethod, graphPath, e.getMessage());
            callback.onFacebookApiFail(new FacebookApiException(e.getStatusCode(), e.getErrorCode(),
                    e.getErrorType(), e.getMessage()), cargo);
        }
    }

    /**
     * Shows the dialog once logged in; when the user cancels that login, the dialog is cancelled.
     */
    public static void showDialog(final Activity activity, final String action, final Bundle params, final JSONObject cargo) {
        final FacebookDialogCallback callback = callback(FacebookDialogCallback.class);
        // With no permissions needed, the dialog only needs a session, so it shows at once when
        // logged in.
        withPermissions(activity, new ArrayList<String>(), new Runnable() {
            @Override
            public void run() {
                FacebookService.dialog(activity, action, params, new FacebookService.DialogListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        callback.onFacebookDialogResponse(values, cargo);
                    }

                    @Override
                    public void onError(Exception e) {
                        callback.onFacebookDialogFail(e, cargo);
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onFacebookDialogCancel(cargo);
            }
        });
    }

    /**
     * Takes the login screen's result (the start activity hands on every activity result).
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results with other request codes belong to other screens and are left alone.
        if (requestCode != REQUEST_CODE_LOGIN) {
            return;
        }
        // The follow-ups are taken and cleared first, so each runs at most once, even when a
        // callback or follow-up starts a new login.
        Runnable then = afterLogin;
        Runnable cancelled = afterCancel;
        afterLogin = null;
        afterCancel = null;
        FacebookSessionCallback callback = callback(FacebookSessionCallback.class);
        List<String> granted;
        try {
            // A null list means the user cancelled the login screen.
            granted = FacebookService.loginResult(resultCode, data);
        } catch (FacebookService.ServiceException e) {
            logger.w("login failed: %s", e.getMessage());
            callback.onFacebookSessionFail(e);
            return;
        }
        if (granted == null) {
            callback.onFacebookCancelLogin();
            if (cancelled != null) {
                cancelled.run();
            }
            return;
        }
        loggedIn = true;
        // Grants are added, never replaced, so permissions from earlier logins stay.
        permissions.addAll(granted);
        callback.onFacebookLogin();
        // The follow-up runs after onFacebookLogin, on the thread that delivered the activity
        // result.
        if (then != null) {
            then.run();
        }
    }

    /**
     * Runs then at once when logged in with every one of the permissions, else after a login that
     * asks for the missing ones.
     */
    private static void withPermissions(Activity activity, List<String> needed, Runnable then, Runnable cancelled) {
        // Works on a copy so the caller's list is left as it was. Example: needed [a, b] with [a]
        // granted leaves [b] to ask for.
        List<String> missing = new ArrayList<String>(needed);
        missing.removeAll(permissions);
        // When not logged in, the login asks only for what is missing, which may be nothing.
        if (loggedIn && missing.isEmpty()) {
            then.run();
        } else {
            login(activity, missing, then, cancelled);
        }
    }

    private static void login(Activity activity, List<String> asked, Runnable granted, Runnable cancelled) {
        // Replaces any pending follow-ups; only the latest login's runnables run on its result.
        afterLogin = granted;
        afterCancel = cancelled;
        FacebookService.login(activity, REQUEST_CODE_LOGIN, asked);
    }

    private static <T> T callback(Class<T> type) {
        return Galnofen.getInstance().getGalnofenServices().getCallbackCenter().getCallback(type);
    }
}
