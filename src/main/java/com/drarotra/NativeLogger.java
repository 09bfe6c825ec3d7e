package com.drarotra;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Messages are logged via the Android Logger, by default with the tag MESSAGE_TAG.
 * Warnings and errors are also forwarded to the callback object registered through initialize.
 */
public class NativeLogger
{
    /**
     * Tag that is used for Android logger calls.
     */
    public static final String MESSAGE_TAG = "DraroTra";

    public static final String DEFAULT_SYSTEM_IDENTIFIER = "Default";
    public static final String CORE_TECH_SYSTEM_IDENTIFIER = "CoreTech";

    public static final String SYSTEM_IDENTIFIER = CORE_TECH_SYSTEM_IDENTIFIER + ".DebugManager";

    public static final String JSON_KEY_LOG_LEVEL = "GC_LOG_LEVEL";
    public static final String JSON_KEY_ERROR_MESSAGE = "GC_ERROR_MESSAGE";
    public static final String JSON_KEY_SYSTEM_IDENTIFIER = "GC_SYSTEM_IDENTIFIER";

    // Android logger has a max message length that is entered into logcat before it is truncated - naively avoiding that limit here.
    private static final int LOGCAT_MESSAGE_LIMIT = 4000;

    // Minimum level of messages that get logged. If set to "NONE", nothing will be logged.
    private static LOG_LEVEL s_log_level = LOG_LEVEL.ERROR;
    /**
     * Indexed by level value, so each LOG_LEVEL's value must equal its position in declaration
     * order (NONE 0 through ERROR 4). Reordering or renumbering the enum breaks every lookup by
     * level_value.
     */
    private static LOG_LEVEL[] s_logging_levels = LOG_LEVEL.values();
    /**
     * Per-system minimum levels, keyed by system identifier and set by update_system_statuses. A
     * status of NONE (0) silences that system.
     */
    private static HashMap<String, Integer> s_system_statuses = new HashMap<String, Integer>();
    private static Activity s_activity = null;
    private static Class<?> s_unity_player_class = null;
    private static final String PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";
    private static GCNativeLoggerAndroidCallback m_callback_object = null;
    
    private static boolean m_is_native_logger_initialized = false;


    public enum LOG_LEVEL
    {
        NONE (0),
        VERBOSE(1),
        DEBUG(2),
        WARNING(3),
        ERROR(4);

        public  int getValue() { return level; }

        private int level;
        private LOG_LEVEL(int level_)
        {
            level = level_;
        }
    }

    /**
     * Registers the callback only once. A null callback is logged and leaves the logger
     * uninitialized, so a later call can still register one. The DEBUG messages here are dropped
     * while the level stays at its default of ERROR.
     */
    public static void initialize(GCNativeLoggerAndroidCallback callback_object)
    {
    	if (m_is_native_logger_initialized)
    	{ 
    		log(LOG_LEVEL.DEBUG, "NativeLogger has already been initialized.");
    		return;
    	}
    	
    	log(LOG_LEVEL.DEBUG, "NativeLogger initialize call received.");
    	
    	if (callback_object == null)
    	{
    		log(LOG_LEVEL.ERROR, "NativeLogger initialize received a null callback_object.  Native level errors will not be displayed through the in game error display without it.");
    		return;
    	}

        m_callback_object = callback_object;
    	m_is_native_logger_initialized = true;
    }

    /**
     * level_index is a position in LOG_LEVEL (0 NONE through 4 ERROR), and anything outside 0..4
     * is ignored. Setting 0 turns off log_msg and log_msg_from_game but not log_raw.
     */
    public static void set_log_level(int level_index)
    {
        if(level_index <= -1 || level_index >= s_logging_levels.length)
        {
            return;
        }

        LOG_LEVEL level = s_logging_levels[level_index];

        // If we're already logging at this level, we're done here.
        if(level == s_log_level)
        {
            return;
        }

        Log.i(MESSAGE_TAG, "NativeLogger: set_log_level: Replacing Native Logger level:" + s_log_level.toString() + " with " + level.toString());

        s_log_level = level;
    }

