/*
 * Checks NativeLogger through Robolectric's ShadowLog. Messages are written under MESSAGE_TAG at
 * the Android priority for their level, with a level-name prefix, and a level-4 message is also
 * reported to the callback as JSON. A global level and per-system levels decide what gets dropped.
 * Logger state is static and survives from test to test, so set_up resets the level and system
 * statuses and empties both the report list and the shadow log, and tear_down sets the level back
 * to ERROR.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeLoggerTest
{
    // The logger takes the first callback it is given for the whole run.
    private static final List<String> s_reported = new ArrayList<>();

    @Before
    public void set_up()
    {
        Game.start();
        NativeLogger.initialize(s_reported::add);
        // Cleared after initialize because the logger keeps the first callback it was given, so
        // the list can still hold reports from earlier tests.
        s_reported.clear();
        NativeLogger.set_log_level(NativeLogger.LOG_LEVEL.VERBOSE.getValue());
        NativeLogger.update_system_statuses(new String[0], new String[0]);
        // Cleared last so lines written by the calls above aren't counted, such as the INFO notice
        // set_log_level writes when it replaces a level.
        ShadowLog.clear();
    }

    @After
    public void tear_down()
    {
        // The level is static logger state that outlives this test, so it is set back to ERROR for
        // whatever runs next.
        NativeLogger.set_log_level(NativeLogger.LOG_LEVEL.ERROR.getValue());
    }

    private static List<String> logged(String tag)
    {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            // Each entry is the Log priority, a space and the message, so an error line reads "6
            // ERROR: ...".
            lines.add(item.type + " " + item.msg);
        }
        return lines;
    }

    @Test
    public void messages_are_formatted_and_warnings_reach_the_callback() throws Exception
    {
        NativeLogger.log_msg(4, "CoreTech.DebugManager", "disk full");
        NativeLogger.log_msg(1, "hello");
        NativeLogger.log_msg_from_game(3, "", "from game");

        assertEquals(List.of(Log.ERROR + " ERROR: CoreTech.DebugManager: disk full", Log.VERBOSE + " VERBOSE: hello", Log.WARN + " WARNING: from game"),
                logged(NativeLogger.MESSAGE_TAG));
        // Only the level-4 message is reported; the level-1 and level-3 ones are only logged.
        assertEquals(1, s_reported.size());
        JSONObject reported = new JSONObject(s_reported.get(0));
        // The level goes into the JSON as the string "4", not as a number.
        assertEquals("4", reported.getString("GC_LOG_LEVEL"));
        assertEquals("disk full", reported.getString("GC_ERROR_MESSAGE"));
        assertEquals("CoreTech.DebugManager", reported.getString("GC_SYSTEM_IDENTIFIER"));
    }

    @Test
    public void global_level_and_system_statuses_filter()
    {
        // Quiet gets 0 and Loud gets 3. "many" fails to parse, which writes the first ERROR line
        // expected below.
        NativeLogger.update_system_statuses(new String[]{"Quiet", "Loud", "Odd"}, new String[]{"0", "3", "many"});
        NativeLogger.set_log_level(NativeLogger.LOG_LEVEL.DEBUG.getValue());

        // A system at 0 drops even a level-4 message.
        NativeLogger.log_msg(4, "Quiet", "dropped");
        // The from-game path applies the per-system filter too: 2 is under Loud's 3.
        NativeLogger.log_msg_from_game(2, "Loud", "dropped");
        NativeLogger.log_msg(3, "Loud", "kept");
        // A system with no status falls back to the global DEBUG, and level 1 is under it.
        NativeLogger.log_msg(1, "Default", "dropped");
        // "many" took the level current then, VERBOSE, so only the global DEBUG filters it.
        NativeLogger.log_msg(2, "Odd", "kept too");
        // Level 9 writes nothing; no line for it appears in the list below.
        NativeLogger.log_msg(9, "bad level");

        assertEquals(List.of(Log.ERROR + " ERROR: NativeLogger: update_system_statuses: Could not parse log level int value from: many",
                Log.INFO + " NativeLogger: set_log_level: Replacing Native Logger level:VERBOSE with DEBUG", Log.WARN + " WARNING: Loud: kept",
                Log.DEBUG + " DEBUG: Odd: kept too"), logged(NativeLogger.MESSAGE_TAG));

        // NONE stops log_msg but not log_raw, and setting it writes one more INFO notice.
        NativeLogger.set_log_level(NativeLogger.LOG_LEVEL.NONE.getValue());
        NativeLogger.log_msg(4, "nothing");
        // With an empty tag the raw line goes under MESSAGE_TAG, with no level prefix.
        NativeLogger.log_raw(4, "raw still logs", "");
        // The two-argument form logs at VERBOSE under the tag it is given, not under MESSAGE_TAG.
        NativeLogger.log_raw("raw with tag", "Raw");
        // Index 5 comes from the four lines above, the notice for NONE at index 4, then this raw
        // line; "nothing" was dropped.
        assertEquals(Log.ERROR + " raw still logs", logged(NativeLogger.MESSAGE_TAG).get(5));
        assertEquals(List.of(Log.VERBOSE + " raw with tag"), logged("Raw"));
    }

    @Test
    public void long_message_is_split_into_pieces()
    {
        // The 9000 characters come out in pieces of 4000, 4000 and 1000, each headed "[Message
        // i/3]: ".
        String message = "a".repeat(4000) + "b".repeat(4000) + "c".repeat(1000);

        NativeLogger.log_raw(message);

        List<String> pieces = logged(NativeLogger.MESSAGE_TAG);
        assertEquals(3, pieces.size());
        assertEquals(Log.VERBOSE + " [Message 1/3]: " + "a".repeat(4000), pieces.get(0));
        assertEquals(Log.VERBOSE + " [Message 2/3]: " + "b".repeat(4000), pieces.get(1));
        assertEquals(Log.VERBOSE + " [Message 3/3]: " + "c".repeat(1000), pieces.get(2));
    }

    @Test
    public void fatal_assert_throws_on_the_ui_thread() throws Exception
    {
        // fatal_assert runs off the main thread here. Nothing is thrown on that thread; the
        // failure is posted to the main looper instead.
        Thread game_script = new Thread(() -> NativeLogger.fatal_assert("broken save"));
        game_script.start();
        game_script.join();

        // Robolectric holds posted tasks until the looper is idled, so the exception only surfaces
        // here.
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals("broken save", thrown.getMessage());
    }

    @Test
    public void trim_strips_both_ends()
    {
        // Only leading and trailing dashes go: the inner dash stays, an all-dash input becomes
        // empty, and an empty strip argument changes nothing.
        assertEquals("ab-c", NativeLogger.trim("--ab-c--", "-"));
        assertEquals("", NativeLogger.trim("----", "-"));
        assertEquals("x", NativeLogger.trim("x", ""));
    }
}
