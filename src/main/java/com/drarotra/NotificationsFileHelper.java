/*
 * Keeps a list of local notifications in the app's private file notifications.dat as a JSON array,
 * one serialized entry per element. get_jsons_from_file is the single reader: it loads and parses
 * the whole file, and gives an empty array when the file is absent, empty or unparseable, so every
 * public method starts from a usable array. The two getters rebuild LocalNotification objects from
 * each element. add_notification_to_file reads the same way, appends the new entry when no equal
 * one is present, and rewrites the whole file. remove_notification_file deletes the file, after
 * which reads return nothing until the next add.
 */
package com.drarotra;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONTokener;

public class NotificationsFileHelper {
    /**
     * File name under the app's private files directory, used by openFileInput, openFileOutput and
     * deleteFile alike.
     */
    private static final String STORAGE_FILE_NAME = "notifications.dat";

    /**
     * Returns one entry per stored string, in file order. A null context gives an empty array. A
     * stored string that fails to parse is logged and left out.
     */
    public static LocalNotification[]  get_notifications_from_file(Context context) {
        if (context == null) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationsFileHelper: get_notification_from_file: null context provided.");
            return new LocalNotification[0];
        }
        JSONArray notification_jsons = get_jsons_from_file(context);
        List<LocalNotification> localNotifications = new LinkedList<LocalNotification>();
        for (int i = 0; i < notification_jsons.length(); i++) {
            try {
                // getString(i) takes the element as text for the LocalNotification constructor;
                // anything either throws is caught below, so one bad entry does not end the loop.
                LocalNotification notification_to_check = new LocalNotification(notification_jsons.getString(i));
                localNotifications.add(notification_to_check);
            } catch (Exception e) {
                NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationsFileHelper: get_notifications_from_file: error getting notification from file:  " + e.getMessage());
            }
        }
        // The list holds only entries that parsed, so the array can be shorter than the stored
        // count: 3 stored with 1 unreadable gives a length of 2.
        return localNotifications.toArray(new LocalNotification[localNotifications.size()]);
    }

    /**
     * Rebuilds each stored entry and returns the first whose hashCode equals hash_code, passing
     * over entries that fail to parse. Returns null when nothing matches or the context is null.
     */
    public static LocalNotification  get_notification_from_file(int hash_code, Context context) {
        if (context == null) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationsFileHelper: get_notification_from_file: null context provided.");
            return null;
        }
        JSONArray notification_jsons = get_jsons_from_file(context);
        for (int i = 0; i < notification_jsons.length(); i++) {
            try {
                LocalNotification notification_to_check = new LocalNotification(notification_jsons.getString(i));
                // Matching is by hashCode alone, so if two stored entries share a hash, the
                // earlier one in file order is returned.
                if (notification_to_check.hashCode() == hash_code) {
                    return notification_to_check;
                }
            } catch (Exception e) {
                NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationsFileHelper: get_notification_from_file: error getting notification from file:  " + e.getMessage());
            }
        }
        return null;
    }

     /**
      * Appends notification to the stored list unless an equal entry is already there, then
      * rewrites the file with the full list. A null context or notification leaves the file
      * untouched.
      */
     public static void add_notification_to_file(final LocalNotification notification, Context context) {
        if (context == null) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationsFileHelper: add_notification_to_file: null context provided.");
            return;
        }
        if (notification == null) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationsFileHelper: add_notification_to_file: null notification provided.");
            return;
        }

        List<LocalNotification> notifications_list = new LinkedList<LocalNotification>();

        JSONArray stored_jsons = get_jsons_from_file(context);
        // read notifications from file; an entry that fails to parse is dropped, the rest are kept.
        for (int i = 0; i < stored_jsons.length(); i++) {
            try {
                LocalNotification notification_to_check = new LocalNotification(stored_jsons.getString(i));
                notifications_list.add(notification_to_check);
            } catch (Exception e) {
                NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationsFileHelper: add_notification_to_file: error adding notification to file: " + e.getMessage());
            }
        }

        try    {
            // contains relies on LocalNotification.equals. On a match nothing is written, so the
            // file also keeps any entries that failed to parse above.
            if(!notifications_list.contains(notification)) {
                // add new  notification
                notifications_list.add(notification);

                //create updated json
                JSONArray notification_jsons= new JSONArray();

                for (int i = 0; i < notifications_list.size(); i++) {
                    // Each kept entry is written back through to_json, so the file holds the
                    // rebuilt form rather than the text originally read.
                    notification_jsons.put(notifications_list.get(i).to_json());
                }
                //save json data
                FileOutputStream local_file = context.openFileOutput(STORAGE_FILE_NAME, Context.MODE_PRIVATE);
                // MODE_PRIVATE replaces the old contents, so this array must hold every entry to
                // keep; stored entries that failed to parse are not in it and are lost. getBytes
                // uses the platform default charset, the same one the InputStreamReader uses when
                // reading.
                local_file.write(notification_jsons.toString().getBytes());
                local_file.close();
            }
        } catch (Exception e) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationsFileHelper: add_notification_to_file: error adding notification to file: " + e.getMessage());
        }
    }

    /**
     * Deletes the storage file, so later reads find no file and return an empty array. deleteFile
     * reports a missing file through its return value, which is ignored here.
     */
    public static void remove_notification_file(Context context) {
        if (context == null) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationsFileHelper: remove_notification_file: null context provided.");
            return;
        }
        try {
            context.deleteFile(STORAGE_FILE_NAME);
        } catch (Exception e) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationsFileHelper: remove_notification_file: error removing the file: " + e.getMessage());
        }
    }

    private static JSONArray get_jsons_from_file(Context context) {
        JSONArray result = new JSONArray();
        if (context == null) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "NotificationsFileHelper: get_jsons_from_file: null context provided.");
            return result;
        }
        try {
            // openFileInput throws when nothing has been stored yet; the catch turns that into the
            // empty result.
            FileInputStream local_file = context.openFileInput(STORAGE_FILE_NAME);
            BufferedReader reader = new BufferedReader(new InputStreamReader(local_file));
            String json = "";
            while (true) {
                String line = reader.readLine();
                if (line == null) { break; }
                // readLine strips line terminators, so the lines are joined without them before
                // parsing.
                json += line;
            }
            reader.close();
            local_file.close();
            if (json.length() > 0) {
                // An empty file leaves result as the empty array. If the top-level value is not an
                // array, the cast throws, and a parse error throws too; in both cases result is
                // never reassigned, and the catch logs a warning.
                result = (JSONArray) new JSONTokener(json).nextValue();
            }
        } catch (Exception e) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "NotificationsFileHelper: get_jsons_from_file: error reading notifications from file: " + e.getMessage());
        }
        return result;
    }
}
