/*
 * Receives the alarm broadcast set up by LocalNotificationBridge and turns its intent extras
 * (title, message, id, auto-cancel flag) into a status-bar notification that opens the proxy
 * player activity when tapped. A single static partial wake lock is created on first receipt and
 * then reused. It is held while the notification is built and posted. The whole body runs under a
 * class-level lock, so the lazy creation and each acquire/release pair cannot interleave between
 * concurrent receipts.
 */
package galnofen.unity.androidbridge.localNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import galnofen.unity.androidbridge.GalnofenUnityPlayerProxyActivity;

public class LocalNotification extends BroadcastReceiver {
	private static final String WAKELOCK_KEY = "LocalNotification_WAKE_LOCK";
	/**
	 * Static because the system creates a new receiver instance per broadcast; a static field lets
	 * later receipts reuse the lock created by the first.
	 */
	private static PowerManager.WakeLock wakeLock;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized(LocalNotification.class){
			if(wakeLock == null){
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
			}
			//allow activity to run until we complete our initialization
			wakeLock.acquire();
			
			//build our notification
			Bundle extras = intent.getExtras();
			String title = extras.getString("title");
			String msg = extras.getString("msg");
			// getInt yields 0 when the extra is absent, and getBoolean below yields false.
			int id = extras.getInt("id");
			boolean isAutoCancel = extras.getBoolean("isAutoCancel");
			String packageName = context.getPackageName();
			Resources res = context.getResources();
			if (packageName != null) {
				Log.d("superstarstory", "The package name is: " + packageName);
			}
			else {
				Log.d("superstarstory", "The package name is null");
			}
			// Returns 0 when the package has no drawable named app_icon.
			int drawableResId = res.getIdentifier("app_icon", "drawable", packageName);
			// This intent carries no extras and is wrapped below with request code 0, so all
			// posted notifications share one pending intent that only opens the activity.
			Intent playerIntent = new Intent(context, GalnofenUnityPlayerProxyActivity.class);
			
			//call default activity when user selects notification
			PendingIntent pendingPlayerIntent = PendingIntent.getActivity(context, 0, playerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			//build notification
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			// DEFAULT_ALL applies the default sound, vibration and lights.
			builder.setSmallIcon(drawableResId).setAutoCancel(isAutoCancel).setDefaults(Notification.DEFAULT_ALL).setContentTitle(title).setContentText(msg).setContentIntent(pendingPlayerIntent);
			Notification notification = builder.build();
			// Posting with an id already on screen replaces that notification instead of adding
			// another.
			notificationManager.notify(id, notification);
			
			//all initialization done, release lock
			wakeLock.release();
		}
	}

}
