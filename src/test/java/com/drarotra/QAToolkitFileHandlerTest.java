/*
 * Tests QAToolkitFileHandler, which asks the QA Toolkit app for files through activities started
 * for a result on the game activity. initialize sends a get-all-files request at once. Each reply
 * carries ClipData URIs under PROVIDER; the handler passes their relative paths to the callback
 * and keeps them, so read_file and read_file_as_bytes can open them through the content resolver.
 * Writing to a kept path opens its URI directly, while an unknown path first sends a create
 * request and writes once the reply comes. ShadowActivity records requests and delivers replies,
 * and ShadowContentResolver supplies the streams.
 */
package com.drarotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric plays the QA Toolkit app: it takes the started requests and sends back replies.
 */
@RunWith(RobolectricTestRunner.class)
public class QAToolkitFileHandlerTest
{
    /**
     * Reply URIs are this prefix plus a relative path, and the callback gets only the part after
     * it, such as "config/debug.txt".
     */
    private static final String PROVIDER = "content://com.drarotra.qatoolkit.files/QAToolkit/";

    private GCUnityPlayerActivity m_game;
    private ShadowActivity m_shadow_game;
    private ShadowContentResolver m_files;
    /**
     * Each call of the handler's callback adds one array of paths.
     */
    private final List<String[]> m_listed = new ArrayList<>();

    @Before
    public void set_up()
    {
        m_game = Game.start();
        m_shadow_game = shadowOf(m_game);
        m_files = shadowOf(m_game.getContentResolver());
        // initialize sends the get-all-files request straight away, so the first started request
        // in every test is that one.
        QAToolkitFileHandler.initialize("shark_tank", m_listed::add);
    }

    private ShadowActivity.IntentForResult next_request()
    {
        // Returns null once no request is left, which the tests use to show that a call started
        // none.
        return m_shadow_game.getNextStartedActivityForResult();
    }

