/*
 * Static entry points called from Unity scripts to schedule and cancel local notifications through
 * AlarmManager. The setters only store title, message, id, fire date and auto-cancel flag in
 * static fields. ScheduleNotification then packs those fields into a broadcast intent aimed at
 * LocalNotification and sets a wake-up alarm. So the setters must run before scheduling, and their
 * values persist between calls; id starts at 1 and auto-cancel at true. The notification id
 * doubles as the PendingIntent request code, which is how CancelNotification finds the alarm to
 * cancel.
 */
package galnofen.unity.androidbridge.localNotification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LocalNotificationBridge {
	private static String title;
	private static String message;
	private static int id = 1;
	/**
	 * Set only by SetFireDate; ScheduleNotification reads it to compute the alarm time.
	 */
	private static Date fireDate;
	private static boolean isAutoCancel = true;
	
	public static void CancelAllNotification() {
		Log.d("Superstarstory", "CancelAllNotification");
		NotificationManager notificationManager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes only notifications already shown; alarms set by ScheduleNotification stay
		// pending.
		notificationManager.cancelAll();
	}
	
	public static void CancelNotification(int id) {
		Log.d("Superstarstory", "CancelNotification: " + id);
		NotificationManager notificationManager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
		// PendingIntent matching ignores extras, so this bare intent with the same target class
		// and request code id matches the one built by ScheduleNotification and lets the alarm be
		// cancelled.
		Intent intent = new Intent(UnityPlayer.currentActivity, LocalNotification.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
	
	public static void EnableNotificationReceiver(boolean enable){
		ComponentName component = new ComponentName(UnityPlayer.currentActivity, LocalNotification.class);
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		if(component != null && pm != null){
			// DONT_KILL_APP changes whether LocalNotification receives broadcasts without stopping
			// the running app.
			if(enable)
				pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			else
				pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
	}
	
	public static void ScheduleNotification(){
		Log.d("Superstarstory", "ScheduleNotification");
		Intent intent = new Intent(UnityPlayer.currentActivity, LocalNotification.class);
		intent.putExtra("title", title);
		intent.putExtra("msg", message);
		intent.putExtra("id", id);
		intent.putExtra("isAutoCancel", isAutoCancel);
		
		// With request code id and FLAG_UPDATE_CURRENT, scheduling the same id again reuses this
		// pending intent and overwrites its extras, so each id keeps one alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fireDate);
		Log.d("Superstarstory", "ScheduleNotification at: " + calendar.getTime().toString());
		AlarmManager alarmManager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		// Clears any earlier alarm for this id before the new one is set.
		alarmManager.cancel(pendingIntent);
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the time is reached;
		// a time already past fires at once.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}
	
	public static void SetAutoCancel(boolean autoCancel) {
		Log.d("Superstarstory", "SetAutoCancel: " + autoCancel);
		isAutoCancel = autoCancel;
	}
	
	public static void SetFireDate(String startDate){
		Log.d("Superstarstory", "SetFireDate: " + startDate);
		// The pattern is parsed in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		// Initialised to the current time, so a string that fails to parse leaves the fire date at
		// the moment of this call, and a later schedule fires immediately.
		Date date = new Date();
		try {
			date = sdf.parse(startDate);
		}
		catch(Exception ex) {
			Log.d("Superstarstory", ex.getMessage().toString());
		}
		fireDate = date;
	}
	
	public static void SetId(int id) {
		Log.d("Superstarstory", "SetId: " + id);
		// Qualified with the class name because the parameter shadows the static field.
		LocalNotificationBridge.id = id;
	}
	
	public static void SetMessage(String msg) {
		Log.d("Superstarstory", "SetMessage: " + msg);
		message = msg;
	}
	
	public static void SetTitle(String title){
		Log.d("Superstarstory", "SetTitle: " + title);
		LocalNotificationBridge.title = title;
	}
}
