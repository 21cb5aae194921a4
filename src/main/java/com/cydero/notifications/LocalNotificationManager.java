/*
 * Schedules and posts local notifications. scheduleNotification sets an RTC_WAKEUP alarm whose
 * broadcast comes back to this receiver, and onReceive turns the title and message extras into a
 * notification through createNotification. clearNotifications cancels both the posted
 * notifications and the pending alarms. Alarm request codes are kept as a comma-separated list in
 * private shared preferences, so clearNotifications can later rebuild matching PendingIntents. The
 * static icon resource name is shared by all calls and falls back to a default drawable name when
 * unset.
 */
package com.cydero.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import com.cydero.platform.ActivityManager;

import java.util.Calendar;

public class LocalNotificationManager extends BroadcastReceiver {
	private static final String AIRSHIP_PREFS_NAME = "CyderoAirshipPrefs";
	private static final String SCHEDULED_IDS_KEY = "ScheduledIds";
	private static final String ID_SEPARATOR = ",";
	private static final String INTENT_TITLE_KEY = "title";
	private static final String INTENT_MESSAGE_KEY = "message";
	private static final String DEFAULT_NOTIFICATIONS_ICON_RESOURCE_NAME = "notifications_icon";
	
	/**
	 * Set through setNotificationsIconResourceName; while null, getNotificationIconResId uses the
	 * default name.
	 */
	private static String notificationsIconResourceName;
	
	/**
	 * The same action is set on both the scheduling and the cancelling intents. PendingIntent
	 * matching compares action and component but not extras, so the cancel intent built without
	 * title or message still matches.
	 */
	private final static String INTENT_ACTION = LocalNotificationManager.class.getCanonicalName();

	/**
	 * Returns without doing anything when no activity is in the foreground, because the alarm
	 * service, the intent and the preferences are all reached through the current activity.
	 * afterSeconds is added to the current wall-clock time, so 60 fires about a minute later.
	 */
	public static void scheduleNotification(String title, String message, int afterSeconds) {
		Activity currentActivity = ActivityManager.getInstance().getCurrentActivity();
		if (currentActivity == null) {
			return;
		}

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.add(Calendar.SECOND, afterSeconds);

		AlarmManager alarmManager = (AlarmManager) currentActivity.getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		// The low 32 bits of the current time serve both as the PendingIntent request code and as
		// the stored id. The value can be negative, which Integer.parseInt accepts when the list
		// is read back.
		int id = (int) System.currentTimeMillis();
		String stringId = String.valueOf(id);

		Intent intent = new Intent(currentActivity, LocalNotificationManager.class);
		intent.putExtra(INTENT_TITLE_KEY, title);
		intent.putExtra(INTENT_MESSAGE_KEY, message);
		intent.setAction(INTENT_ACTION);
		
		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code and an
		// equal intent, replacing its extras, instead of creating a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(currentActivity.getApplicationContext(), id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);

		SharedPreferences preferences = currentActivity.getSharedPreferences(AIRSHIP_PREFS_NAME, Context.MODE_PRIVATE);

        // Appends the new id to the stored list, e.g. "12,34" becomes "12,34,56", while an absent
        // or empty list becomes just "56".
        String scheduledIds = preferences.getString(SCHEDULED_IDS_KEY, "");
		String updatedIds;
		if ("".equals(scheduledIds)) {
			updatedIds = stringId;
		} else {
			updatedIds = scheduledIds + ID_SEPARATOR + stringId;
		}

		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putString(SCHEDULED_IDS_KEY, updatedIds);
		preferencesEditor.apply();
	}

	/**
	 * Cancels every notification the app has posted, then cancels each stored alarm and deletes
	 * the id list. It returns early when there is no foreground activity.
	 */
	public static void clearNotifications() {
		Activity currentActivity = ActivityManager.getInstance().getCurrentActivity();
		if (currentActivity == null) {
			return;
		}

		NotificationManager notifMgr = (NotificationManager) currentActivity.getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifMgr.cancelAll();

		SharedPreferences airshipPreferences = currentActivity.getSharedPreferences(AIRSHIP_PREFS_NAME,
				Context.MODE_PRIVATE);
		String scheduledIds = airshipPreferences.getString(SCHEDULED_IDS_KEY, "");
		if (scheduledIds.length() > 0) {
			String[] ids = scheduledIds.split(ID_SEPARATOR, -1);
			AlarmManager alarmManager = (AlarmManager) currentActivity.getApplicationContext().getSystemService(
					Context.ALARM_SERVICE);
			Intent intent = new Intent(currentActivity, LocalNotificationManager.class);
			intent.setAction(INTENT_ACTION);
			// Each cancel needs a PendingIntent equal to the scheduled one, so it reuses the
			// request code parsed from the list with the same component and action.
			for (String id : ids) {
				alarmManager.cancel(PendingIntent.getBroadcast(currentActivity.getApplicationContext(),
						Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT));
			}

			SharedPreferences.Editor preferencesEditor = airshipPreferences.edit();
			preferencesEditor.remove(SCHEDULED_IDS_KEY);
			preferencesEditor.apply();
		}
	}
	
	/**
	 * getIdentifier returns 0 when the app package has no drawable of that name, and
	 * createNotification then skips setSmallIcon.
	 */
	public static int getNotificationIconResId(Context context) {
		String resourceName = notificationsIconResourceName == null ? DEFAULT_NOTIFICATIONS_ICON_RESOURCE_NAME :
			notificationsIconResourceName; 
		Resources res = context.getResources();
		return res.getIdentifier(resourceName, "drawable", context.getPackageName());
	}

	/**
	 * Posts a notification that opens the app's launch activity when tapped and dismisses itself
	 * afterwards. Any exception, for example from a package with no launch intent, is printed and
	 * nothing is posted.
	 */
	public static void createNotification(Context context, String title, String message) {
		String packageName = context.getPackageName();
		int iconResourceId = getNotificationIconResId(context);
			
		NotificationManager notifyManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		String className;
		try {
			className = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent()
					.getClassName();

			// Every notification uses id 1, so a new one replaces the one already shown.
			int id = 1;

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, Class
					.forName(className)), PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder builder = new Notification.Builder(context);
			builder.setContentTitle(title).setContentText(message).setContentIntent(contentIntent).setAutoCancel(true);
			if (iconResourceId != 0) {
				builder.setSmallIcon(iconResourceId);
			}

			// If the message is longer than 30 characters, use the Builder.Style API to define a bigger text content
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// Example: a 45-character message shows its first 30 characters plus "..." when
				// collapsed and the full text when expanded.
				if (message != null && message.length() > 30) {
					builder.setContentText(message.substring(0, 30) + "...");
					builder.setStyle(new Notification.BigTextStyle().bigText(message));
				}
			}

			Notification notification;
			// build() is used above API 19, and the older getNotification() is used on API 19 and
			// below.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				notification = builder.build();
			} else {
				notification = builder.getNotification();
			}
			notifyManager.notify(id, notification);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reads the title and message extras that scheduleNotification put on the intent.
		createNotification(context, intent.getExtras().getString(INTENT_TITLE_KEY), intent.getExtras().getString(
				INTENT_MESSAGE_KEY));
	}

	public static void setNotificationsIconResourceName(String iconResourceName) {
		notificationsIconResourceName = iconResourceName;
	}
}
