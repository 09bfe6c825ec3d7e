/*
 * Checks DeviceUtilities against the running game activity, with Robolectric shadows supplying the
 * device state. StatFs figures, external storage state, screen density, the active network and
 * stream volume are each set on their shadow, and the utility's answer is compared with the
 * expected result. Dialog clicks and player prefs are read back through Game's recorded messages
 * and the activity's shared preferences. The back-button test calls the utility from another
 * thread while the main looper is pumped.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilitiesTest
{
    private GCUnityPlayerActivity m_game;

    @Before
    public void set_up()
    {
        // Every test starts from a freshly launched activity.
        m_game = Game.start();
    }

    @Test
    public void storage_paths_and_space()
    {
        String internal = DeviceUtilities.get_internal_storage_path();
        assertEquals(m_game.getFilesDir().getAbsolutePath(), internal);
        assertEquals(m_game.getExternalFilesDir(null).getAbsolutePath(), DeviceUtilities.get_external_storage_path());

        // The path gets 100 blocks in total, 50 free and 20 available; at Robolectric's 4096-byte
        // block size that is 81920 bytes available and 409600 in total.
        ShadowStatFs.registerStats(internal, 100, 50, 20);
        assertEquals(20L * 4096, DeviceUtilities.get_available_space_in_bytes(internal));
        assertEquals(100L * 4096, DeviceUtilities.get_total_space_in_bytes(internal));
        // Asking for 81919 bytes passes and 81920 fails, so enough means strictly more available
        // than requested.
        assertTrue(DeviceUtilities.is_enough_space_available(internal, 20L * 4096 - 1));
        assertFalse(DeviceUtilities.is_enough_space_available(internal, 20L * 4096));
    }

    @Test
    public void internal_tree_is_copied_to_external_storage() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The source sits beside the files directory, in the app's data directory, not inside it.
        File source = new File(m_game.getFilesDir().getParent(), "saves");
        new File(source, "slot1").mkdirs();
        Files.write(new File(source, "index.txt").toPath(), "1".getBytes());
        Files.write(new File(source, "slot1/game.dat").toPath(), "coins=5".getBytes());

        // An empty target name copies into "internal_copy" in the external files directory, and
        // the nested slot1 folder comes along.
        DeviceUtilities.copy_internal_files_to_external_storage("saves", "");

        File copy = m_game.getExternalFilesDir("internal_copy");
        assertEquals("1", new String(Files.readAllBytes(new File(copy, "index.txt").toPath())));
        assertEquals("coins=5", new String(Files.readAllBytes(new File(copy, "slot1/game.dat").toPath())));

        // With external storage read-only, the copy is skipped, so second_copy gets nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        DeviceUtilities.copy_internal_files_to_external_storage("saves", "second_copy");
        assertFalse(new File(m_game.getExternalFilesDir(null), "second_copy/index.txt").exists());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void pixels_convert_at_the_screen_density()
    {
        assertEquals(1.5f, DeviceUtilities.get_display_resolution().density, 0f);
        // 3 px × 1.5 = 4.5, which comes back as 4.
        assertEquals(4, DeviceUtilities.convert_pixel_to_dip(3));
    }

    @Test
    public void network_type_follows_metering()
    {
        ConnectivityManager connectivity = (ConnectivityManager) m_game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A mobile active network reports NETWORK_TYPE_MOBILE, and a Wi-Fi one reports
        // NETWORK_TYPE_NON_MOBILE.
        assertEquals(DeviceUtilities.NETWORK_TYPE_MOBILE, DeviceUtilities.get_current_network_type());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(DeviceUtilities.NETWORK_TYPE_NON_MOBILE, DeviceUtilities.get_current_network_type());
    }

    @Test
    public void dialog_buttons_reach_the_game()
    {
        // Id 7 comes back in the negative-click message, which is how the game tells its dialogs
        // apart.
        DeviceUtilities.show_generic_dialog_activity(7, "Quit?", "Progress is saved.", "Yes", "No", true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Quit?", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Empty button texts give an "OK" positive button and no visible negative one.
        DeviceUtilities.show_generic_dialog_activity(8, "Saved", "Done.", "", "");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The messages arrive in click order, each naming the button and the dialog's id.
        assertEquals(List.of("onGenericDialogButtonClickedNegative: 7", "onGenericDialogButtonClickedPositive: 8"), Game.messages());
    }

    @Test
    public void player_prefs_export_strings_ints_and_floats() throws Exception
    {
        // With no preferences saved, the export is an empty string, not an empty JSON object.
        assertEquals("", DeviceUtilities.get_player_prefs_and_metadata());
        // The preferences file is the package name plus ".v2.playerprefs"; the key is stored
        // URL-encoded.
        m_game.getSharedPreferences(m_game.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit()
                .putString("player%20name", "Finn").putInt("level", 5).putFloat("volume", 0.5f).putBoolean("tutorial", true).commit();

        JSONObject prefs = new JSONObject(DeviceUtilities.get_player_prefs_and_metadata());

        // Three entries, not four: the string, the int and the float are exported, and the boolean
        // is left out. Keys come back decoded, so "player%20name" becomes "player name", and
        // values come back as strings, as "5" and "0.5".
        assertEquals(3, prefs.length());
        assertEquals("string", prefs.getJSONObject("player name").getString("type"));
        assertEquals("Finn", prefs.getJSONObject("player name").getString("value"));
        assertEquals("5", prefs.getJSONObject("level").getString("value"));
        assertEquals("float", prefs.getJSONObject("volume").getString("type"));
        assertEquals("0.5", prefs.getJSONObject("volume").getString("value"));
    }

    @Test
    public void media_volume_is_a_share_of_the_maximum()
    {
        AudioManager audio = (AudioManager) m_game.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);

        // With the music stream at 6, the expected share is 6 divided by that stream's maximum
        // volume.
        assertEquals(6f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), DeviceUtilities.get_media_volume_percentage(), 0.0001f);
    }

    @Test
    @Config(shadows = KeyInjectingInputManager.class)
    public void back_button_from_a_game_thread_reaches_the_activity() throws Exception
    {
        List<String> keys = new ArrayList<>();
        View game_view = new View(m_game);
        game_view.setFocusable(true);
        game_view.setOnKeyListener((view, key_code, event) -> keys.add(key_code + (event.getAction() == KeyEvent.ACTION_DOWN ? " down" : " up")));
        m_game.setContentView(game_view);
        game_view.requestFocus();

        // Run on its own thread, as a game script would be, while this thread keeps the main
        // looper turning.
        Thread game_script = new Thread(DeviceUtilities::simulate_back_button);
        game_script.start();
        // Idles the main looper, then waits up to 10 ms for the thread, until it ends, so work it
        // posts to the main thread can run.
        while (game_script.isAlive())
        {
            shadowOf(Looper.getMainLooper()).idle();
            game_script.join(10);
        }

        // One down and one up event, in that order.
        assertEquals(List.of(KeyEvent.KEYCODE_BACK + " down", KeyEvent.KEYCODE_BACK + " up"), keys);
    }
}
