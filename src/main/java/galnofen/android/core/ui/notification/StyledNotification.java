package galnofen.android.core.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import org.json.JSONObject;

/**
 * The notification of a push for Android 4.1 and later (API 16+): expanded, it shows the whole
 * text.
 */
public class StyledNotification extends RichNotification {

	public StyledNotification(JSONObject notification, PendingIntent contentIntent, int icon) {
		super(notification, contentIntent, icon);
	}

	@Override
	protected Notification build(Context context) {
		// BigTextStyle needs API 16; the collapsed form still shows the title and text.
		return builder(context).setStyle(new Notification.BigTextStyle().bigText(getText())).build();
	}
}
