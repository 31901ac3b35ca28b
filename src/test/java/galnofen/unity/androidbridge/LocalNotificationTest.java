/*
 * Checks one local notification end to end. The bridge setters are called before
 * ScheduleNotification, which schedules an alarm that Robolectric's ShadowAlarmManager records.
 * The test fires that alarm by hand, checks the posted notification, then cancels it and disables
 * the receiver.
 */
package galnofen.unity.androidbridge;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;

import galnofen.android.SdkHarness;
import galnofen.unity.androidbridge.localNotification.LocalNotification;
import galnofen.unity.androidbridge.localNotification.LocalNotificationBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	private SdkHarness sdk;
	private GalnofenUnityPlayerProxyActivity activity;

	@Before
	public void setUp() throws Exception {
		sdk = new SdkHarness();
		activity = sdk.launch(null);
	}

	@After
	public void tearDown() {
		sdk.close();
	}

	/** The alarm, when it fires, posts the notification that opens the start activity. */
	@Test
	public void aScheduledNotificationIsPostedAndCancelled() throws Exception {
		LocalNotificationBridge.SetTitle("Daily bonus");
		LocalNotificationBridge.SetMessage("Your bonus is waiting");
		LocalNotificationBridge.SetId(7);
		LocalNotificationBridge.SetAutoCancel(true);
		LocalNotificationBridge.SetFireDate("2030-01-02 08:30:00");
		LocalNotificationBridge.ScheduleNotification();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The expected time is parsed with the same pattern in the JVM's default zone, so the
		// alarm must trigger at that local instant in milliseconds.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-01-02 08:30:00").getTime(), alarm.triggerAtTime);
		// Robolectric never fires alarms, so the intent saved in the alarm's PendingIntent is
		// handed straight to a new receiver's onReceive.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		new LocalNotification().onReceive(activity.getApplicationContext(), fired);

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under id 7, the id given to SetId.
		Notification notification = shadowOf(manager).getNotification(7);
		assertEquals("Daily bonus", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your bonus is waiting", notification.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens the proxy activity, the one the harness launches.
		assertEquals(GalnofenUnityPlayerProxyActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// Cancelling by id must remove both the posted notification and the alarm still pending
		// for it.
		LocalNotificationBridge.CancelNotification(7);
		assertNull(shadowOf(manager).getNotification(7));
		assertNull(alarms.getNextScheduledAlarm());
		LocalNotificationBridge.EnableNotificationReceiver(false);
		// Turning the receiver off sets its component state to disabled through the
		// PackageManager.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(activity, LocalNotification.class)));
	}
}