    public static void log_msg(int level_value, String message)
    {
        log_msg(level_value, DEFAULT_SYSTEM_IDENTIFIER, message);
    }

    /**
     * Filters in this order: global NONE, an invalid level (dropped silently), the global minimum,
     * then the per-system status. Only messages that pass all of these reach the callback and
     * logcat, always under MESSAGE_TAG.
     */
    public static void log_msg(int level_value, String system_identifier, String message)
    {
        if(s_log_level == LOG_LEVEL.NONE)
        {
            return;
        }

        if(level_value > -1 && level_value < s_logging_levels.length)
        {
            if(TextUtils.isEmpty(system_identifier))
            {
                system_identifier = DEFAULT_SYSTEM_IDENTIFIER;
            }

            if(level_value < s_log_level.getValue())
            {
                return;
            }

            if(s_system_statuses.containsKey(system_identifier))
            {
                int system_status = s_system_statuses.get(system_identifier);

                if(system_status == LOG_LEVEL.NONE.getValue() || level_value < system_status)
                {
                    return;
                }
            }

            // If a callback object was registered via initialize, forward warnings and errors to it.
            if (m_callback_object != null)
            {
	            // Warnings and errors go to the callback as JSON holding the level number, message
	            // and system identifier, before they are written to logcat.
	            if (level_value >= LOG_LEVEL.WARNING.getValue())
	            {
	                // Convert the error message and various error fields to a json string and send that to the
	                // callback object (allows the in game display at the native level to work).
	                HashMap<String, String> error_properties = new HashMap<>();
	
	                error_properties.put(JSON_KEY_LOG_LEVEL, String.valueOf(level_value));
	
	                error_properties.put(JSON_KEY_ERROR_MESSAGE, message);
	
	                error_properties.put(JSON_KEY_SYSTEM_IDENTIFIER, system_identifier);
	
	                String error_as_json = new Gson().toJson(error_properties);
	
	                m_callback_object.native_logic_error_log_callback(error_as_json);
	            }
            }

            LOG_LEVEL log_msg_level = s_logging_levels[level_value];

            boolean is_default_identifier = system_identifier.equals(DEFAULT_SYSTEM_IDENTIFIER);

            // Example: level 4, system "CoreTech.DebugManager" and message "x" give "ERROR:
            // CoreTech.DebugManager: x". With the default identifier the result is "ERROR: x".
            String msg = is_default_identifier ? log_msg_level.toString() + ": " + message : log_msg_level.toString() + ": " + system_identifier + ": " + message;

            process_log_msg(log_msg_level, msg, MESSAGE_TAG);
        }
    }

    /**
     * Same filtering and formatting as log_msg, but never forwards to the callback.
     */
    public static void log_msg_from_game(int level_value, String system_identifier, String message)
    {
        if(s_log_level == LOG_LEVEL.NONE)
        {
            return;
        }

        if(level_value > -1 && level_value < s_logging_levels.length)
        {
            if(TextUtils.isEmpty(system_identifier))
            {
                system_identifier = DEFAULT_SYSTEM_IDENTIFIER;
            }

            if(level_value < s_log_level.getValue())
            {
                return;
            }

            if(s_system_statuses.containsKey(system_identifier))
            {
                int system_status = s_system_statuses.get(system_identifier);

                if(system_status == LOG_LEVEL.NONE.getValue() || level_value < system_status)
                {
                    return;
                }
            }

            LOG_LEVEL log_msg_level = s_logging_levels[level_value];

            boolean is_default_identifier = system_identifier.equals(DEFAULT_SYSTEM_IDENTIFIER);

            String msg = is_default_identifier ? log_msg_level.toString() + ": " + message : log_msg_level.toString() + ": " + system_identifier + ": " + message;

            process_log_msg(log_msg_level, msg, MESSAGE_TAG);
        }
    }

