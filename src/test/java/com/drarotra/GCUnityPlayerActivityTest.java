/*
 * Starts the game from the package's launch intent and checks three things. The launched activity
 * becomes current for both the Unity player and NativeUtilities. It survives a change to landscape
 * orientation. Its pause and resume are passed on to the ad SDK, as seen in the IronSource log.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCUnityPlayerActivityTest
{
    @Test
    public void launcher_start_makes_the_game_activity_current_keeps_it_on_turning_and_forwards_pause_and_resume()
    {
        // This resolves through the package manager, so the launch intent must lead to
        // GCUnityPlayerActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velrano.sharktank");
        ActivityController<GCUnityPlayerActivity> game = Game.launch(launch);

        assertSame(game.get(), UnityPlayer.currentActivity);
        assertSame(game.get(), NativeUtilities.get_activity());

        // Like the Unity player's, the activity handles a turn of the phone itself, so the plug-in keeps it.
        GCUnityPlayerActivity launched = game.get();
        // The current configuration is copied, so only the copy is changed to landscape.
        Configuration landscape = new Configuration(launched.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        game.configurationChange(landscape);
        assertSame(launched, game.get());
        assertSame(launched, NativeUtilities.get_activity());

        // The ad SDK's log must hold both calls, and onResume must come last.
        game.pause().resume();
        List<String> ad_sdk_calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IronSource"))
        {
            ad_sdk_calls.add(item.msg);
        }
        assertTrue(ad_sdk_calls.toString(), ad_sdk_calls.containsAll(List.of("API: onPause", "API: onResume")));
        assertEquals("API: onResume", ad_sdk_calls.get(ad_sdk_calls.size() - 1));
    }
}
