/*
 * Manages one Google+ client for Unity through a process-wide singleton. signIn builds the client
 * lazily and connects it. The connection, revoke and load listeners that signIn registers answer
 * the Unity object "GooglePlusManager" through UnitySendMessage, with JSON text or an empty
 * string. Connection failures that have a resolution, and photo shares, start activities whose
 * results come back only if the host activity forwards them into onActivityResult. The revoke,
 * cancel and disconnect callbacks set the client to null, so profile and friend calls need a
 * successful sign-in first.
 */
package galnofen.unity.androidbridge.google;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.GooglePlusUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusManager implements
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
        PlusClient.OnAccessRevokedListener, PlusClient.OnPeopleLoadedListener, PlusClient.OnPersonLoadedListener {

    private static final String TAG = "SuperstarStory";

    // A magic number we will use to know that our sign-in error resolution activity has completed    
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

    /**
     * Request code for the share activity and the Google+ error dialog. onActivityResult uses this
     * value to tell share results apart from sign-in resolution results.
     */
    private static final int REQUEST_CODE_POST_OK = 0;

    /**
     * Null until signIn, and null again after a revoke, a cancelled resolution or a disconnect
     * callback, so the next signIn builds a new client.
     */
    private PlusClient mPlusClient = null;

    private static GooglePlusManager instance = null;

    /**
     * Synchronized so that first calls from different threads still create only one instance.
     */
    public static synchronized GooglePlusManager sharedManager() {
        if (instance == null) {
            instance = new GooglePlusManager();
        }
        return instance;
    }

    private GooglePlusManager() {
        // prevent instantiation
    }

    public void getFriends() {
        Log.v(TAG, "getFriends");
        // Needs a signed-in client. The result arrives later in onPeopleLoaded.
        mPlusClient.loadPeople(this, Person.Collection.VISIBLE);
    }

    public void getProfile() {
        Log.v(TAG, "getProfile");
        // Loads the signed-in user's own profile. The result arrives in onPersonLoaded.
        mPlusClient.loadPerson(this, "me");
    }

    public boolean isSignedIn() {
        Log.v("GooglePlusManager", "isSignedIn");
        // The null check covers the state after sign-out or a cancelled sign-in.
        return mPlusClient != null && mPlusClient.isConnected();
    }

    public void onAccessRevoked(ConnectionResult status) {
        // mPlusClient may still be connected to Google Play services 
        // after access is revoked   
        if (status.getErrorCode() == ConnectionResult.SUCCESS) {
            // Reached only on success. A failed revoke leaves the client in place and tells Unity
            // nothing.
            Log.d("GooglePlusManager", "Access token revoked!");
            mPlusClient = null;
            UnityPlayer.UnitySendMessage("GooglePlusManager", "onGooglePlusSignOut", "");
        }
    }

    /**
     * The host activity must pass its results here. Request codes other than the two constants are
     * ignored, and a resolution result other than OK or CANCELED does nothing.
     */
    public void onActivityResult(Activity activity, int requestCode,
            int responseCode, Intent intent) {

        if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
            if (responseCode == Activity.RESULT_OK) {
                Log.v(TAG, "activityResult and reconnect");
                // The user resolved the problem, so the client reconnects, and success is then
                // reported from onConnected.
                mPlusClient.connect();
            } else if (responseCode == Activity.RESULT_CANCELED) {
                mPlusClient = null;
                Log.v(TAG, "activityResult cancelled");
                UnityPlayer.UnitySendMessage("GooglePlusManager", "onGooglePlusSignInCancelled", "");
            }
        } else if (requestCode == REQUEST_CODE_POST_OK) {
            UnityPlayer.currentActivity.finishActivity(requestCode);
            if (responseCode == Activity.RESULT_OK) {
                // Any other response, including cancel, is reported as a failed share.
                UnityPlayer.UnitySendMessage("GooglePlusManager", "onGooglePlusSharePhoto", "");
            } else {
                UnityPlayer.UnitySendMessage("GooglePlusManager", "onGooglePlusSharePhotoFailed", "");
            }
        }
    }

    public void onConnected(Bundle bundle) {
        mPlusClient.getAccountName();
        // The payload sent is {"userId": id}.
        String userId = mPlusClient.getCurrentPerson().getId();
        try {
            JSONObject json = new JSONObject();
            json.put("userId", userId);
            UnityPlayer.UnitySendMessage("GooglePlusManager", "onGooglePlusSignIn",
                    json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onConnectionFailed(ConnectionResult result) {
        // Without a current activity, neither a resolution nor a failure message is possible, so
        // the failure is dropped.
        if (UnityPlayer.currentActivity != null) {
            // Most of the time, the connection will fail with a
            // user resolvable result.
            if (result.hasResolution()) {
                try {
                    // The outcome of the resolution screen comes back in onActivityResult under
                    // REQUEST_CODE_RESOLVE_ERR.
                    result.startResolutionForResult(UnityPlayer.currentActivity, REQUEST_CODE_RESOLVE_ERR);
                } catch (IntentSender.SendIntentException e) {
                    // Try connecting again.
                    mPlusClient.connect();
                }
            } else {
                // Unable to resolve the issue
                UnityPlayer.UnitySendMessage("GooglePlusManager", "onGooglePlusSignInFailed", "");
            }
        }
    }

    public void onDestroy(Activity activity) {
        // Disconnects but keeps the reference, so signIn later reconnects the same client.
        if (mPlusClient != null && mPlusClient.isConnected()) {
            mPlusClient.disconnect();
        }
    }

    public void onDisconnected() {
        Log.v(TAG, "disconnected");
        mPlusClient = null;
    }

    public void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken) {
        if (status.getErrorCode() == ConnectionResult.SUCCESS) {
            Log.v(TAG, "listing friends");
            try {
                // Builds {"friendList": [id, ...]} with one id per person in this buffer, in
                // buffer order.
                JSONArray friendListJSON = new JSONArray();
                for (int i = 0; i < personBuffer.getCount(); i++) {
                    String userId = personBuffer.get(i).getId();
                    friendListJSON.put(i, userId);
                }
                JSONObject json = new JSONObject();
                json.put("friendList", friendListJSON);
                UnityPlayer.UnitySendMessage("GooglePlusManager", "onGooglePlusGetFriends",
                        json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so that the buffer is released even when building the JSON
                // fails.
                personBuffer.close();
            }
        } else {
            // On an error status only a log line is written, and Unity gets no reply.
            Log.e(TAG, "Error Listing people: " + status.getErrorCode());
        }
    }

    public void onPersonLoaded(ConnectionResult status, Person person) {
        // On an error status nothing is logged or sent to Unity.
        if (status.getErrorCode() == ConnectionResult.SUCCESS) {
            try {
                Log.v(TAG, "profile retrieved");
                JSONObject json = new JSONObject();
                json.put("id", person.getId());
                json.put("displayName", person.getDisplayName());
                // A profile without a picture has no image and goes without profilePicURL.
                json.put("profilePicURL", person.getImage() == null ? null : person.getImage().getUrl());
                Log.v(TAG, "JSON Sent " + json.toString());
                UnityPlayer.UnitySendMessage("GooglePlusManager", "onGooglePlusGetProfile",
                        json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void sharePhotos(String filePath) {
        // Checked first: without a usable Google+ app, the library's error dialog is shown instead
        // of sharing.
        final int available = GooglePlusUtil.checkGooglePlusApp(UnityPlayer.currentActivity);
        if (available == ConnectionResult.SUCCESS) {
            File file = new File(filePath);
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                // The MIME type is set to image/png for every file.
                Intent shareIntent = new PlusShare.Builder(UnityPlayer.currentActivity)
                        .setType("image/png")
                        .setStream(uri)
                        .getIntent();
                if (UnityPlayer.currentActivity != null) {
                    // The share outcome returns in onActivityResult under REQUEST_CODE_POST_OK.
                    UnityPlayer.currentActivity.startActivityForResult(shareIntent, REQUEST_CODE_POST_OK);
                }
            } else {
                // Unity calls from its own thread, which has no looper: the toast and the dialog
                // are made on the UI thread.
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(UnityPlayer.currentActivity, "Internal Error..", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    GooglePlusUtil.getErrorDialog(available, UnityPlayer.currentActivity, REQUEST_CODE_POST_OK).show();
                }
            });
        }
    }

    public void signIn() {
        // An existing client is reused and only reconnected.
        if (mPlusClient == null && UnityPlayer.currentActivity != null) {
            mPlusClient = new PlusClient.Builder(UnityPlayer.currentActivity, this, this)
                    // This request a specific action.
                    .setVisibleActivities("http://schemas.google.com/AddActivity",
                            "http://schemas.google.com/BuyActivity")
                    .build();
        }

        // connect is asynchronous, and the outcome arrives in onConnected or onConnectionFailed.
        mPlusClient.connect();
    }

    public void signOut() {
        if (mPlusClient != null) {
            Log.d("GooglePlusManager", "SignOutCheck isConnected");
            // A client that exists but is not connected is left as it is, and Unity gets no
            // message.
            if (mPlusClient.isConnected()) {
                Log.d("GooglePlusManager", "SignOutCheck connected");
                mPlusClient.clearDefaultAccount();
                // Completion arrives in onAccessRevoked, which clears the client and tells Unity
                // on success.
                mPlusClient.revokeAccessAndDisconnect(this);
                Log.d("GooglePlusManager", "Revoke access token");
            }
        }
    }
}
