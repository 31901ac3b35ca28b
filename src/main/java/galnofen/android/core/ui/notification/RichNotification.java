package galnofen.android.core.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import org.json.JSONObject;

/**
 * The notification of a push for Android 3.0 to 4.0 (API 11-15): the framework's builder, with the
 * text also as the ticker.
 */
public class RichNotification extends SimpleNotification {

	public RichNotification(JSONObject notification, PendingIntent contentIntent, int icon) {
		super(notification, contentIntent, icon);
	}

	/**
	 * This is kept separate from build so StyledNotification can add a style to the same builder.
	 */
	protected Notification.Builder builder(Context context) {
		return new Notification.Builder(context).setSmallIcon(icon).setAutoCancel(true).setTicker(getText())
				.setContentTitle(getTitle()).setContentText(getText()).setContentIntent(contentIntent);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Notification build(Context context) {
		// getNotification is used because Notification.Builder.build() only exists from API 16.
		return builder(context).getNotification();
	}
}
