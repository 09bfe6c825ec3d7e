/*
 * Handles the alarm broadcasts set up for local notifications and posts the matching system
 * notification. It looks up the stored LocalNotification by the "hash_code" extra and logs an
 * error and shows nothing when none is found. Tapping the posted notification starts the activity
 * named by the "context_class_name" extra, with the same hash code attached, so that activity can
 * find the same entry in the notifications file. On Android O and later the notification's channel
 * is created before building. Any exception while building or posting is logged and swallowed.
 */
package com.drarotra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

public class NotificationAlarmReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing extra reads as 0.
		int intent_hash_code = intent.getIntExtra("hash_code", 0);

		LocalNotification local_notification = NotificationsFileHelper.get_notification_from_file(intent_hash_code, context);

		if(local_notification != null)
		{
			try
			{
				Bundle bundle = intent.getExtras();
                // The target class comes from the broadcast's extras, not from the stored
                // notification.
                String class_name = bundle.getString("context_class_name");
                ComponentName component_name = new ComponentName(context.getPackageName(), class_name);
                Intent popup_intent = (new Intent()).setComponent(component_name);
                popup_intent.putExtra("hash_code", local_notification.hashCode());

				// Using the hash code as request code keeps each notification's tap intent
				// distinct; flags 0 reuse an existing matching PendingIntent.
				PendingIntent content_intent = PendingIntent.getActivity(context, local_notification.hashCode(), popup_intent, 0);

				// Pull the current resources out of the context, and acquire the proper icon.
				Resources current_resources = context.getResources();
				int icon_resource_id = current_resources.getIdentifier(local_notification.m_icon_name, "drawable", context.getPackageName());

				// getIdentifier returns 0 when no drawable has that name.
				if(icon_resource_id == 0)
				{
					NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationAlarmReceiver: onReceive: could not find matching icon resource for identifier: " + local_notification.m_icon_name);
					// Get a default icon here so that everything still works.
					icon_resource_id = current_resources.getIdentifier("default_notification_icon", "drawable", context.getPackageName());
				}

				NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification.Builder builder;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					// This runs on every alarm; creating a channel whose id already exists does
					// not add a second one.
					NotificationChannel channel = new NotificationChannel(local_notification.m_channel_id, local_notification.m_channel_title, NotificationManager.IMPORTANCE_HIGH);
					manager.createNotificationChannel(channel);
					builder = new Notification.Builder(context, local_notification.m_channel_id);
				}
				else
				{
					builder = new Notification.Builder(context);
				}

				// Build the notification.
				builder.setContentTitle(local_notification.m_alert_title);
				builder.setTicker(local_notification.m_ticker_text);
				builder.setContentText(local_notification.m_alert_body);
				builder.setSmallIcon(icon_resource_id);
				builder.setContentIntent(content_intent);
				builder.setDefaults(Notification.DEFAULT_ALL);
				// The notification is removed once tapped.
				builder.setAutoCancel(true);

				// Show the notification.
				manager.notify(local_notification.id(), builder.build());
			}
			catch(Exception e)
			{
				NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationAlarmReceiver: onReceive: error sending notification: " + e);
				e.printStackTrace();
			}
		}
		else
		{
			// The hash code is read again here because intent_hash_code lives only inside this
			// method's first lookup.
			NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationAlarmReceiver: onReceive: couldn't get notification from file for hash code: " + intent.getIntExtra("hash_code", 0));
		}
	}
}
