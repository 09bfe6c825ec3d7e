/*
 * Runs the real AppsFlyer SDK offline and checks what GCAppsFlyer hands it. A shadow on
 * AppsFlyerLibCore records each parameter map before passing the call on to the real method, so
 * the SDK still logs the event. The test reads the SDK's debug log to see which events were
 * tracked, polling because tracking runs off the test's thread.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerLibCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The real AppsFlyer SDK runs offline; its debug log shows what it was asked to track, and the
 * shadow below notes the parameters it was handed on their way in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.appsflyer.AppsFlyerLibCore", shadows = GCAppsFlyerTest.TrackedEvents.class)
public class GCAppsFlyerTest
{
    /**
     * Static, because Robolectric makes the shadow instances; set_up clears it between tests.
     */
    private static final List<Map<String, Object>> s_tracked = new ArrayList<>();

    @Implements(value = AppsFlyerLibCore.class, isInAndroidSdk = false)
    public static class TrackedEvents
    {
        @RealObject
        private AppsFlyerLibCore m_real;

        /**
         * Records the map first and then calls the real method, so the SDK behaves as it would
         * without the shadow.
         */
        @Implementation
        public void trackEvent(Context context, String event_name, Map<String, Object> values)
        {
            s_tracked.add(values);
            reflector(Core.class, m_real).trackEvent(context, event_name, values);
        }

        @ForType(AppsFlyerLibCore.class)
        interface Core
        {
            @Direct
            void trackEvent(Context context, String event_name, Map<String, Object> values);
        }
    }

    @Before
    public void set_up()
    {
        Game.start();
        // Debug logging is what makes the SDK write the lines that sdk_log reads.
        AppsFlyerLib.getInstance().setDebugLog(true);
        s_tracked.clear();
    }

    private static List<String> sdk_log()
    {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer_5.4.3"))
        {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void events_are_dropped_before_initialize_and_tracked_after() throws Exception
    {
        // With an empty dev key, the tracked event never reaches the SDK, so the list stays empty.
        GCAppsFlyer.initialize("", "customer_9");
        GCAppsFlyer.track_event("before", "{\"level\":1}");
        assertEquals(0, s_tracked.size());

        GCAppsFlyer.initialize("dev_key_1", "customer_9");
        // The JSON values keep their types in the map: 3 as an int, true as a boolean, "finn" as a
        // string and 2.5 as a double.
        GCAppsFlyer.track_event("level_up", "{\"level\":3,\"boss\":true,\"hero\":\"finn\",\"score\":2.5}");
        // Text that is not JSON still tracks the event, with an empty map.
        GCAppsFlyer.track_event("no_params", "not json");

        assertTrue(sdk_log().contains("setCustomerUserId = customer_9"));
        // The SDK tracks on its own threads.
        for (int i = 0; i < 200 && !sdk_log().contains("******* sendTrackingWithEvent: level_up"); ++i)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(sdk_log().contains("******* sendTrackingWithEvent: level_up"));
        assertFalse(sdk_log().contains("******* sendTrackingWithEvent: before"));
        // level_up is the first entry because "before" never reached the shadow.
        assertEquals(Map.of("level", 3, "boss", true, "hero", "finn", "score", 2.5), s_tracked.get(0));
        assertEquals(Map.of(), s_tracked.get(1));
    }
}