    /**
     * Replaces all per-system statuses. Null arrays, or arrays of different lengths, are ignored
     * and the old statuses kept. Otherwise any system left out loses its status. Empty names are
     * skipped.
     */
    public static void update_system_statuses(String[] systems, String[] level_strings)
    {
        if(systems == null || level_strings == null || systems.length != level_strings.length)
        {
            return;
        }

        s_system_statuses.clear();

        int level;

        for(int i = 0; i < systems.length; ++i)
        {
            if(!TextUtils.isEmpty(systems[i]))
            {
                try
                {
                    level = Integer.parseInt(level_strings[i]);
                }
                catch(NumberFormatException nfe)
                {
                    // Use the current log level here.    Going back to the start state and logging
                    // out everything seems like a good idea until you realize that it could be millions of
                    // messages and could cause things to crash.
                    log(LOG_LEVEL.ERROR, "NativeLogger: update_system_statuses: Could not parse log level int value from: " + level_strings[i]);

                    level = s_log_level.getValue();
                }

                // Values are not range-checked. A status above 4 drops every message from that
                // system, and a negative one filters nothing beyond the global level.
                s_system_statuses.put(systems[i], level);
            }
        }
    }

    /**
     * Strips any characters found in valuesToTrim from both ends, e.g. trim("--ab-c--", "-") gives
     * "ab-c". Returns "" when every character is trimmed, and returns str unchanged when either
     * argument is null or empty.
     */
    public static String trim(String str, String valuesToTrim)
    {
        if(str == null || str.length() == 0 || valuesToTrim == null || valuesToTrim.length() == 0)
        {
            return str;
        }

        int startIndex = 0;
        boolean foundStart = false;

        while(startIndex != str.length() && !foundStart)
        {
            // See if the character anywhere in valuesToTrim.
            if (valuesToTrim.indexOf(str.charAt(startIndex)) == -1)
            {
                // Character not found in trim string.  We have reached the real start point!
                foundStart = true;
            }
            else
            {
                ++startIndex;
            }
        }

        if(startIndex == str.length())
        {
            return "";
        }

        int endIndex = str.length();
        boolean foundEnd = false;

        while(endIndex != 0 && !foundEnd)
        {
            if (valuesToTrim.indexOf(str.charAt(endIndex - 1)) == -1)
            {
                foundEnd = true;
            }
            else
            {
                --endIndex;
            }
        }

        return str.substring(startIndex, endIndex);
    }

    public static void log(LOG_LEVEL level, String message)
    {
        log_msg(level.getValue(), message);
    }

    public static void log_raw(String message)
    {
        log_raw(LOG_LEVEL.VERBOSE.getValue(), message, null);
    }

    public static void log_raw(String message, String system_identifier)
    {
        log_raw(LOG_LEVEL.VERBOSE.getValue(), message, system_identifier);
    }


    /**
     * Writes straight to logcat with system_identifier as the tag (MESSAGE_TAG if empty), skipping
     * the global and per-system filters. An out-of-range level becomes VERBOSE, and level 0 (NONE)
     * writes nothing.
     */
    public static void log_raw(int level_value, String message, String system_identifier)
    {
        int log_msg_level_val = LOG_LEVEL.VERBOSE.getValue();

        if(level_value > -1 && level_value < s_logging_levels.length)
        {
            log_msg_level_val = level_value;
        }

        LOG_LEVEL log_msg_level = s_logging_levels[log_msg_level_val];

        String id = TextUtils.isEmpty(system_identifier) ? MESSAGE_TAG : system_identifier;
        process_log_msg(log_msg_level, message, id);
    }