    private void reply(ShadowActivity.IntentForResult request, String... paths)
    {
        // paths needs at least one entry: the first builds the clip and the rest are added as
        // further items.
        ClipData clip = ClipData.newRawUri("files", Uri.parse(PROVIDER + paths[0]));
        for (int i = 1; i < paths.length; ++i)
        {
            clip.addItem(new ClipData.Item(Uri.parse(PROVIDER + paths[i])));
        }
        Intent data = new Intent(request.intent.getAction());
        data.setClipData(clip);
        // Robolectric matches the reply to the request's code and hands it to the activity, as the
        // app's answer would arrive.
        m_shadow_game.receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void listed_files_reach_the_callback_and_read_back()
    {
        ShadowActivity.IntentForResult request = next_request();
        assertEquals("com.drarotra.qatoolkit.ACTION_GET_ALL_FILES", request.intent.getAction());
        assertEquals("com.drarotra.qatoolkit", request.intent.getComponent().getPackageName());
        assertEquals("shark_tank", request.intent.getStringExtra("GAME_ID"));

        // A provider stream may hand its content over in several reads.
        m_files.registerInputStream(Uri.parse(PROVIDER + "save.json"), new SequenceInputStream(new ByteArrayInputStream("{\"coins\":".getBytes()), new ByteArrayInputStream("5}".getBytes())));
        // Both files arrive in two reads, so reading them back shows that the handler joins every
        // read rather than stopping after the first.
        m_files.registerInputStream(Uri.parse(PROVIDER + "config/debug.txt"), new SequenceInputStream(new ByteArrayInputStream("on".getBytes()), new ByteArrayInputStream("ly".getBytes())));
        reply(request, "save.json", "config/debug.txt");

        assertArrayEquals(new String[]{"save.json", "config/debug.txt"}, m_listed.get(0));
        assertEquals("{\"coins\":5}", QAToolkitFileHandler.read_file("save.json"));
        assertArrayEquals("only".getBytes(), QAToolkitFileHandler.read_file_as_bytes("config/debug.txt"));
        // A path that was never listed reads as an empty string, not null.
        assertEquals("", QAToolkitFileHandler.read_file("never_listed.json"));
    }

    @Test
    public void writing_a_new_name_in_a_folder_creates_it_then_writes_and_a_known_name_writes_at_once()
    {
        // Drops the initial get-all-files request.
        next_request();
        // Empty data is not written, so no request starts for it.
        QAToolkitFileHandler.write_data_to_file("notes/new.txt", "");
        assertNull(next_request());

        // notes/new.txt isn't known yet, so a create request carries its name in FILE_NAME and the
        // data waits.
        QAToolkitFileHandler.write_data_to_file("notes/new.txt", "first");
        ShadowActivity.IntentForResult create = next_request();
        assertEquals("com.drarotra.qatoolkit.ACTION_CREATE_FILE", create.intent.getAction());
        assertEquals("notes/new.txt", create.intent.getStringExtra("FILE_NAME"));

        ByteArrayOutputStream created = new ByteArrayOutputStream();
        // The stream must be registered before the reply, because the held data is written as soon
        // as the reply arrives.
        m_files.registerOutputStream(Uri.parse(PROVIDER + "notes/new.txt"), created);
        reply(create, "notes/new.txt");
        // The reply also makes the path known for the next write.
        assertEquals("first", created.toString());

        ByteArrayOutputStream rewritten = new ByteArrayOutputStream();
        // A fresh stream, so the check below sees only what this write puts in.
        m_files.registerOutputStream(Uri.parse(PROVIDER + "notes/new.txt"), rewritten);
        QAToolkitFileHandler.write_data_to_file("notes/new.txt", "second".getBytes());
        // A known path is written directly, with no request to the app.
        assertNull(next_request());
        assertEquals("second", rewritten.toString());
    }

    @Test
    public void other_replies_change_nothing()
    {
        ShadowActivity.IntentForResult request = next_request();
        Intent files = new Intent(request.intent.getAction());
        files.setClipData(ClipData.newRawUri("files", Uri.parse(PROVIDER + "a.txt")));

        // Request code 1 isn't the code the handler used, so these files are ignored.
        QAToolkitFileHandler.onActivityResult(1, Activity.RESULT_OK, files);
        // A cancelled reply is ignored.
        m_shadow_game.receiveResult(request.intent, Activity.RESULT_CANCELED, files);
        // An OK reply with no ClipData is ignored too.
        m_shadow_game.receiveResult(request.intent, Activity.RESULT_OK, new Intent(request.intent.getAction()));

        assertEquals(0, m_listed.size());
    }

    @Test
    public void loaded_file_reads_back_and_a_deleted_one_is_created_again_on_write()
    {
        // The list reply makes old.json known, so the later write shows the effect of deleting it.
        reply(next_request(), "old.json");
        QAToolkitFileHandler.load_file("save.json");
        ShadowActivity.IntentForResult load = next_request();
        QAToolkitFileHandler.delete_file("old.json");
        ShadowActivity.IntentForResult delete = next_request();
        assertEquals("com.drarotra.qatoolkit.ACTION_GET_FILE", load.intent.getAction());
        assertEquals("save.json", load.intent.getStringExtra("FILE_NAME"));
        assertEquals("com.drarotra.qatoolkit.ACTION_DELETE_FILE", delete.intent.getAction());
        assertEquals("old.json", delete.intent.getStringExtra("FILE_NAME"));
        // Delete requests use request code 3000.
        assertEquals(3000, delete.requestCode);

        m_files.registerInputStream(Uri.parse(PROVIDER + "save.json"), new ByteArrayInputStream("saved".getBytes()));
        // The load reply carries save.json, whose content read_file then returns.
        reply(load, "save.json");
        assertEquals("saved", QAToolkitFileHandler.read_file("save.json"));

        // The delete request was never answered, yet old.json needs creating again, so delete_file
        // drops the path as soon as it is called.
        QAToolkitFileHandler.write_data_to_file("old.json", "again");
        assertEquals("com.drarotra.qatoolkit.ACTION_CREATE_FILE", next_request().intent.getAction());
    }
}
