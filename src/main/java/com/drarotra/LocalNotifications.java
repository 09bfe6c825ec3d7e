package com.drarotra;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Static bridge for scheduling, cancelling and reporting local notifications. Each notification is
 * stored through NotificationsFileHelper and keyed by its hashCode, which serves as the alarm's
 * PendingIntent request code and as the "hash_code" extra that the receivers look it up by.
 */
public class LocalNotifications
{
	private static Context s_context = null;
	private static AlarmManager s_alarm_manager = null;

	// Holds the identifier of a notification that has been tapped on, but has not been queried by the game.
	// This is so that if a user clicks on a notification, we can later have that same notification info available
	// at in_app time when we query for all received notifications.
	// This is cleared by clear_local_notifications.
	private static String m_tapped_notification_identifier = "";


	public static void initialize()
	{

	}

	/**
	 * Caches the alarm manager once it is obtained. Returns null when the context is null or the
	 * lookup throws. In both cases the field stays null, so the next call tries again.
	 */
	private static AlarmManager get_alarm_manager(Context context)
	{
		// If we don't have the alarm manager, grab it
		if(s_alarm_manager == null)
		{
			// If we don't even have the context, we've got a problem.
			if(context == null)
			{
				NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: get_alarm_manager: Can't get alarm manager with null context.");

				return null;
			}

			try
			{
				s_alarm_manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			}
			catch(Exception e)
			{
				NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: get_alarm_manager: error getting alarm manager: " + e.getMessage());
			}
		}
		
		return s_alarm_manager;
	}

	/**
	 * Caches the application context rather than the activity, so the static field holds no
	 * reference to an activity. Returns null if the lookup throws, and retries on the next call.
	 */
	private static Context get_context()
	{
		if(s_context == null)
		{
			try
			{
				s_context = NativeUtilities.get_activity().getApplicationContext();
			}
			catch(Exception e)
			{
				NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: get_context: error getting application context: " + e.getMessage());
			}
		}

		return s_context;
	}

	/**
	 * Reads the "hash_code" extra that NotificationAlarmReceiver puts on the tap intent, and
	 * remembers the identifier of the matching stored notification.
	 */
	public static void onCreate(Bundle savedInstanceState)
	{
		// The user tapped on a notification while the app was not running - onCreate is the first time we'll know about it.
		LocalNotification tapped_notification = NotificationsFileHelper.get_notification_from_file(NativeUtilities.get_activity().getIntent().getIntExtra("hash_code", 0),
																								   get_context());

		if(tapped_notification != null)
		{
			m_tapped_notification_identifier = tapped_notification.m_identifier;
		}
	}

	/**
	 * Same lookup as onCreate, for a tap that arrives while the activity is already running.
	 */
	public static void onNewIntent(Intent intent)
	{
		LocalNotification tapped_notification = NotificationsFileHelper.get_notification_from_file(NativeUtilities.get_activity().getIntent().getIntExtra("hash_code", 0),
																								   get_context());

		if(tapped_notification != null)
		{
			m_tapped_notification_identifier = tapped_notification.m_identifier;
		}
	}

	/**
	 * Returns JSON for every stored notification whose fire time is strictly before now, and
	 * leaves later ones out. Only the notification whose identifier equals the remembered tapped
	 * identifier gets m_was_pressed set. Returns an empty array when no context is available.
	 */
	public static String[] get_all_received_local_notifications()
	{
		Context context = get_context();		

		if(context == null)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: get_all_received_local_notifications: error getting application context.");

			return (new String[0]);
		}

		// Get all of the scheduled notifications from the file.
		LocalNotification[] scheduled_notifications = NotificationsFileHelper.get_notifications_from_file(context);

		List<String> received_json_notifications = new LinkedList<String>();

		for(int i = 0; i < scheduled_notifications.length; ++i)
		{
			if(scheduled_notifications[i].m_fire_time_ms_since_epoch < System.currentTimeMillis())
			{
				LocalNotification received_notification = scheduled_notifications[i];
				// Indicate whether or not this was the notification that was tapped.
				received_notification.m_was_pressed = received_notification.m_identifier.equals(m_tapped_notification_identifier);
				received_json_notifications.add(received_notification.to_json());
			}
		}

