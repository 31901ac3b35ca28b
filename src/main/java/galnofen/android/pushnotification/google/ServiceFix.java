/*
 * Runs push registration results and incoming push messages on a background service thread,
 * choosing the handler by the intent's action. A static partial wake lock is shared by every call:
 * startService creates it once, acquires it and starts this service, and onHandleIntent releases
 * it when handling ends, so each acquire has one matching release. register sends the registration
 * request and sets a static flag that blocks repeat requests until a result with an ID or an error
 * arrives. Message extras become JSON and go either to the googlepush plugin or into a shown
 * notification. When a notification is shown, its intent carries a UUID that maps to the original
 * push intent in pendingPushIntents.
 */
package galnofen.android.pushnotification.google;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.core.ui.notification.RichNotification;
import galnofen.android.core.ui.notification.SimpleNotification;
import galnofen.android.core.ui.notification.StyledNotification;
import galnofen.android.plugins.GooglepushPlugin;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;
import galnofen.android.util.UUIDGenerator;

import org.json.JSONObject;

public class ServiceFix extends IntentService {

    private static Logger log = new Logger(ServiceFix.class);
    /**
     * Tag given to newWakeLock when startService creates the shared lock.
     */
    public static final String WAKELOCK_KEY = "galnofen-gcm-fix";

    /**
     * Set by register after the request is sent and cleared by handleRegistration on an error or a
     * registration ID; while it is true, register does nothing.
     */
    private static AtomicBoolean isRegistering = new AtomicBoolean(false);

    /**
     * Created once, lazily, in startService; every acquire and release happens under the class
     * lock. A wake lock made this way counts references, so each acquireWakelock needs exactly one
     * releaseWakelock.
     */
    private static PowerManager.WakeLock sWakeLock;

    /**
     * Maps the UUID put in a notification intent's "galnofen+push" extra to the push intent that
     * produced that notification; entries are added in handlePmiMessage.
     */
    public static final ConcurrentHashMap<String, Intent> pendingPushIntents=new ConcurrentHashMap<String, Intent>();

    /**
     * Does nothing until startService has created the lock.
     */
    public static void acquireWakelock(){
        synchronized (ServiceFix.class) {
            if(sWakeLock!=null){
                sWakeLock.acquire();
            }
        }
    }

    /**
     * Every constructor ends in the two-argument one, which passes only the name to IntentService;
     * the default name is "GalnofenGCM".
     */
    public ServiceFix() {
        this("GalnofenGCM",null);
    }

    protected ServiceFix(String... senderIds) {
        this("GalnofenGCM",null);
    }

    protected ServiceFix(String name) {
        this(name, null);
    }

    protected ServiceFix(String name, String[] senders) {
        super(name);
    }

    /**
     * The three extras are checked independently, so one intent can trigger more than one
     * callback. Plugin callbacks run only when Galnofen is ready and has an instance; otherwise
     * the result is dropped after the flag is cleared.
     */
    private void handleRegistration(final Context context, Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");
        try{
        // registration failed
        if (error != null) {
            isRegistering.set(false);          
            // "SERVICE_NOT_AVAILABLE" goes to onRegisterError; any other error code goes through
            // handleError to onUnRecoverableError.
            if(error.equals("SERVICE_NOT_AVAILABLE")){
                if (Galnofen.isReady() && Galnofen.getInstance() != null) {
                    ((GooglepushPlugin) Galnofen.getInstance().getPluginManager().getPlugin("googlepush")).onRegisterError(error);
                }
            } else{
                handleError(context, intent);
            }
        }

        // get the registration ID if available
        if (registrationId != null) {
            isRegistering.set(false);
            log.d("Saving Registration Id");
            
            if (Galnofen.isReady() && Galnofen.getInstance() != null) {
                ((GooglepushPlugin) Galnofen.getInstance().getPluginManager().getPlugin("googlepush")).onRegister(registrationId);
            }
        }

        // unregistration succeeded
        if (unregistered != null) {
            log.d("Removing Registration Id");
            if (Galnofen.isReady() && Galnofen.getInstance() != null) {
                ((GooglepushPlugin) Galnofen.getInstance().getPluginManager().getPlugin("googlepush")).onUnregister(unregistered);
            }
        }
      
        } catch (GalnofenException ex) {
            log.e(ex);
        }
    }
    
