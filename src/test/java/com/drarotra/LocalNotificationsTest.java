/*
 * Schedules notifications through LocalNotifications from JSON entries built by json(), and fires
 * them through Robolectric's alarm shadow. It then reads the notifications that were posted and
 * relaunches the game with tap intents to see which stored entries come back pressed. Entries are
 * stored as a JSON array of strings in the private file notifications.dat, which one test writes
 * directly. set_up starts the game and clears stored entries, so every test begins with none.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest
{
    private Application m_app;
    private ShadowAlarmManager m_alarms;

    @Before
    public void set_up()
    {
        Game.start();
        LocalNotifications.clear_local_notifications();
        m_app = RuntimeEnvironment.getApplication();
        m_alarms = shadowOf((AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The alert title and body embed the identifier, so a test can tell which entry a notification
     * came from.
     */
    private static String json(String identifier, long fire_time_ms, String icon_name)
    {
        return "{\"identifier\":\"" + identifier + "\",\"fire_time_ms_since_epoch\":" + fire_time_ms + ",\"alert_title\":\"Title " + identifier
                + "\",\"alert_body\":\"Body " + identifier + "\",\"ticker_text\":\"Ticker\",\"icon_name\":\"" + icon_name
                + "\",\"channel_id\":\"rewards\",\"channel_title\":\"Rewards\"}";
    }

    /**
     * Firing the alarm only queues a broadcast, so the main looper is idled before the newest
     * posted notification is read.
     */
    private Notification fire(ScheduledAlarm alarm)
    {
        m_alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return posted.get(posted.size() - 1);
    }

    @Test
    public void scheduled_alarm_posts_the_notification_whose_tap_is_reported_as_pressed() throws Exception
    {
        // One minute ahead, so the entry is still in the future when the tap relaunches the game.
        long fire_time = System.currentTimeMillis() + 60000;
        LocalNotifications.schedule_local_notifications(new String[]{json("daily", fire_time, "no_such_icon")});

        ScheduledAlarm alarm = m_alarms.getScheduledAlarms().get(0);
        assertEquals(1, m_alarms.getScheduledAlarms().size());
        // The alarm must be an RTC wakeup set to the exact fire time.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(fire_time, alarm.getTriggerAtMs());

        Notification notification = fire(alarm);
        assertEquals("Title daily", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body daily", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("rewards", notification.getChannelId());
        // An unknown icon name falls back to the app's default_notification_icon drawable.
        assertEquals(m_app.getResources().getIdentifier("default_notification_icon", "drawable", m_app.getPackageName()), notification.getSmallIcon().getResId());

        // The tap starts the game anew; once its fire time has passed the entry comes back pressed.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GCUnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        Game.launch(tap);
        // No entry has reached its fire time yet, so none is reported at all.
        assertEquals(0, LocalNotifications.get_all_received_local_notifications().length);
        LocalNotifications.clear_local_notifications();
        LocalNotifications.schedule_local_notifications(new String[]{json("daily", 1000, "no_such_icon"), json("weekly", 2000, "")});
        // The tap carries a hash of a LocalNotification, which includes the context class name, so
        // the entry is rebuilt with that name for its hash to match the stored one.
        Intent tap_of_past = new Intent(tap).putExtra("hash_code", new LocalNotification(new JSONObject(json("daily", 1000, "no_such_icon"))
                .put("context_class_name", GCUnityPlayerActivity.class.getName())).hashCode());
        Game.launch(tap_of_past);
        String[] received = LocalNotifications.get_all_received_local_notifications();
        // Both entries are in the past, so both are reported, and only the tapped one counts as
        // pressed.
        assertEquals(2, received.length);
        for (String entry : received)
        {
            JSONObject notification_json = new JSONObject(entry);
            assertEquals(notification_json.getString("identifier").equals("daily"), notification_json.getBoolean("was_pressed"));
        }
    }

    @Test
    public void tap_while_running_arrives_through_on_new_intent() throws Exception
    {
        ActivityController<GCUnityPlayerActivity> game = Game.launch(new Intent(m_app, GCUnityPlayerActivity.class));
        LocalNotifications.schedule_local_notifications(new String[]{json("past", 1000, "")});
        Intent tap = shadowOf(fire(m_alarms.getScheduledAlarms().get(0)).contentIntent).getSavedIntent();

        // A tap delivered to the running activity through onNewIntent marks the past entry pressed
        // without a relaunch.
        game.newIntent(tap);

        assertTrue(new JSONObject(LocalNotifications.get_all_received_local_notifications()[0]).getBoolean("was_pressed"));
    }

    @Test
    public void boot_rearms_only_future_entries()
    {
        // One hour ahead, so this entry is still due when the boot broadcast arrives.
        long future = System.currentTimeMillis() + 3600000;
        LocalNotifications.schedule_local_notifications(new String[]{json("past", 1000, ""), json("future", future, "")});
        // Cancelling removes the alarms but leaves the stored entries for the boot broadcast to
        // read.
        LocalNotifications.cancel_all_local_notifications();
        assertEquals(0, m_alarms.getScheduledAlarms().size());

        m_app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the future entry gets a new alarm, at its original trigger time.
        assertEquals(1, m_alarms.getScheduledAlarms().size());
        assertEquals(future, m_alarms.getScheduledAlarms().get(0).getTriggerAtMs());
    }

    @Test
    public void duplicates_and_bad_entries_are_skipped_and_clear_empties_the_file() throws Exception
    {
        // A stored entry that no longer parses is passed over, and the entries after it are kept.
        String kept = new JSONObject(json("kept", 500, "")).put("context_class_name", GCUnityPlayerActivity.class.getName()).toString();
        try (FileOutputStream file = m_app.openFileOutput("notifications.dat", Context.MODE_PRIVATE))
        {
            file.write(new JSONArray().put("{\"identifier\":\"old\"}").put(kept).toString().getBytes());
        }
        // The launch marks the stored entry whose hash the intent carries as pressed.
        Game.launch(new Intent(m_app, GCUnityPlayerActivity.class).putExtra("hash_code", new LocalNotification(kept).hashCode()));
        assertTrue(new JSONObject(LocalNotifications.get_all_received_local_notifications()[0]).getBoolean("was_pressed"));

        // Of five entries, "not json", the entry without a fire time and the second "a" are
        // skipped. Only a and b are added next to the kept entry, which makes three.
        LocalNotifications.schedule_local_notifications(new String[]{json("a", 1000, ""), "not json", "{\"identifier\":\"no_time\"}", json("a", 1000, ""), json("b", 2000, "")});

        assertEquals(3, LocalNotifications.get_all_received_local_notifications().length);

        LocalNotifications.clear_local_notifications();
        assertEquals(0, LocalNotifications.get_all_received_local_notifications().length);
    }

    @Test
    public void stored_entry_reads_back_equal_with_the_same_hash() throws Exception
    {
        LocalNotification notification = new LocalNotification(new JSONObject(json("a", 1000, "icon")).put("context_class_name", "Game"));
        notification.m_was_pressed = true;

        // The entry goes through to_json and back. Equality, hash and the pressed flag must all
        // survive, and a changed body must break equality.
        LocalNotification read_back = new LocalNotification(notification.to_json());

        assertEquals(notification, read_back);
        assertEquals(notification.hashCode(), read_back.hashCode());
        assertTrue(read_back.m_was_pressed);
        read_back.m_alert_body = "changed";
        assertFalse(notification.equals(read_back));
    }
}
