/*
 * Wraps the Leanplum SDK behind a lazily created shared instance. The static onCreate ties the SDK
 * to the activity's application context and lifecycle. init then sets device and app ids,
 * registers start and variable-change handlers, and starts the SDK on the UI thread.
 * init_variables defines typed Leanplum variables into a static map, and
 * get_current_variable_values reads that map back as JSON. Once init's posted work sets
 * m_has_inited, init_variables refuses new definitions, so variables must be defined first. The
 * remaining methods forward state changes, user data, timeouts and events to Leanplum.
 */
package com.drarotra;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.Var;
import com.leanplum.annotations.Parser;
import com.leanplum.callbacks.StartCallback;
import com.leanplum.callbacks.VariablesChangedCallback;

import java.util.HashMap;

public class GCLeanplumAndroid {



    /**
     * Created on the first call to instance() and reused afterwards.
     */
    private static GCLeanplumAndroid s_instance;
    /**
     * Maps each variable name, the key part before "~~", to its Var. Only init_variables fills it,
     * and it stores only Var objects.
     */
    private static HashMap<String, Object> s_variables_map = new HashMap<>();

    /**
     * Separates the variable name from the type name in each definition key.
     */
    private final String NAME_DATA_TYPE_SPLIT_FORMAT = "~~";
    /**
     * These four type names are the only ones init_variables accepts. Any other type is logged and
     * skipped.
     */
    private final String SYSTEM_TYPE_INT = "System.Int32";
    private final String SYSTEM_TYPE_FLOAT = "System.Single";
    private final String SYSTEM_TYPE_BOOL = "System.Boolean";
    private final String SYSTEM_TYPE_STRING = "System.String";

    /**
     * Set at the end of init's UI-thread work, right after Leanplum.start is called rather than
     * when the start response arrives.
     */
    private boolean m_has_inited = false;
    /**
     * Receives on_system_initialized_event when the start response handler fires.
     */
    private GCLeanplumAndroidCallback m_c_sharp_callback_object = null;
    /**
     * Receives on_variables_updated_event. It is replaced on every init_variables call, even a
     * call that is rejected.
     */
    private GCLeanplumABTestAndroidCallback m_ab_test_c_sharp_callback_object = null;



    /**
     * The check-then-create gives one instance per process as long as calls come from a single
     * thread.
     */
    public static GCLeanplumAndroid instance() {
        if (s_instance == null) {
            s_instance = new GCLeanplumAndroid();
        }

        return s_instance;
    }

    /**
     * Static, so it can run before instance() is used. It needs NativeUtilities.get_activity() to
     * return an activity, because the result is dereferenced at once.
     */
    public static void onCreate(Bundle savedInstanceState) {
        Log.v(NativeLogger.MESSAGE_TAG, "GCLeanplumAndroid: onCreate: Setting up initial Leanplum SDK.");

        Activity activity = NativeUtilities.get_activity();
        Leanplum.setApplicationContext(activity.getApplicationContext());
        LeanplumActivityHelper.enableLifecycleCallbacks(activity.getApplication());
        Parser.parseVariables(GCLeanplumAndroid.class);
    }



