/*
 * Runs the Leanplum wrapper end to end against a local LeanplumApiServer. Values set on the server
 * must replace the declared defaults, both after start and after a later request for new values.
 * Tracked events, state advances and the pause state must show up as requests on the server. The
 * SDK works on delayed main-looper tasks, so await() alternates advancing Robolectric's main
 * looper with short real sleeps.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.leanplum.Leanplum;

import local.leanplum.LeanplumApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The real Leanplum SDK against the stand-in API server. Its state lasts for the whole run, so
 * its start stays in this one test.
 */
@RunWith(RobolectricTestRunner.class)
public class GCLeanplumAndroidTest
{
    private static void await(BooleanSupplier condition) throws Exception
    {
        // This tries at most 400 rounds, each moving the looper 100 ms and sleeping 25 ms, which
        // is about 10 s of real time. If the condition still fails after that, the assertion below
        // fails the test.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); ++i)
        {
            // The SDK sends its batches on delayed main-looper work.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void start_brings_the_server_values_and_events_reach_the_server() throws Exception
    {
        LeanplumApiServer server = new LeanplumApiServer();
        server.set_variable("speed", 2.5);
        // The SDK is pointed at the local server's port on the loopback address.
        Leanplum.setApiConnectionSettings("127.0.0.1:" + server.port(), "api", false);
        Game.start();
        GCLeanplumAndroid leanplum = GCLeanplumAndroid.instance();
        AtomicInteger initialized = new AtomicInteger();
        AtomicInteger updated = new AtomicInteger();

        HashMap<String, Object> definitions = new HashMap<>();
        // Keys take the form name~~type; only the speed and lives entries come back as values, not
        // the Vector3 one.
        definitions.put("speed~~System.Single", 1.5f);
        definitions.put("lives~~System.Int32", 3);
        definitions.put("position~~UnityEngine.Vector3", "0,0,0");
        leanplum.init_variables(definitions, updated::incrementAndGet);
        // Defaults are readable before init. Gson parses every JSON number as a Double, so lives
        // reads back as 3.0.
        assertEquals(Map.of("speed", 1.5, "lives", 3.0), new Gson().fromJson(leanplum.get_current_variable_values(), Map.class));

        HashMap<String, Object> user_info = new HashMap<>();
        user_info.put("tier", "gold");
        leanplum.init("app_1", "prod_key", false, "US", "device_1", "user_1", user_info, initialized::incrementAndGet);
        // The wait needs both the single init callback and at least one value update.
        await(() -> initialized.get() == 1 && updated.get() > 0);
        assertEquals(Map.of("speed", 2.5, "lives", 3.0), new Gson().fromJson(leanplum.get_current_variable_values(), Map.class));
        JSONObject start = server.requests("start").get(0);
        assertEquals("user_1", start.getString("userId"));
        assertEquals("gold", new JSONObject(start.getString("userAttributes")).getString("tier"));

        HashMap<String, Object> late = new HashMap<>();
        late.put("late~~System.Int32", 1);
        // A definition made after start does not add a value; the count stays at two.
        leanplum.init_variables(late, updated::incrementAndGet);
        assertEquals(2, new JSONObject(leanplum.get_current_variable_values()).length());

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("level", 3);
        leanplum.track_event("level_up", 2.0, parameters);
        leanplum.advance_to_state("Lobby", "menu", null);
        leanplum.set_pause_state(true);
        // A content update brings the values the server holds now, not the defaults.
        server.set_variable("speed", 4.5);
        // The update count is taken first, so the wait below needs an update that happens after
        // this point.
        int updates = updated.get();
        // A production build queues its events until the next send, such as a request for new values.
        leanplum.request_new_values_from_server();
        await(() -> !server.requests("getVars").isEmpty() && updated.get() > updates);
        assertEquals(Map.of("speed", 4.5, "lives", 3.0), new Gson().fromJson(leanplum.get_current_variable_values(), Map.class));

        JSONObject track = server.requests("track").get(0);
        assertEquals("level_up", track.getString("event"));
        assertEquals(2.0, track.getDouble("value"), 0);
        // Event parameters reach the server as a JSON string inside the request.
        assertEquals(3, new JSONObject(track.getString("params")).getInt("level"));
        List<JSONObject> advances = server.requests("advance");
        assertEquals("Lobby", advances.get(0).getString("state"));
        assertEquals("menu", advances.get(0).getString("info"));
        // Exactly one pause-state request must reach the server.
        assertEquals(1, server.requests("pauseState").size());
        server.stop();
    }
}
