/*
 * Forwards event tracking to the AppsFlyer SDK. initialize must run first with a non-empty
 * development key. It creates the singleton listener, sets the customer id, initializes the SDK
 * with the application context, turns off IMEI and Android ID collection and starts tracking, and
 * only then sets the flag that track_event checks. track_event turns a JSON object string into a
 * parameter map and sends it with the event name; calls made before initialization, or after
 * initialization was skipped for an empty key, are dropped with an error log.
 */
package com.drarotra;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GCAppsFlyer implements AppsFlyerConversionListener
{
    private static GCAppsFlyer s_instance;
    private static boolean s_initialized;

    public static void initialize(String apps_flyer_development_key, String apps_flyer_api_key)
    {
        // Fetch the activity up front; the result isn't needed here.
        NativeUtilities.get_activity();

        if (TextUtils.isEmpty(apps_flyer_development_key))
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCAppsFlyer: initialize: invalid AppsFlyerDevelopmentKey passed.");
            return;
        }

        // The api key argument becomes the customer user id; an empty one leaves that id unset.
        s_instance = new GCAppsFlyer();

        // Set customer id.
        set_customer_id(apps_flyer_api_key);

        AppsFlyerLib.getInstance().init(apps_flyer_development_key, s_instance, NativeUtilities.get_activity().getApplicationContext());

        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().startTracking(NativeUtilities.get_activity());

        // Set last, so an exception from any SDK call above leaves tracking disabled.
        s_initialized = true;
    }

    // Set the customer id for AppsFlyer.  Empty ids are ignored.
    public static void set_customer_id(String customer_id)
    {
        if (!TextUtils.isEmpty(customer_id))
        {
            AppsFlyerLib.getInstance().setCustomerUserId(customer_id);
        }
    }

    public static void track_event(String event_name, String event_parameters_json_string)
    {
        if (!s_initialized)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCAppsFlyer: track_event: System not initialized before attempting to track an event; " +
                    "dropping event. Is your activity set up correctly?");
            return;
        }

        if (TextUtils.isEmpty(event_name))
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCAppsFlyer: track_event: Could not track event; event_name was null or empty!");
            return;
        }

        NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, String.format("GCAppsFlyer: track_event: tracking event_name: %s, parameters: %s", event_name, event_parameters_json_string));

        Map<String, Object> parameters_map = new HashMap<>();

        // A null or empty JSON string sends the event with an empty parameter map.
        if (!TextUtils.isEmpty(event_parameters_json_string))
        {
            try
            {
                // Parse the params string.
                JSONObject params_json = new JSONObject(event_parameters_json_string);

                Iterator<String> keys_iterator = params_json.keys();

                while (keys_iterator.hasNext())
                {
                    String key = keys_iterator.next();
                    // Values keep their parsed JSON types: {"level":3,"mode":"hard"} gives level
                    // as a number and mode as a string, and nested objects or arrays pass through
                    // as JSONObject or JSONArray.
                    parameters_map.put(key, params_json.get(key));
                }
            }
            catch (Exception e)
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCAppsFlyer: track_event: error parsing parameters_json: " + e.getMessage());
                // Let the code finish with whatever parameters were parsed.
            }
        }

        AppsFlyerLib.getInstance().trackEvent(NativeUtilities.get_activity().getApplicationContext(), event_name, parameters_map);
    }

    // Conversion callbacks are not used.
    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {}

    @Override
    public void onConversionDataFail(String error_message) {}

    @Override
    public void onAppOpenAttribution(Map<String, String> conversionData) {}

    @Override
    public void onAttributionFailure(String error_message) {}
}