    /**
     * Reached only through the variables-changed handler that init registers. Without an A/B test
     * callback it just logs.
     */
    private void on_variables_updated() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "GCLeanplumAndroid: on_variables_updated: New variable values downloaded.");

        if (m_ab_test_c_sharp_callback_object != null) {
            m_ab_test_c_sharp_callback_object.on_variables_updated_event();
        }
    }

    /**
     * Picks the advanceTo overload from which optional arguments are present. An empty category
     * counts as absent, just like null. For example, category "" with map {level: 2} calls
     * advanceTo(state_name, map).
     */
    public void advance_to_state(String state_name, String category, HashMap map) {

        boolean is_category_empty_or_null = TextUtils.isEmpty(category);
        boolean is_map_empty_or_null = (map == null || map.isEmpty());

        if (!is_category_empty_or_null && !is_map_empty_or_null) {
            Leanplum.advanceTo(state_name, category, map);
        } else if (!is_category_empty_or_null) {
            Leanplum.advanceTo(state_name, category);
        } else if (!is_map_empty_or_null) {
            Leanplum.advanceTo(state_name, map);
        } else {
            Leanplum.advanceTo(state_name);
        }
    }



    /**
     * Returns "" rather than "{}" when no variables are defined. Otherwise it builds name to
     * current value pairs, such as {"lives": 3}, and serializes them with Gson.
     */
    public String get_current_variable_values() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "GCLeanplumAndroid: get_variable_values: Getting current variable state.");

        if (s_variables_map == null || s_variables_map.isEmpty()) {
            return "";
        }

        HashMap variable_name_and_value_map = new HashMap();

        for (HashMap.Entry<String, Object> variable_entry : s_variables_map.entrySet()) {
            // The cast to Var holds because init_variables puts only Var instances into the map.
            variable_name_and_value_map.put(variable_entry.getKey(), ((Var) variable_entry.getValue()).value());
        }

        Gson gson = new Gson();
        return gson.toJson(variable_name_and_value_map);
    }

    public void init(String app_id, String production_type_key, boolean is_dev_build, String country_code, String device_id, String leanplum_user_id, HashMap leanplum_default_user_info, GCLeanplumAndroidCallback c_sharp_callback_object)
    {
        // Stored on the calling thread, before the posted work that registers the handler using
        // it.
        m_c_sharp_callback_object = c_sharp_callback_object;

        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Verbose logging is enabled before the app id and start calls so they are logged
                // too.
                if (is_dev_build) {
                    Leanplum.enableVerboseLoggingInDevelopmentMode();
                }

                // The device id is set before start so the start request carries it.
                Leanplum.setDeviceId(device_id);

                if (is_dev_build) {
                    Leanplum.setAppIdForDevelopmentMode(app_id, production_type_key);
                }
                else {
                    Leanplum.setAppIdForProductionMode(app_id, production_type_key);
                }

                // Any start response, successful or not, is forwarded as
                // on_system_initialized_event. The success flag is only logged.
                Leanplum.addStartResponseHandler(new StartCallback() {
                    @Override
                    public void onResponse(boolean success) {
                        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCLeanplumAndroid: Leanplum start finished. Success: " + success);
                        if(m_c_sharp_callback_object != null)
                        {
                            m_c_sharp_callback_object.on_system_initialized_event();
                        }
                    }
                });

                // Fires once variables have changed and no downloads remain pending, then routes
                // through on_variables_updated.
                Leanplum.addVariablesChangedAndNoDownloadsPendingHandler(new VariablesChangedCallback() {
                    @Override
                    public void variablesChanged() {
                        on_variables_updated();
                    }
                });

                // Start Leanplum after all handlers have been registered.
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCLeanplumAndroid: Leanplum start calling.");

                // Four start overloads are chosen by whether a user id and default user info are
                // present. For example, user id "" with info {tier: 1} calls start(activity,
                // info).
                if (TextUtils.isEmpty(leanplum_user_id)) {
                    if (leanplum_default_user_info == null || leanplum_default_user_info.isEmpty()) {
                        Leanplum.start(NativeUtilities.get_activity());
                    } else {
                        Leanplum.start(NativeUtilities.get_activity(), leanplum_default_user_info);
                    }
                }
                else {
                    if (leanplum_default_user_info == null || leanplum_default_user_info.isEmpty()) {
                        Leanplum.start(NativeUtilities.get_activity(), leanplum_user_id);
                    }
                    else {
                        Leanplum.start(NativeUtilities.get_activity(), leanplum_user_id, leanplum_default_user_info);
                    }
                }

                // Because this is set inside the runnable, init_variables calls made before the
                // runnable runs still pass the check.
                m_has_inited = true;
            }
        });
    }

    public void init_variables(HashMap<String, ?> variable_definitions_map, GCLeanplumABTestAndroidCallback c_sharp_callback)
    {
        // Assigned before any validation, so the callback is kept even when the definitions are
        // rejected.
        m_ab_test_c_sharp_callback_object = c_sharp_callback;

        // This check runs on the calling thread, while definition itself happens later on the UI
        // thread.
        if (m_has_inited) {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCLeanplumAndroid: init_variables: Cannot set new variables after Leanplum has been Inited.");
            return;
        }

        if (variable_definitions_map == null || variable_definitions_map.isEmpty()) {
            return;
        }

        Activity activity = NativeUtilities.get_activity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (HashMap.Entry<String, ?> entry : variable_definitions_map.entrySet()) {

                    // Keys have the form "<variable name>~~<C# type name>".
                    String variable_name_and_data_type_pair = entry.getKey();
                    // With limit 2, "score~~System.Int32" splits into ["score", "System.Int32"],
                    // and any later "~~" stays in the type part.
                    String[] name_and_data_type_array = variable_name_and_data_type_pair.split(NAME_DATA_TYPE_SPLIT_FORMAT, 2);

                    String variable_name = name_and_data_type_array[0];
                    String data_type_name = name_and_data_type_array[1];

                    // The first definition of a name wins. Because the map is static, this also
                    // covers names defined by earlier init_variables calls.
                    if (s_variables_map.containsKey(variable_name)) {
                        NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCLeanplumAndroid: init_variables: Setting a variable that has already been created: " + variable_name);
                        continue;
                    }

                    Var var = null;
                    // Each value must already have the boxed type its key names, such as Integer
                    // for System.Int32 or Float for System.Single, or the cast throws
                    // ClassCastException.
                    switch (data_type_name) {
                        case SYSTEM_TYPE_INT:
                            var = Var.define(variable_name, (Integer) entry.getValue());
                            break;

                        case SYSTEM_TYPE_FLOAT:
                            var = Var.define(variable_name, (Float) entry.getValue());
                            break;

                        case SYSTEM_TYPE_BOOL:
                            var = Var.define(variable_name, (Boolean) entry.getValue());
                            break;

                        case SYSTEM_TYPE_STRING:
                            var = Var.define(variable_name, (String) entry.getValue());
                            break;

                        default:
                            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCLeanplumAndroid: set_variables: Unknown data type for variable: " + variable_name + " - " + data_type_name);
                            // Using continue skips the put below, so unknown types never enter the
                            // map.
                            continue;
                    }

                    // Always non-null here, since every switch path that reaches this line assigns
                    // var.
                    s_variables_map.put(variable_name, var);
                }
            }
        });
    }

    /**
     * This is also the refresh that set_user_id triggers after changing the id.
     */
    public void request_new_values_from_server() {
        NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "GCLeanplumAndroid: request_new_values_from_server: Requesting new variable values from Leanplum.");
        Leanplum.forceContentUpdate();
    }

    /**
     * true pauses the Leanplum state and false resumes it. The early return keeps the two calls
     * exclusive.
     */
    public void set_pause_state(boolean is_paused) {
        if (is_paused) {
            Leanplum.pauseState();
            return;
        }

        Leanplum.resumeState();
    }

    public void set_user_attributes(HashMap user_attributes) {

        // A null or empty map is ignored, so no attributes are sent.
        if (user_attributes == null || user_attributes.isEmpty()) {
            return;
        }

        Leanplum.setUserAttributes(user_attributes);
    }

    public void set_user_id(String new_user_id) {
        // Set the User ID if it is empty or the new user id is a different value.

        String stored_user_id = Leanplum.getUserId();
        boolean is_stored_user_id_empty_or_null = TextUtils.isEmpty(stored_user_id);
        // If the stored id is "u1" and the new one is "u1", nothing happens. If the new one is
        // "u2", the id is set and content update is forced.
        if (is_stored_user_id_empty_or_null || ! stored_user_id.equals(new_user_id)) {
            Leanplum.setUserId(new_user_id);
            Leanplum.forceContentUpdate();
        }
    }

    /**
     * For example, arguments (-5, 3000) reach Leanplum as (0, 3000).
     */
    public void set_variable_download_network_timeout(int connect_timeout, int response_timeout) {
        // Negative timeouts are clamped to 0.
        if (connect_timeout < 0) {
            connect_timeout = 0;
        }


        if (response_timeout < 0) {
            response_timeout = 0;
        }

        Leanplum.setNetworkTimeout(connect_timeout, response_timeout);
    }

    /**
     * Tracking runs on the UI thread, and value and parameters are passed through unchanged.
     */
    public void track_event(String event_name, double value, HashMap event_parameters_map) {
        Activity activity = NativeUtilities.get_activity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Leanplum.track(event_name, value, event_parameters_map);
            }
        });
    }
}
