/*
 * Gives the game read and write access to files held by a separate QA Toolkit app, reached through
 * explicit intents to that app's file-provider activity. Each request is started for a result
 * under one request code. The reply arrives when the host activity forwards its result to
 * onActivityResult, which dispatches on the action of the returned intent. URIs from the reply's
 * ClipData are stored in s_permitted_files under their path minus the /QAToolkit/ prefix, and the
 * read and write methods look names up there. Writing to an unknown name buffers the bytes in
 * s_pending_create_files and sends a create request; handle_created_file later registers the new
 * URI and writes the buffered bytes. initialize must run first to set the game id and the callback
 * that receives loaded file names.
 */
package com.drarotra;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.safedk.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class QAToolkitFileHandler {

    /**
     * One code serves every action; onActivityResult tells replies apart by the action on the
     * returned intent, not by this code.
     */
    private static final int INTENT_REQUEST_CODE = 3000;
    private static final String QA_TOOLKIT_FILE_PROVIDER_ACTIVITY = "com.drarotra.qatoolkit.activities.FileProviderActivity";
    private static final String INTENT_ACTION_GET_ALL_FILES = "com.drarotra.qatoolkit.ACTION_GET_ALL_FILES";
    private static final String INTENT_ACTION_GET_FILE = "com.drarotra.qatoolkit.ACTION_GET_FILE";
    private static final String INTENT_ACTION_CREATE_FILE = "com.drarotra.qatoolkit.ACTION_CREATE_FILE";
    private static final String INTENT_ACTION_DELETE_FILE = "com.drarotra.qatoolkit.ACTION_DELETE_FILE";
    private static final String INTENT_DATA_KEY_FILE_NAME = "FILE_NAME";
    private static final String INTENT_DATA_KEY_INTERNAL_GAME_ID = "GAME_ID";

    /**
     * Leading path part removed from returned URIs to form the key names the game uses.
     */
    private static String QATOOLKIT_PATH_PREFIX = "/QAToolkit/";
    private static int QATOOLKIT_PATH_PREFIX_LENGTH = QATOOLKIT_PATH_PREFIX.length();

    /**
     * Set by initialize; parse_loaded_files reports file names through it.
     */
    private static QAToolkitAndroidCallback s_callback_object;
    /**
     * Sent as the GAME_ID extra with every request; it stays null until initialize runs.
     */
    private static String s_game_id;
    /**
     * Maps a file name to the content URI returned by the QA Toolkit. Results add entries, and
     * delete_file removes them.
     */
    private static HashMap<String, Uri> s_permitted_files = new HashMap<>();
    /**
     * Bytes waiting for a create reply, keyed by the requested name. A second create for the same
     * name before the reply replaces the buffered bytes.
     */
    private static HashMap<String, byte[]> s_pending_create_files = new HashMap<>();

    /**
     * Stores the game id and callback, then asks for the full file list. The names arrive later,
     * once onActivityResult handles the reply.
     */
    public static void initialize(String game_id, QAToolkitAndroidCallback callback)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "QAToolkitFileHandler: initialize");

        s_game_id = game_id;
        s_callback_object = callback;

        // Sync with QA Toolkit.
        load_all_files();
    }

    /**
     * Asks for every file of this game; the reply goes through parse_loaded_files, which fills
     * s_permitted_files.
     */
    private static void load_all_files()
    {
        Activity current_activity = QAToolkitBridge.get_activity();
        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_GET_ALL_FILES);
        // The explicit component addresses the intent to the QA Toolkit package's file-provider
        // activity.
        intent.setComponent(new ComponentName("com.drarotra.qatoolkit", QA_TOOLKIT_FILE_PROVIDER_ACTIVITY));
        intent.putExtra(INTENT_DATA_KEY_INTERNAL_GAME_ID, s_game_id);
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(current_activity, intent, INTENT_REQUEST_CODE);
    }

    /**
     * Asks for one named file; the reply is handled like the full list, adding or refreshing that
     * name's URI and reporting through the callback.
     */
    public static void load_file(String filename)
    {
        Activity current_activity = QAToolkitBridge.get_activity();
        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_GET_FILE);
        intent.setComponent(new ComponentName("com.drarotra.qatoolkit", QA_TOOLKIT_FILE_PROVIDER_ACTIVITY));
        intent.putExtra(INTENT_DATA_KEY_INTERNAL_GAME_ID, s_game_id);
        intent.putExtra(INTENT_DATA_KEY_FILE_NAME, filename);
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(current_activity, intent, INTENT_REQUEST_CODE);
    }

    /**
     * Rejects null or empty text, then passes the bytes, encoded in the default charset, to the
     * byte overload.
     */
    public static void create_file(String filename, String data_to_save)
    {
        if (TextUtils.isEmpty(data_to_save))
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "QAToolkitFileHandler: create_file: No data provided.");
            return;
        }

        create_file(filename, data_to_save.getBytes());
    }

    /**
     * Buffers the bytes and asks the QA Toolkit to create the file. Nothing is written until the
     * create reply reaches handle_created_file.
     */
    public static void create_file(String filename, byte[] data_to_save)
    {
        if (data_to_save == null || data_to_save.length <= 0)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "QAToolkitFileHandler: create_file: No data provided.");
            return;
        }

        Activity current_activity = QAToolkitBridge.get_activity();

        // Add data to buffer. Once the results are returned, we'll handle setting the data.
        s_pending_create_files.put(filename, data_to_save);

        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_CREATE_FILE);
        intent.setComponent(new ComponentName("com.drarotra.qatoolkit", QA_TOOLKIT_FILE_PROVIDER_ACTIVITY));
        intent.putExtra(INTENT_DATA_KEY_INTERNAL_GAME_ID, s_game_id);
        intent.putExtra(INTENT_DATA_KEY_FILE_NAME, filename);
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(current_activity, intent, INTENT_REQUEST_CODE);
    }

    /**
     * The name leaves the map before the request goes out, so reads stop finding it at once,
     * whatever the reply. A delete reply that reaches the dispatch matches no handled action and
     * is logged as unknown.
     */
    public static void delete_file(String filename)
    {
        // A later write to this name creates the file again.
        s_permitted_files.remove(filename);

        Activity current_activity = QAToolkitBridge.get_activity();
        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_DELETE_FILE);
        intent.setComponent(new ComponentName("com.drarotra.qatoolkit", QA_TOOLKIT_FILE_PROVIDER_ACTIVITY));
        intent.putExtra(INTENT_DATA_KEY_INTERNAL_GAME_ID, s_game_id);
        intent.putExtra(INTENT_DATA_KEY_FILE_NAME, filename);
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(current_activity, intent, INTENT_REQUEST_CODE);
    }

    /**
     * The host activity must forward its results here. A reply with another request code, a non-OK
     * result, no intent, no ClipData or no action is logged and ignored, and any bytes buffered
     * for a create stay in s_pending_create_files.
     */
    public static void onActivityResult(int request_code, int result_code, Intent data)
    {
        if (request_code != INTENT_REQUEST_CODE) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "QAToolkitFileHandler: onActivityResult: Intent request_code does not match: " + request_code);
            return;
        }

        if (result_code != Activity.RESULT_OK) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "QAToolkitFileHandler: onActivityResult: Unexpected intent result: " + result_code);
            return;
        }

        if (data == null) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "QAToolkitFileHandler: onActivityResult: No data provided in response.");
            return;
        }

        ClipData clip_data = data.getClipData();
        if (clip_data == null) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "QAToolkitFileHandler: onActivityResult: No ClipData provided in response.");
            return;
        }

        // Dispatch depends on the action carried by the returned intent, so the reply must carry
        // the same action as its request.
        String intent_action = data.getAction();
        if (TextUtils.isEmpty(intent_action))
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "QAToolkitFileHandler: onActivityResult: Unknown intent action received.");
            return;
        }

        if (intent_action.equals(INTENT_ACTION_GET_ALL_FILES) || intent_action.equals(INTENT_ACTION_GET_FILE)) {
            parse_loaded_files(clip_data);
        } else if (intent_action.equals(INTENT_ACTION_CREATE_FILE)) {
            handle_created_file(clip_data);
        } else {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "QAToolkitFileHandler: onActivityResult: Unknown intent action received: " + intent_action);
        }
    }

    /**
     * Reads the whole file through its stored URI and decodes it in the default charset. A failure
     * is logged and returns an empty string, the same value an empty file gives.
     */
    public static String read_file(String filename)
    {
        try {
            // get returns null for a name that has not been loaded or created yet.
            Uri file_uri = s_permitted_files.get(filename);
            InputStream stream = QAToolkitBridge.get_activity().getContentResolver().openInputStream(file_uri);

            // available() is not the file's length, and one read may return only part of it.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int length; (length = stream.read(buffer)) != -1; ) {
                data.write(buffer, 0, length);
            }
            stream.close();
            // toString decodes the collected bytes with the platform default charset.
            return data.toString();
        } catch (Exception e) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "QAToolkitFileHandler: read_file: Exception reading file: " + e.getMessage());
        }
        return "";
    }

    /**
     * Same loop as read_file, but returns the raw bytes; a failure gives a zero-length array.
     */
    public static byte[] read_file_as_bytes(String filename)
    {
        try {
            Uri file_uri = s_permitted_files.get(filename);
            InputStream stream = QAToolkitBridge.get_activity().getContentResolver().openInputStream(file_uri);

            // available() is not the file's length, and one read may return only part of it.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int length; (length = stream.read(buffer)) != -1; ) {
                data.write(buffer, 0, length);
            }
            stream.close();
            return data.toByteArray();
        } catch (Exception e) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "QAToolkitFileHandler: read_file_as_bytes: Exception reading file: " + e.getMessage());
        }
        return new byte[0];
    }

    /**
     * Registers each returned URI under its name and reports all names to the callback in one
     * array.
     */
    private static void parse_loaded_files(ClipData clip_data)
    {
        String[] filenames = new String[clip_data.getItemCount()];
        // The loop runs from the last item down, but each name goes to its own index, so the array
        // keeps ClipData order. If two items yield the same name, the lower index is stored last
        // and its URI wins.
        for (int i = clip_data.getItemCount() - 1; i >= 0; i--)
        {
            try {
                ClipData.Item clip_item = clip_data.getItemAt(i);
                Uri file_uri = clip_item.getUri();
                String file_path = file_uri.getPath();
                // For example, /QAToolkit/save.dat becomes the key save.dat. A path without the
                // prefix is kept whole.
                if (file_path.startsWith(QATOOLKIT_PATH_PREFIX)) {
                    file_path = file_path.substring(QATOOLKIT_PATH_PREFIX_LENGTH);
                }

                // Add permitted file to list.
                s_permitted_files.put(file_path, file_uri);
                // Add file to list of loaded files.
                filenames[i] = file_path;
            } catch (Exception e) {
                // An item that throws leaves null at its index, and the callback still receives
                // the full-length array.
                NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "QAToolkitFileHandler: parse_loaded_files: Exception reading file: " + e.getMessage());
            }
        }

        s_callback_object.files_loaded_callback(filenames);
    }

    /**
     * Only the first ClipData item is used; its URI is registered before the buffered bytes are
     * written through it.
     */
    private static void handle_created_file(ClipData clip_data) {

        try {
            ClipData.Item clip_item = clip_data.getItemAt(0);
            Uri file_uri = clip_item.getUri();
            String file_path = file_uri.getPath();
            if (file_path.startsWith(QATOOLKIT_PATH_PREFIX)) {
                file_path = file_path.substring(QATOOLKIT_PATH_PREFIX_LENGTH);
            }

            // Add permitted file to list.
            s_permitted_files.put(file_path, file_uri);

            // Load data into file.
            // The bytes were buffered under the name given to create_file, which is file_path.
            // file_path was just added to s_permitted_files, so this writes directly instead of
            // issuing another create request.
            write_data_to_file(file_path, s_pending_create_files.get(file_path));

            // If no bytes were buffered under this name, get returns null and write_data_to_file
            // only logs; the remove then finds nothing to drop.
            s_pending_create_files.remove(file_path);
        } catch (Exception e) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "QAToolkitFileHandler: set_created_file_contents: Exception writing to file: " + e.getMessage());
        }
    }

    /**
     * Rejects null or empty text, then converts it with the default charset for the byte overload.
     */
    public static void write_data_to_file(String filename, String data)
    {
        if (TextUtils.isEmpty(data))
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "QAToolkitFileHandler: write_data_to_file: No data provided.");
            return;
        }

        write_data_to_file(filename, data.getBytes());
    }

    /**
     * A known name is written at once through its URI. An unknown name goes to create_file
     * instead, so the data lands only after the create reply arrives.
     */
    public static void write_data_to_file(String filename, byte[] data)
    {
        if (data == null || data.length <= 0)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "QAToolkitFileHandler: write_data_to_file: No data provided.");
            return;
        }

        if (!s_permitted_files.containsKey(filename))
        {
            // Create file rather than try to write.
            create_file(filename, data);
            return;
        }

        try {
            Uri file_uri = s_permitted_files.get(filename);
            OutputStream stream = QAToolkitBridge.get_activity().getContentResolver().openOutputStream(file_uri);
            stream.write(data);
            stream.close();
        } catch (Exception e) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "QAToolkitFileHandler: get_file_contents: Exception reading file: " + e.getMessage());
        }
    }

    /**
     * Logs the call and skips a null intent before starting the activity for a result; every
     * request in this class passes INTENT_REQUEST_CODE through here.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
