package galnofen.android.core.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import org.json.JSONObject;

/**
 * The notification of a push ("galnofen.notification": its "title" and "text"), for Android 2.3
 * (API 9-10). It opens the content intent and goes away when touched. A push's notification
 * replaces the one shown before it.
 */
public class SimpleNotification {
	/**
	 * A fixed id makes every push replace the one shown before.
	 */
	public static final int NOTIFICATION_ID = 0;

	protected final JSONObject notification;
	protected final PendingIntent contentIntent;
	protected final int icon;

	public SimpleNotification(JSONObject notification, PendingIntent contentIntent, int icon) {
		this.notification = notification;
		this.contentIntent = contentIntent;
		this.icon = icon;
	}

	protected String getTitle() {
		// A missing key gives null, and the notification shows no title.
		return notification.optString("title", null);
	}

	protected String getText() {
		return notification.optString("text", null);
	}

	protected Notification build(Context context) {
		return new NotificationCompat.Builder(context).setSmallIcon(icon).setAutoCancel(true)
				.setContentTitle(getTitle()).setContentText(getText()).setContentIntent(contentIntent).build();
	}

	/**
	 * Calls build, so each subclass decides the notification's form for its API level.
	 */
	public void show(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, build(context));
	}
}