		return received_json_notifications.toArray(new String[received_json_notifications.size()]);
	}

	/**
	 * Each json entry is scheduled on its own. An entry that fails to parse or schedule is logged
	 * and skipped, and the rest continue. A null or empty array is logged as an error and
	 * schedules nothing.
	 */
	public static void schedule_local_notifications(String[] json_notifications)
	{
		Context context = get_context();

		if(context == null)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: schedule_local_notifications: error getting application context.");

			return;
		}

		AlarmManager alarm_manager = get_alarm_manager(context);

		if(alarm_manager == null)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: schedule_local_notifications: error getting alarm manager.");

			return;
		}

		if(json_notifications == null || json_notifications.length == 0)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: schedule_local_notifications: no notification jsons found.");

			return;
		}

		// The notification is written to the file before its alarm is set, so the receiver can
		// look it up when the alarm fires. If setting the alarm throws, the entry stays in the
		// file.
		for(int i = 0; i < json_notifications.length; ++i)
		{
			try
			{
				// The activity class name is added to the json before the LocalNotification is
				// built from it.
				JSONObject json = new JSONObject(json_notifications[i]);
				
				// Add in the java class that is used to pull the target activity.
				json.put("context_class_name", NativeUtilities.get_activity().getClass().getName());
				
				// Create a new local notification.
				LocalNotification local_notification = new LocalNotification(json);

				// Add the local notification to the notifications file.
				NotificationsFileHelper.add_notification_to_file(local_notification, context);

				// Create an intent to fire off once the timer goes off.
				// This gets parsed by our BroadcastReceiver, NotificationAlarmReceiver.
				Intent alarm_intent = new Intent(context, NotificationAlarmReceiver.class);
				// Add identifying data to the intent so we can query for the appropriate notification via the calling intent.
				alarm_intent.putExtra("hash_code", local_notification.hashCode());
				// NotificationAlarmReceiver turns this class name into the component that the
				// notification opens.
				alarm_intent.putExtra("context_class_name", local_notification.m_target_class);

				// Create a pending event.
				PendingIntent alarm_pending_intent = PendingIntent.getBroadcast(context, local_notification.hashCode(), alarm_intent, PendingIntent.FLAG_ONE_SHOT);

				// Set the alarms based on the desired notification fire time.
				alarm_manager.set(AlarmManager.RTC_WAKEUP,
								  local_notification.m_fire_time_ms_since_epoch, 
								  alarm_pending_intent);
			}
			catch(Exception e)
			{					
				NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: schedule_local_notifications: error scheduling notification: " + e.getMessage());
			}
		}
	}

	/**
	 * Cancels the alarm of every notification in the file. The entries stay in the file;
	 * clear_local_notifications removes them. Shown notifications are dismissed only when the file
	 * held at least one entry.
	 */
	public static void cancel_all_local_notifications()
	{
		Context context = get_context();

		if(context == null)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: cancel_all_local_notifications: error getting context object.");

			return;
		}

		AlarmManager alarm_manager = get_alarm_manager(context);

		if(alarm_manager == null)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: cancel_local_notification: error getting alarm manager.");

			return;
		}

		// Get all of the scheduled notifications from the file.
		LocalNotification[] scheduled_notifications = NotificationsFileHelper.get_notifications_from_file(context);

		if(scheduled_notifications != null && scheduled_notifications.length != 0)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "LocalNotifications: cancel_all_local_notifications: cancelling " + scheduled_notifications.length + " notifications.");

			for(int i = 0; i < scheduled_notifications.length; ++i)
			{
				// cancel matches on request code and an intent with the same receiver component.
				// Extras are not part of that match, so the hashCode must equal the one used when
				// scheduling.
				try
				{
					// Recreate the intent that was used when scheduling, so the matching alarm can be found.
					Intent alarm_intent = new Intent(context, NotificationAlarmReceiver.class);
					// Add identifying data to the intent so we can query for the appropriate notification via the calling intent.
					alarm_intent.putExtra("hash_code", scheduled_notifications[i].hashCode());
					alarm_intent.putExtra("context_class_name", scheduled_notifications[i].m_target_class);

					// Create a pending event so that cancel can work.
					PendingIntent alarm_pending_intent = PendingIntent.getBroadcast(context, scheduled_notifications[i].hashCode(), alarm_intent, PendingIntent.FLAG_ONE_SHOT);

					// Try to cancel the alarm attached to this notification.
					// Even if we don't find a notification that's set already, Android will just do nothing here with no exceptions thrown.
					alarm_manager.cancel(alarm_pending_intent);
				}
				catch(Exception e)
				{
					NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: cancel_local_notification: error cancelling notification: " + e.getMessage());
				}
			}

			// Clear all notifications.
			NotificationManager notification_manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

			if(notification_manager != null)
			{
				notification_manager.cancelAll();
			}
		}
	}

	/**
	 * Deletes the notification file but does not cancel pending alarms. The tapped identifier is
	 * reset even when no context is available.
	 */
	public static void clear_local_notifications()
	{
		// Clear the 'tapped' notification ID so that if any of the notifications are received
		// after the refresh, they won't be erroneously marked as 'pressed'.
		m_tapped_notification_identifier = "";

		Context context = get_context();

		if(context == null)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "LocalNotifications: clear_local_notifications: error getting context object.");

			return;
		}

		// Clear the notifications from the file.
		NotificationsFileHelper.remove_notification_file(context);
	}
}
