/*
 * Covers store links and app launching through MarketUtilities, with the game's activity as the
 * sender. Robolectric's package manager decides which intents resolve, and the shadow activity
 * records what was started. Until activity checking is switched on, every started intent is
 * recorded; after that, only intents that resolve can start.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MarketUtilitiesTest
{
    private ShadowActivity m_game;
    private ShadowPackageManager m_packages;

    @Before
    public void set_up()
    {
        GCUnityPlayerActivity game = Game.start();
        m_game = shadowOf(game);
        m_packages = shadowOf(game.getPackageManager());
    }

    private static ResolveInfo activity_of(String package_name)
    {
        // A resolvable activity entry for a package, which is what the package manager returns for
        // a registered intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = package_name;
        info.activityInfo.name = package_name + ".Main";
        return info;
    }

    @Test
    public void market_link_opens_and_falls_back_to_the_web_page()
    {
        MarketUtilities.open_market("com.example.other");
        assertEquals(Uri.parse("market://details?id=com.example.other"), m_game.getNextStartedActivity().getData());

        // No store app takes market links now: the web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the web address is made resolvable, so the market link fails and the web page
        // opens.
        Uri web_page = Uri.parse("http://play.google.com/store/apps/details?id=com.example.other");
        m_packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web_page), activity_of("com.example.browser"));
        MarketUtilities.open_market("com.example.other");
        assertEquals(web_page, m_game.getNextStartedActivity().getData());
    }

    @Test
    public void installed_application_launches_and_a_missing_one_opens_the_market_only_when_asked()
    {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // The package must be installed and its launcher intent resolvable for the launch to find
        // an activity.
        m_packages.installPackage(installed);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.installed");
        m_packages.addResolveInfoForIntent(launcher, activity_of("com.example.installed"));

        assertTrue(MarketUtilities.is_application_installed("com.example.installed"));
        assertFalse(MarketUtilities.is_application_installed("com.example.missing"));

        MarketUtilities.launch_application("com.example.installed", true);
        assertEquals("com.example.installed", m_game.getNextStartedActivity().getComponent().getPackageName());

        MarketUtilities.launch_application("com.example.missing", false);
        // With the market fallback off, a missing application starts nothing; with it on, the
        // market page opens.
        assertNull(m_game.getNextStartedActivity());
        MarketUtilities.launch_application("com.example.missing", true);
        assertEquals(Uri.parse("market://details?id=com.example.missing"), m_game.getNextStartedActivity().getData());
    }
}
