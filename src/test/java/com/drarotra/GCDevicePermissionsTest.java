/*
 * Checks the device-permission bridge on a Robolectric game activity. Numeric codes go in through
 * the static request and query methods, and system results come back through the activity's
 * onRequestPermissionsResult. Each outcome is recorded as "code=state" by the callback registered
 * in set_up. Script messages are read through Game.messages(). The tests pin down several codes: 2
 * asks for the camera, 7 for coarse location, and 24 follows the ad-tracking flag of
 * AdvertisingIdClient.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCDevicePermissionsTest
{
    /**
     * Rebuilt for every test by set_up, so no activity state carries over from another test.
     */
    private GCUnityPlayerActivity m_game;
    private ShadowActivity m_shadow_game;
    /**
     * Callback outcomes in the order they arrive, so a test can compare the whole sequence at
     * once.
     */
    private final List<String> m_results = new ArrayList<>();

    @Before
    public void set_up()
    {
        m_game = Game.start();
        m_shadow_game = shadowOf(m_game);
        // The callback is held statically, so each test registers it again to point at its own
        // result list.
        GCDevicePermissions.set_request_callback((code, state) -> m_results.add(code + "=" + state));
    }

    @After
    public void tear_down()
    {
        // The ad-tracking flag is static and outlives the test, so a test that limits tracking
        // would otherwise leak into the next one.
        AdvertisingIdClient.s_limit_ad_tracking_enabled = false;
    }

    private String requested_permission()
    {
        // Index 0 works because every request in these tests asks for a single permission.
        return m_shadow_game.getLastRequestedPermission().requestedPermissions[0];
    }

    @Test
    public void granted_request_reaches_the_callback_and_the_game()
    {
        // Code 2 must turn into a system request for the camera; the assertion reads the
        // permission from the shadow's last request.
        GCDevicePermissions.request_permission(2);
        assertEquals(Manifest.permission.CAMERA, requested_permission());

        // The grant is recorded in the shadow before the result arrives, so the later state
        // queries read it as granted.
        m_shadow_game.grantPermissions(Manifest.permission.CAMERA);
        m_game.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(List.of("2=" + GCDevicePermissions.PERMISSION_STATE_AUTHORIZED), m_results);
        // A camera grant also reaches the game's scripts, unlike the location results in the next
        // test.
        assertEquals(List.of("onRequestPermissionsResultGranted: 2"), Game.messages());
        assertTrue(GCDevicePermissions.is_permission_granted(2));
        assertEquals(GCDevicePermissions.PERMISSION_STATE_AUTHORIZED, GCDevicePermissions.get_permission_state(2));

        // Already granted: answered at once, with no system request.
        GCDevicePermissions.request_permission(2);
        assertEquals(2, m_results.size());
        assertEquals("2=" + GCDevicePermissions.PERMISSION_STATE_AUTHORIZED, m_results.get(1));
    }

    @Test
    public void location_grant_tells_only_the_callback_and_denials_are_denied()
    {
        // These results arrive without any prior request, so the bridge maps them from the code
        // and grant results alone.
        m_game.onRequestPermissionsResult(7, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        m_game.onRequestPermissionsResult(7, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // An empty grant-results array counts as a denial.
        m_game.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[0]);

        assertEquals(List.of("7=" + GCDevicePermissions.PERMISSION_STATE_AUTHORIZED, "7=" + GCDevicePermissions.PERMISSION_STATE_DENIED,
                "2=" + GCDevicePermissions.PERMISSION_STATE_DENIED), m_results);
        assertEquals(List.of(), Game.messages());
        // With the rationale flag left false, a location denial opens no rationale screen.
        assertNull(m_shadow_game.getNextStartedActivity());
    }

    @Test
    public void location_denial_with_rationale_opens_the_rationale_screen()
    {
        // Once the rationale flag is set, the denial below goes to the rationale screen instead of
        // the callback.
        shadowOf(m_game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        m_game.onRequestPermissionsResult(7, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});

        Intent rationale = m_shadow_game.getNextStartedActivity();
        assertEquals(DialogPermissionRationaleActivity.class.getName(), rationale.getComponent().getClassName());
        assertEquals(List.of(), m_results);

        // Each button is tried on its own screen built from the same intent, because a click
        // finishes the screen.
        DialogPermissionRationaleActivity screen = Robolectric.buildActivity(DialogPermissionRationaleActivity.class, rationale).setup().get();
        screen.findViewById(com.drarotra.gcdevicepermissions.R.id.button_try_again).performClick();
        // "Try again" asks the system again with the original request code 7, so the intent must
        // carry both the permission and the code.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, requested_permission());
        assertEquals(7, m_shadow_game.getLastRequestedPermission().requestCode);
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(DialogPermissionRationaleActivity.class, rationale).setup().get();
        screen.findViewById(com.drarotra.gcdevicepermissions.R.id.button_no_thanks).performClick();
        // "No thanks" reports the denial to the game's scripts.
        assertEquals(List.of("onRequestPermissionsResultDenied: 7"), Game.messages());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void requestable_permissions_follow_the_manifest()
    {
        // Location stays requestable only while it is not granted, and camera is not requestable
        // even though it was never granted.
        assertTrue(GCDevicePermissions.can_request_permission(7));
        assertFalse(GCDevicePermissions.can_request_permission(2));
        m_shadow_game.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFalse(GCDevicePermissions.can_request_permission(7));
        assertEquals(GCDevicePermissions.PERMISSION_STATE_DENIED, GCDevicePermissions.get_permission_state(6));
        // Code 6 reads as denied and code 25 as unknown.
        assertEquals(GCDevicePermissions.PERMISSION_STATE_UNKNOWN, GCDevicePermissions.get_permission_state(25));
    }

    @Test
    public void advertising_id_follows_ad_tracking_and_opens_privacy_settings()
    {
        // While ad tracking is not limited, code 24 counts as granted and a request is answered at
        // once as authorized.
        assertTrue(GCDevicePermissions.is_permission_granted(24));
        GCDevicePermissions.request_permission(24);
        assertEquals(List.of("24=" + GCDevicePermissions.PERMISSION_STATE_AUTHORIZED), m_results);

        AdvertisingIdClient.s_limit_ad_tracking_enabled = true;
        assertFalse(GCDevicePermissions.is_permission_granted(24));
        GCDevicePermissions.request_permission(24);
        // With tracking limited, the answer is unknown, not denied.
        assertEquals("24=" + GCDevicePermissions.PERMISSION_STATE_UNKNOWN, m_results.get(1));

        // Only code 24 has a settings screen; for code 7 nothing is started.
        GCDevicePermissions.open_device_settings(7);
        assertNull(m_shadow_game.getNextStartedActivity());
        GCDevicePermissions.open_device_settings(24);
        assertEquals(Settings.ACTION_PRIVACY_SETTINGS, m_shadow_game.getNextStartedActivity().getAction());
    }
}
