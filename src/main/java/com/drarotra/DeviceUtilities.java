/*
 * Wraps device queries and actions for the native side, each reading the current activity from
 * NativeUtilities: storage paths, a recursive copy from internal to external storage, disk space,
 * network metering, media volume, a simulated back key, a modal dialog, and a JSON export of Unity
 * PlayerPrefs. The path and space helpers catch their own exceptions and return an empty string or
 * 0, so callers must treat those values as failure. Dialog clicks and the prefs export return
 * their results as strings: clicks go out through NativeUtilities.send_message tagged with the
 * caller's request id, and the prefs are returned as JSON built by Gson.
 */
package com.drarotra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;

import androidx.core.text.HtmlCompat;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DeviceUtilities
{
    public static final String NETWORK_TYPE_INVALID = "Invalid";
    public static final String NETWORK_TYPE_MOBILE = "Mobile";
    public static final String NETWORK_TYPE_NON_MOBILE = "NonMobile";

    /**
     * Appended to the package name to name the SharedPreferences file that
     * get_player_prefs_and_metadata reads, e.g. package com.example.game gives
     * com.example.game.v2.playerprefs.
     */
    private static final String UNITY_PLAYERPREFS_FILENAME_SUFFIX = ".v2.playerprefs";

    /**
     * Sends a BACK key press through a new Instrumentation as a synchronous down-then-up pair, so
     * the call waits until the event has been delivered.
     */
    static public void simulate_back_button()
    {
        Instrumentation inst = new Instrumentation();
        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
    }

    /**
     * Returns the absolute path of the activity's files directory, or an empty string when the
     * lookup throws, such as on a null activity.
     */
    static public String get_internal_storage_path()
    {
        try
        {
            return NativeUtilities.get_activity().getFilesDir().getAbsolutePath();
        }
        catch (Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: Could not get internal storage path!");
        }

        return "";
    }

    // Returns the app-specific directory on external storage.
    public static String get_external_storage_path()
    {
        try
        {
            // getExternalFilesDir can return null when shared storage is unavailable; the
            // NullPointerException that follows is caught below and becomes an empty string.
            return NativeUtilities.get_activity().getExternalFilesDir(null).getAbsolutePath();
        }
        catch (Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "DeviceUtilities: Could not get external storage path");
        }

        return "";
    }

    static public DisplayMetrics get_display_resolution()
    {
        return NativeUtilities.get_activity().getResources().getDisplayMetrics();
    }

    /**
     * Converts a density-independent value to pixels using the display density and truncates the
     * fraction: 10 at density 2.0 gives 20, and 3 at density 1.5 gives 4 (4.5 truncated).
     */
    static public int convert_pixel_to_dip(int dip)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, DeviceUtilities.get_display_resolution());
    }

    /**
     * Copies the app's data directory, which is the parent of getFilesDir, or one subdirectory of
     * it into a folder under the external files directory. For example, shared_prefs and backup
     * copy <data dir>/shared_prefs into <external files dir>/backup. An empty sub-directory copies
     * the whole data directory, and an empty folder name falls back to internal_copy. Nothing is
     * copied when external storage isn't mounted writable, when the source is missing or isn't a
     * directory, or when no external directory can be obtained.
     */
    static public void copy_internal_files_to_external_storage(String internal_path_sub_directory, String external_destination_folder_name)
    {
        if(!is_external_storage_writeable())
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "DeviceUtilities: External storage not available for writing!");
            return;
        }

        Activity activity = NativeUtilities.get_activity();

        if (TextUtils.isEmpty(internal_path_sub_directory))
        {
            internal_path_sub_directory = "";
        }
        else
        {
            internal_path_sub_directory = "/" + internal_path_sub_directory;
        }

        if (TextUtils.isEmpty(external_destination_folder_name))
        {
            external_destination_folder_name = "internal_copy";
        }

        File internal_path = new File(activity.getFilesDir().getParent() + internal_path_sub_directory);

        File external_path = activity.getExternalFilesDir(external_destination_folder_name);

        if(internal_path.exists() && internal_path.isDirectory())
        {
            if (external_path == null)
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to get external storage path!");
                return;
            }

            copy_files(internal_path, external_path);
            return;
        }

        NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to get internal storage path: " + internal_path.getAbsolutePath());
    }


    // Consider making an async version.
    private static void copy_files(File src, File dst)
    {
        // Recursively mirrors src into dst: directories are created and walked child by child, and
        // files are streamed in chunks. An error is logged and ends only the branch where it
        // happens, so sibling files and folders are still copied.
        if (src == null || dst == null)
        {
            return;
        }

        if (!src.exists())
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: copy_file: src does not exist: " + src.getAbsolutePath());
            return;
        }

        // mkdir creates a single level. The recursion works because each directory is made before
        // its children are visited, but the top-level dst needs a parent that already exists.
        if(src.isDirectory())
        {
            // Make destination directory.
            if(!dst.exists() && !dst.mkdir())
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to make directory: " + dst.getAbsolutePath());
                return;
            }

            // Recurse into children.
            String [] children = src.list();
            for(String child: children)
            {
                copy_files(new File(src, child), new File(dst, child));
            }
        }
        else
        {
            // The streams are closed even when a read or write fails partway.
            try(InputStream in       = new FileInputStream(src);
                OutputStream out     = new FileOutputStream(dst))
            {
                // Copies in 4096-byte chunks until read returns -1 at end of file.
                // FileOutputStream truncates an existing dst, so files already at the destination
                // are overwritten; if a copy fails, the bytes written so far stay there.
                byte[] buffer        = new byte[4096];
                int length           = 0;

                while((length = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, length);
                }
            }
            catch (Exception e)
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to copy file: " + e.getMessage());
            }
        }
    }

    public static boolean is_external_storage_writeable()
    {
        String external_storage_state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(external_storage_state))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the bytes available to the app on the filesystem that holds file_path, or 0 when
     * StatFs can't be built for it, such as for a path that doesn't exist.
     */
    public static long get_available_space_in_bytes(String file_path)
    {
        long freeSpace = 0;

        try
        {
            StatFs stat = new StatFs(file_path);
            freeSpace = stat.getAvailableBytes();
        }
        catch (Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_available_space_in_bytes: Encountered exception making new StatFs: " + e.getMessage());
        }

        return freeSpace;
    }

    public static long get_total_space_in_bytes(String file_path)
    {
        long total_space = 0;

        try
        {
            StatFs stat = new StatFs(file_path);
            total_space = stat.getTotalBytes();
        }
        catch (Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_total_space_in_bytes: Encountered exception making new StatFs: " + e.getMessage());
        }

        return total_space;
    }

    // Determine if there is enough space to save bytes_needed bytes in a directory.
    public static boolean is_enough_space_available(String file_path, long bytes_needed)
    {
        long space_available = get_available_space_in_bytes(file_path);

        // Needs strictly more space than requested: 500 free bytes pass a 499-byte request but
        // fail a 500-byte one. An unreadable path reports 0 and so fails any non-negative request.
        if (space_available > bytes_needed)
        {
            return true;
        }

        return false;
    }

    public static String get_current_network_type()
    {
        String network_type;

        ConnectivityManager connectivity_manager = (ConnectivityManager)NativeUtilities.get_activity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Classifies by metering, not by transport: a metered Wi-Fi link reports Mobile, and an
        // unmetered cellular link reports NonMobile.
        if (connectivity_manager.isActiveNetworkMetered())
        {
            network_type = NETWORK_TYPE_MOBILE;
        }
        else
        {
            network_type = NETWORK_TYPE_NON_MOBILE;
        }

        return network_type;
    }

    public static void show_generic_dialog_activity(int request_id, String title, String message, String positive_button_text, String negative_button_text)
    {
        show_generic_dialog_activity(request_id, title, message, positive_button_text, negative_button_text, false);
    }

    /**
     * Builds and shows an alert on the current activity and reports each click through
     * NativeUtilities.send_message with request_id as a decimal string, so the receiver can match
     * the answer to its request; id 7 sends "7" with onGenericDialogButtonClickedPositive. Returns
     * without showing anything when there is no activity.
     */
    public static void show_generic_dialog_activity(int request_id, String title, String message, String positive_button_text, String negative_button_text, boolean should_bold_negative_text)
    {
        final Activity activity = NativeUtilities.get_activity();

        if(activity == null)
        {
            return;
        }

        final String positive = TextUtils.isEmpty(positive_button_text) ? "OK" : positive_button_text;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so back presses and outside taps don't close it; the dialog closes only
        // through a button, and a null or empty positive label falls back to OK so that button
        // always exists.
        builder.setCancelable(false);

        builder.setPositiveButton(
                positive,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        NativeUtilities.send_message("onGenericDialogButtonClickedPositive", String.valueOf(request_id));
                    }
                }
        );

        if(!TextUtils.isEmpty(negative_button_text))
        {
            if (should_bold_negative_text)
            {
                // The label is wrapped in <b> tags and parsed as HTML, so characters such as < or
                // & in it are read as markup and not shown literally.
                builder.setNegativeButton(HtmlCompat.fromHtml("<b>" + negative_button_text + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        NativeUtilities.send_message("onGenericDialogButtonClickedNegative", String.valueOf(request_id));
                    }
                });
            }
            else
            {
                builder.setNegativeButton(negative_button_text, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        NativeUtilities.send_message("onGenericDialogButtonClickedNegative", String.valueOf(request_id));
                    }
                });
            }
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    // Get all of the Unity PlayerPrefs v2 entries with their types.
    // Return value is a json with some metadata.
    public static String get_player_prefs_and_metadata()
    {
        Context context = NativeUtilities.get_activity().getApplicationContext();
        SharedPreferences shared_preferences = context.getSharedPreferences(context.getPackageName() + UNITY_PLAYERPREFS_FILENAME_SUFFIX, Context.MODE_PRIVATE);
        Map<String,?> player_prefs_map = shared_preferences.getAll();
        // No entries gives an empty string, not an empty JSON object, so callers must check for
        // that before parsing.
        if (player_prefs_map.size() == 0)
        {
            return "";
        }

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_player_prefs_and_metadata: Found  " + player_prefs_map.size() +
                " prefs in PlayerPrefs.");
        Map<String, Map<String, String>> player_prefs_metadata = new HashMap<>();

        Iterator<? extends Map.Entry<String, ?>> iterator = player_prefs_map.entrySet().iterator();
        while(iterator.hasNext())
        {
            Map.Entry<String, ?> entry = iterator.next();

            String key = null;
            try
            {
                // Keys are URL-decoded as UTF-8: high%20score becomes high score, and + also
                // becomes a space. A key that fails to decode, such as one ending in a lone %, is
                // skipped.
                key = URLDecoder.decode(entry.getKey(), "UTF-8");
            }
            catch (Exception e)
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_player_prefs_and_metadata: Failed to decode Key: " +
                        " with exception " + e);
                continue;
            }

            Map<String, String> pref_metadata = new HashMap<>();
            Object value = entry.getValue();
            // Only String, Integer and Float values are exported, tagged string, int and float;
            // any other type, such as Boolean or Long, is logged and skipped.
            if (value instanceof String)
            {
                pref_metadata.put("type", "string");
            }
            else if (value instanceof Integer)
            {
                pref_metadata.put("type", "int");
            }
            else if (value instanceof Float)
            {
                pref_metadata.put("type", "float");
            }
            else
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_player_prefs_and_metadata: Detected a value that wasn't a string, int, or float! Key: " + key);
                continue;
            }

            pref_metadata.put("value", String.valueOf(value));

            // Two stored keys that decode to the same text share one entry, and whichever comes
            // later in iteration wins.
            player_prefs_metadata.put(key, pref_metadata);
        }

        Gson gson = new Gson();
        // Output shape: an Integer 5 stored under high%20score gives {"high
        // score":{"type":"int","value":"5"}}. Values are always strings, so the receiver converts
        // them by their type.
        return gson.toJson(player_prefs_metadata);
    }

    //  Get the percentage the device's media volume is set to.
    public static float get_media_volume_percentage()
    {
        // Returns -1 when there is no audio service. Otherwise it returns where the current
        // STREAM_MUSIC volume stands between min and max, e.g. 6 of 0-15 gives 0.4.
        AudioManager audio_manager = (AudioManager) NativeUtilities.get_activity().getSystemService(Context.AUDIO_SERVICE);

        if (audio_manager == null)
        {
            return -1.0f;
        }

        float min_volume = 0.0f;
        float max_volume = audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float current_volume = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // getStreamMinVolume() error : "getStreamMinVolume will return the minimum volume (0) on releases prior to Build.VERSION_CODES#P.
        // See the documentation for more information on volume ranges for different stream types."
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            min_volume = audio_manager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
        }

        // Normalises against the stream's range: on Android P or later, with min 1, max 15 and
        // current 6, the result is 5/14, about 0.357.
        return (current_volume - min_volume) / (max_volume - min_volume);
    }
}