    /**
     * Messages over 4000 characters are split into length / 4000 pieces, rounded up, each prefixed with
     * "[Message i/n]: ". Example: 9000 characters give 3 pieces covering 0-4000, 4000-8000 and
     * 8000-9000.
     */
    private static void process_log_msg(LOG_LEVEL level, String message, String system_identifier)
    {
        // Check against the LOGCAT_MESSAGE_LIMIT.
        if(message.length() > LOGCAT_MESSAGE_LIMIT)
        {
            // Leaves room in the builder for the "[Message i/n]: " prefix.
            int estimated_extra_chars = 20;
            int total_log_buffer_length = LOGCAT_MESSAGE_LIMIT + estimated_extra_chars;

            // The messages are truncated after 4000 characters.  We'll break the messages up to 4000 then.
            StringBuilder message_builder = new StringBuilder(total_log_buffer_length);

            // Estimate how many messages we need.
            int pieces = ((message.length() + LOGCAT_MESSAGE_LIMIT - 1) / LOGCAT_MESSAGE_LIMIT);

            for(int starting_index, ending_index, i = 0; i < pieces; ++i)
            {
                starting_index = i * LOGCAT_MESSAGE_LIMIT;
                ending_index = (i + 1) * LOGCAT_MESSAGE_LIMIT;

                message_builder.append("[Message " + (i + 1) + "/" + pieces + "]: ");

                String substring = "";

                // Guard for the substring possibly going over the end of the string, which throws an exception.
                if(ending_index < message.length())
                {
                    substring = message.substring(starting_index, ending_index);
                }
                else
                {
                    substring = message.substring(starting_index);
                }

                message_builder.append(substring);

                log_internal(level, message_builder.toString(), system_identifier);

                // Clear the buffer for the next loop
                message_builder.setLength(0);
            }
        }
        else
        {
            log_internal(level, message, system_identifier);
        }
    }

    /**
     * NONE has no logcat call, so a message at that level is dropped here.
     */
    private static void log_internal(LOG_LEVEL level, String message, String system_identifier)
    {
        switch(level)
        {
            case VERBOSE:
                Log.v(system_identifier, message);

                break;

            case DEBUG:
                Log.d(system_identifier, message);

                break;

            case WARNING:
                Log.w(system_identifier, message);

                break;

            case ERROR:
                Log.e(system_identifier, message);

                break;

            // Won't happen.
            case NONE:
            default:
                break;
        }
    }

    /**
     * Reads the public static currentActivity field of the player class by reflection and caches
     * the first non-null result. If the class is missing, getField on null throws; that is logged
     * here and null is returned.
     */
    public static Activity get_activity()
    {
        if(s_activity == null)
        {
            try
            {
                // Get the currentActivity context
                Class player_class = get_player_class();
                Field context_field = player_class.getField("currentActivity");
                s_activity = (Activity)context_field.get(player_class);
            }
            catch(Exception e)
            {
                log(LOG_LEVEL.ERROR, "Native Utilities: Error getting currentActivity: " + e.getMessage());
            }
        }

        return s_activity;
    }

    private static Class<?> get_player_class()
    {
        if(s_unity_player_class == null)
        {
            try
            {
                s_unity_player_class = Class.forName(PLAYER_CLASS_NAME);
            }
            catch(ClassNotFoundException e)
            {
                log(LOG_LEVEL.ERROR, "NativeLogger: get_player_class: Error getting player class: " + e.getMessage());
            }
        }

        return s_unity_player_class;
    }

    /**
     * The exception is thrown on the UI thread, not the caller's. This method returns normally,
     * and the app fails once the posted runnable runs. A null message is replaced by a fixed one.
     */
    public static void fatal_assert(final String error_message)
    {
        // Try to get the current UI thread.
        Activity current_activity = get_activity();

        // Run on UI Thread.
        current_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                throw new RuntimeException(error_message == null ? "NativeLogger: fatal_assert: Assertion failed with an unknown error; null string passed to NativeLogger.fatal_assert" : error_message);
            }
        });
    }
}
