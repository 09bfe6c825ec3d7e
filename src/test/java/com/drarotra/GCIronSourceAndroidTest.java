/*
 * Drives the IronSource wrapper against an IronSource class whose stock_* hooks decide what each
 * ad type has ready. A dynamic proxy of the callback interface records each callback as its method
 * name, a space and its first argument, which is a JSON object that event() parses back. set_up
 * empties every stock and then initialises the wrapper, interstitials and rewarded videos, so each
 * test stocks only what it needs before it requests. The tests read their events right after each
 * call, so the callbacks must already have run by then.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.model.Placement;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCIronSourceAndroidTest
{
    private GCUnityPlayerActivity m_game;
    private final List<String> m_events = new ArrayList<>();
    /**
     * The handler reads args[0], so every callback method it records needs at least one argument.
     */
    private final GCIronSourceAndroidCallback m_callback = (GCIronSourceAndroidCallback) Proxy.newProxyInstance(
            GCIronSourceAndroidCallback.class.getClassLoader(), new Class<?>[]{GCIronSourceAndroidCallback.class},
            (proxy, method, args) -> m_events.add(method.getName() + " " + args[0]));
    /**
     * set_up calls init on this object before every test; the offerwall test builds a separate one
     * that never sees init.
     */
    private final GCIronSourceAndroid m_ads = GCIronSourceAndroid.instance();

    @Before
    public void set_up()
    {
        m_game = Game.start();
        IronSource.stock_interstitials(false);
        IronSource.stock_rewarded_video(null);
        IronSource.stock_banners(false);
        IronSource.stock_offerwall(false);
        m_ads.init("app_key", "user_1", m_callback);
        m_ads.init_interstitial();
        m_ads.init_incent_video(true);
    }

    private JSONObject event(int index) throws Exception
    {
        String event = m_events.get(index);
        // Only the first space splits name from payload, since the JSON may contain spaces; for "x
        // {\"a\": 1}" this yields {"a": 1}.
        return new JSONObject(event.substring(event.indexOf(' ') + 1));
    }

    private JSONObject last(String name) throws Exception
    {
        // The search walks back from the newest event. If no event has the name, the index runs to
        // -1, get throws and the test fails.
        for (int i = m_events.size() - 1; ; --i)
        {
            if (name(i).equals(name))
            {
                return event(i);
            }
        }
    }

    private String name(int index)
    {
        return m_events.get(index).split(" ")[0];
    }

    @Test
    public void interstitial_request_loads_then_shows() throws Exception
    {
        IronSource.stock_interstitials(true);
        // The final false asks to show as well as load, so one request yields four events. Three
        // of them carry the alias "level_end", while the impression data carries the SDK placement
        // "int_1".
        m_ads.request_interstitial("level_end", "int_1", false);

        assertEquals(List.of("interstitial_loaded_callback", "interstitial_displayed_callback", "ad_impression_data_received_callback",
                "interstitial_dismissed_callback"), List.of(name(0), name(1), name(2), name(3)));
        assertEquals("level_end", event(0).getString("GC_PLACEMENT_ALIAS"));
        assertEquals("IronSource", event(1).getString("GC_PROVIDER_NAME"));
        assertEquals("int_1", event(2).getString("placement"));
        assertEquals(4, m_events.size());
    }

    @Test
    public void cache_only_request_keeps_the_interstitial() throws Exception
    {
        IronSource.stock_interstitials(true);
        // With cache-only true, each request loads without showing, and the interstitial stays
        // cached.
        m_ads.request_interstitial("level_end", "int_1", true);
        m_ads.request_interstitial("level_end", "int_1", true);

        assertEquals(List.of("interstitial_loaded_callback", "interstitial_loaded_callback"), List.of(name(0), name(1)));
        assertEquals(2, m_events.size());
        assertTrue(m_ads.has_cached_interstitial());
    }

    @Test
    public void interstitial_failures_say_why() throws Exception
    {
        // Nothing is stocked, so loading fails as a possible no-fill that carries SDK error code
        // 509.
        m_ads.request_interstitial("level_end", "int_1", false);
        // An empty placement fails as invalid, before any load is tried.
        m_ads.request_interstitial("level_end", "", false);

        assertEquals("interstitial_failed_to_load_callback", name(0));
        assertEquals("ERROR_GC_POSSIBLE_NO_FILL", event(0).getString("ERROR_CODE_GC"));
        assertEquals(509, event(0).getInt("ERROR_CODE_SDK"));
        assertEquals("ERROR_GC_INVALID_PLACEMENT", event(1).getString("ERROR_CODE_GC"));
    }

    @Test
    public void rewarded_video_grants_its_amount_and_fails_without_one() throws Exception
    {
        // The placement's amount of 5 reaches the game as the string "5".
        IronSource.stock_rewarded_video(new Placement("rv_1", 5));
        m_ads.request_incent_video("double_coins", "rv_1", false);

        assertEquals(List.of("incent_video_loaded_callback", "incent_video_displayed_callback", "ad_impression_data_received_callback",
                "incent_video_reward_granted_callback", "incent_video_dismissed_callback"), List.of(name(0), name(1), name(2), name(3), name(4)));
        assertEquals("5", event(3).getString("REWARD_AMOUNT"));
        assertEquals("double_coins", event(3).getString("GC_PLACEMENT_ALIAS"));

        m_events.clear();
        // An amount of 0 turns the grant at index 3 into a reward failure. The extra call with a
        // null placement, made after the dismissal at index 4, fails the same way at index 5.
        IronSource.stock_rewarded_video(new Placement("rv_1", 0));
        m_ads.request_incent_video("double_coins", "rv_1", false);
        m_ads.onRewardedVideoAdRewarded(null);
        assertEquals("incent_video_reward_failed_callback", name(3));
        assertEquals("ERROR_GC_REWARDING_ERROR", event(3).getString("ERROR_CODE_GC"));
        assertEquals("incent_video_reward_failed_callback", name(5));
        assertEquals("ERROR_GC_REWARDING_ERROR", event(5).getString("ERROR_CODE_GC"));

        IronSource.stock_rewarded_video(null);
        m_events.clear();
        m_ads.request_incent_video("double_coins", "rv_1", false);
        // With no video stocked, the very first event is the nothing-cached failure.
        assertEquals("ERROR_GC_NOTHING_CACHED", event(0).getString("ERROR_CODE_GC"));
    }

    private RelativeLayout overlay()
    {
        ViewGroup content = m_game.findViewById(android.R.id.content);
        // The banner overlay is taken to be the newest child of the activity's content view.
        return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void banner_sits_in_the_overlay_until_destroyed() throws Exception
    {
        IronSource.stock_banners(true);
        // Position 1 puts the banner at the top centre; position 0 later puts it at the bottom.
        m_ads.create_banner(1, "lobby");

        assertEquals("banner_loaded_callback", name(0));
        RelativeLayout overlay = overlay();
        assertTrue(overlay.getChildAt(0) instanceof IronSourceBannerLayout);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, overlay.getGravity());

        m_ads.hide_banner();
        assertEquals(View.GONE, overlay.getVisibility());
        m_ads.show_banner();
        assertEquals(View.VISIBLE, overlay.getVisibility());

        View first = overlay.getChildAt(0);
        // A refresh swaps in a new banner view, keeps exactly one child and the gravity, and
        // reports a fresh load with the same alias.
        m_ads.refresh_banner();
        assertEquals(1, overlay.getChildCount());
        assertTrue(first != overlay.getChildAt(0));
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, overlay.getGravity());
        assertEquals("lobby", last("banner_loaded_callback").getString("GC_PLACEMENT_ALIAS"));

        m_ads.create_banner(0, "lobby");
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, overlay.getGravity());

        // Destroying the banner empties the overlay, and the overlay stays in place for the next
        // create.
        m_ads.destroy_banner();
        assertEquals(0, overlay.getChildCount());

        IronSource.stock_banners(false);
        m_ads.create_banner(0, "lobby");
        // A failed banner load is a no-fill, found by searching back from the newest event.
        assertEquals("ERROR_GC_POSSIBLE_NO_FILL", last("banner_failed_to_load_callback").getString("ERROR_CODE_GC"));
        // The failed create is destroyed as well, so no banner outlives the test.
        m_ads.destroy_banner();
    }

    @Test
    public void offerwall_waits_for_init_then_opens_and_closes() throws Exception
    {
        // This object was never passed to init, so its offerwall calls send no event even with an
        // offerwall stocked.
        GCIronSourceAndroid not_initialized = new GCIronSourceAndroid();
        not_initialized.init_offerwall();
        IronSource.stock_offerwall(true);
        not_initialized.show_offerwall("store");
        assertEquals(0, m_events.size());

        m_ads.init_offerwall();
        m_ads.show_offerwall("store");
        assertEquals(List.of("offerwall_displayed_callback", "offerwall_dismissed_callback"), List.of(name(0), name(1)));
        assertEquals("store", event(1).getString("GC_PLACEMENT_ALIAS"));
    }

    @Test
    public void sdk_logging_reaches_the_native_logger()
    {
        // The level is raised to DEBUG only while the SDK calls run, then set back to ERROR.
        NativeLogger.set_log_level(NativeLogger.LOG_LEVEL.DEBUG.getValue());
        m_ads.enable_sdk_logging();
        m_ads.specify_gdpr_consent(true);
        NativeLogger.set_log_level(NativeLogger.LOG_LEVEL.ERROR.getValue());

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NativeLogger.MESSAGE_TAG))
        {
            logged.add(item.msg);
        }
        // SDK log lines are expected under the native logger's tag, with the level and an
        // "IronSource-SDK" prefix.
        assertTrue(logged.toString(), logged.contains("DEBUG: IronSource-SDK: API: setConsent: true"));
    }
}
