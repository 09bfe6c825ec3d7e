package com.drarotra;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms set through AlarmManager do not survive a reboot, so this receiver re-arms them from the
 * notification file. Only notifications whose fire time is still in the future are re-armed. The
 * intent and request code match those used when scheduling, so cancel_all_local_notifications can
 * still cancel them.
 */
public class NotificationBootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any exception ends the loop, so notifications after a failing entry are not re-armed.
		try
		{
			AlarmManager alarm_manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

			if(alarm_manager == null)
			{
				NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationBootReceiver: onReceive: alarm manager is null");

				return;
			}

			LocalNotification[] scheduled_notifications = NotificationsFileHelper.get_notifications_from_file(context);

			for(int i = 0; i < scheduled_notifications.length; ++i)
			{
				LocalNotification local_notification = scheduled_notifications[i];

				// If the notification still needs to be fired....
				if(local_notification.m_fire_time_ms_since_epoch > System.currentTimeMillis())
				{
					// Need to set the alarm for the notification!
					Intent alarm_intent = new Intent(context, NotificationAlarmReceiver.class);

					// Give the intent some data so we can pull out the required LocalNotification if our NotificationAlarmReceiver gets called.
					alarm_intent.putExtra("hash_code", local_notification.hashCode());
					alarm_intent.putExtra("context_class_name", local_notification.m_target_class);

					// Create a pending event to query for our notification at when it's time to fire off.
					PendingIntent alarm_pending_intent = PendingIntent.getBroadcast(context, local_notification.hashCode(), alarm_intent, PendingIntent.FLAG_ONE_SHOT);

					// Set the alarm based on the time remaining for the notification.
					alarm_manager.set(AlarmManager.RTC_WAKEUP,
							  local_notification.m_fire_time_ms_since_epoch, 
							  alarm_pending_intent);
				}
			}
		}
		catch(Exception e)
		{
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationBootReceiver: onReceive: error restarting notifications: " + e.getMessage());
		}
	}
}