    /**
     * The answer arrives later as a REGISTRATION intent, which onHandleIntent routes to
     * handleRegistration. The PendingIntent in the "app" extra identifies this package to the
     * Google services package.
     */
    public static void register(final Context context,final String senderId) {
        if (!isRegistering.get()) {
            // Create the registration intent for the Google services package
            Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
            registrationIntent.setPackage("com.google.android.gsf");
            // Identify this application to the messaging service
            Intent appIntent = new Intent();
            appIntent.setPackage(context.getPackageName());
            registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, appIntent, 0));

            // The sender allowed to send messages to this device
            registrationIntent.putExtra("sender", senderId);

            context.startService(registrationIntent);

            // The flag is set only after startService returns, so if starting throws, the flag
            // stays false and a later call can retry.
            isRegistering.set(true);
        }
    }

   
    
    /**
     * Called from onHandleIntent's finally block for each handled intent, and from startService
     * when starting the service fails, to balance acquireWakelock.
     */
    public static void releaseWakelock(){
        synchronized (ServiceFix.class) {
            if(sWakeLock!=null){
                log.d("Release Wakelock");
                sWakeLock.release();
            }else{
                log.e("Wakelock reference is null");
            }
        }
    }

    /**
     * Starts the service, holding the wake lock.
     */
    public static void startService(Context context, Intent intent) {
        // WakeLock.acquire needs to be reference counted else it will cause crashes on many devices
        synchronized (ServiceFix.class) {
            if (sWakeLock == null) {
                log.d("Acquiring Partial Wakelock");
                // This is called from BroadcastReceiverFix#onReceive, which does not have a wakelock
                // We need to create a wakelock here to ensure the device stays on until
                // the Intent is handled.
                PowerManager pm =
                        (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
            }
        }
        // Sends the received intent, with its action and extras, to this service so that
        // onHandleIntent can dispatch on the action.
        intent.setClassName(context, ServiceFix.class.getCanonicalName());
        // Acquired before the service starts so the device stays awake until onHandleIntent
        // releases the lock; if starting fails, the lock is released at once and the exception is
        // rethrown.
        acquireWakelock();
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            releaseWakelock();
            throw e;
        }
    }

    protected void handleError(Context context, Intent intent)
            throws GalnofenException {
        String errorId = intent.getStringExtra("error");       
        if (Galnofen.isReady() && Galnofen.getInstance() != null) {
            ((GooglepushPlugin) Galnofen.getInstance().getPluginManager().getPlugin("googlepush")).onUnRecoverableError(errorId);
        }

    }

    /**
     * Converts all intent extras to JSON and passes them on together with the original intent,
     * which may be stored for a notification tap.
     */
    protected void handleMessage(Context context, Intent intent) {
        JSONObject bundle = JsonHelper.fromBundle(intent.getExtras());
        handlePmiMessage(bundle, intent);
        log.d("Gcm got Message %s",bundle);
    }

   
    /**
     * Reads galnofen.notification, or an empty object if it is absent, and its link. The plugin
     * handles the payload if it can handle from the receiver, or if it exists and the notification
     * is empty. Otherwise, or when Galnofen is not ready, a non-empty notification is shown. For
     * example, when Galnofen is not ready a payload with a notification is shown, and one without
     * a notification is ignored.
     */
    protected void handlePmiMessage(JSONObject bundle, Intent intent) {

        JSONObject notification = JsonHelper.traverse(bundle, "galnofen", "notification").asJSONObject(new JSONObject());
        String link = JsonHelper.traverse(notification, "link").asString(null);
        boolean doHandlePmi=false;       
        if(Galnofen.isReady()){
            try{
            GooglepushPlugin googlePlugin =(GooglepushPlugin)Galnofen.getInstance().getPluginManager().getPlugin("googlepush");
               if(googlePlugin!=null && googlePlugin.canHandlePmiFromReceiever()){                 
                   googlePlugin.handlePmi(bundle);                  
               }else if(googlePlugin!=null && (notification==null || notification.length()==0) && !googlePlugin.canHandlePmiFromReceiever()){
                   googlePlugin.handlePmi(bundle);                     
               }else{
                   doHandlePmi=true;    
               }
            }catch(GalnofenException ex){
                // A failed plugin lookup leaves doHandlePmi false, so no notification is shown.
                log.e("Galnofen isReady");
                log.e(ex);
            }
        } else {
            doHandlePmi=true; 
        }
        if(notification != null && notification.length() > 0 && doHandlePmi){
            int notificationIcon = getApplication().getApplicationInfo().icon;
            if (notification != null) {

                try {
                    Intent notificationIntent = null;
                    // A link that is absent or starts with "galnofen+pmi" opens the app's launch
                    // activity; any other link is opened by ACTION_VIEW with its parsed URI.
                    if (link != null && !link.startsWith("galnofen+pmi")) {
                        notificationIntent = new Intent(Intent.ACTION_VIEW);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        notificationIntent.setData(Uri.parse(link));
                    } else {
                        // If the package has no launch intent, the resulting exception is caught
                        // below and only logged.
                        notificationIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getPackageName());
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    // The UUID ties a tap on this notification to the push intent stored in
                    // pendingPushIntents.
                    String uuid=UUIDGenerator.generateSecureUUID();
                    notificationIntent.putExtra("galnofen+push", uuid);
                    pendingPushIntents.put(uuid, intent);                   

                    NotificationManager notificationManager = null;
                    Notification notify = null;
                    int SDK_INT = Build.VERSION.SDK_INT;

                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing
                    // PendingIntent gets its extras replaced, so an earlier notification with the
                    // same target can end up carrying the newest UUID.
                    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // SDK above FROYO and below HONEYCOMB uses SimpleNotification, HONEYCOMB up to
                    // below JELLY_BEAN uses RichNotification, and all others use
                    // StyledNotification, including FROYO and older. For example, SDK 10 gives
                    // Simple, 14 gives Rich, 16 gives Styled and 8 gives Styled.
                    if (SDK_INT > Build.VERSION_CODES.FROYO && SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        SimpleNotification simpleNotification = new SimpleNotification(notification, contentIntent, notificationIcon);
                        simpleNotification.show(getApplicationContext());
                    } else if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB && SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                        RichNotification richNotification = new RichNotification(notification, contentIntent, notificationIcon);
                        richNotification.show(getApplicationContext());
                    } else {
                        StyledNotification styledNotification = new StyledNotification(notification, contentIntent, notificationIcon);
                        styledNotification.show(getApplicationContext());
                    }

                    if (notify != null && notificationManager != null) {
                        notificationManager.notify(SimpleNotification.NOTIFICATION_ID, notify);
                    }
                    
                } catch (Throwable e) {
                    // Any failure while building or showing the notification is logged and not
                    // passed on.
                    log.e("error creating notification", e);
                }
            }
        }

    }
    
   

    /**
     * Runs on the IntentService worker thread. Actions other than REGISTRATION and RECEIVE are
     * ignored, every Throwable is logged, and the finally block releases the wake lock that
     * startService acquired.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        log.d("Received intent = %s", intent);
        try {
            Context context = getApplicationContext();
            if (intent.getAction().equals(
                    "com.google.android.c2dm.intent.REGISTRATION")) {
                handleRegistration(context, intent);
            } else if (intent.getAction().equals(
                    "com.google.android.c2dm.intent.RECEIVE")) {
                handleMessage(context, intent);
            }
        } catch (Throwable th) {
            log.e(
                    "gcm failed", th);
        } finally {
            releaseWakelock();
        }
    }
}
