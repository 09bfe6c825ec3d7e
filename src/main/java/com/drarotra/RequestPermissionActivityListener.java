/*
 * Handles runtime-permission results forwarded by the host activity. It logs each result, then
 * reports granted or denied to the GCDevicePermissions callback when one is set. Request code 7
 * gets extra handling: a refusal for which the system says a rationale should be shown opens
 * DialogPermissionRationaleActivity instead of reporting. Other codes report directly, and a grant
 * also sends an onRequestPermissionsResultGranted message carrying the code.
 */
package com.drarotra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.safedk.android.utils.Logger;

public class RequestPermissionActivityListener {
    /**
     * Only grant_results[0] decides the outcome, so in a multi-permission request the first
     * permission alone counts. An empty array, as when the request is interrupted, is treated as
     * denied.
     */
    public static void onRequestPermissionsResult(int request_code, String[] permissions, int[] grant_results)
    {
        // Need to convert int[] to Integer[] for logging.
        Integer[] grant_results_as_integer_object = new Integer[grant_results.length];
        for (int i = 0; i < grant_results.length; i++)
        {
            grant_results_as_integer_object[i] = grant_results[i];
        }
        // For example, results {0, -1} are logged as 0,-1, where 0 is PERMISSION_GRANTED.
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, String.format("RequestPermissionActivityListener: onRequestPermissionsResult: request_code: %s, permissions: %s, grant_results: %s",
                request_code,
                TextUtils.join(",", permissions),
                TextUtils.join(",", grant_results_as_integer_object)
        ));

        if (request_code == 7) {
            // Location.
            if ((grant_results.length > 0) && (grant_results[0] == PackageManager.PERMISSION_GRANTED)) {
                // Granted.
                String permission_id = AndroidDangerousPermissions.get_permission_id(request_code);
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "RequestPermissionActivityListener: onRequestPermissionsResult: Granted " + permission_id);

                if (GCDevicePermissions.get_callback_object() != null) {
                    GCDevicePermissions.get_callback_object().request_permission_result_callback(request_code, GCDevicePermissions.PERMISSION_STATE_AUTHORIZED);
                }
            } else {
                // The check is made on ACCESS_COARSE_LOCATION whatever was asked. It is true after
                // an earlier refusal that did not block further prompts, and then the rationale
                // screen is shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(NativeUtilities.get_activity(), Manifest.permission.ACCESS_COARSE_LOCATION))
                {
                    // Show Rationale Activity; no result is reported from here.
                    show_rationale_dialog_activity(request_code);
                }
                else
                {
                    // Denied.
                    String permission_id = AndroidDangerousPermissions.get_permission_id(request_code);
                    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "RequestPermissionActivityListener: onRequestPermissionsResult: Denied " + permission_id);

                    if (GCDevicePermissions.get_callback_object() != null) {
                        GCDevicePermissions.get_callback_object().request_permission_result_callback(request_code, GCDevicePermissions.PERMISSION_STATE_DENIED);
                    }
                }
            }
        }
        else {
            if ((grant_results.length > 0) && (grant_results[0] == PackageManager.PERMISSION_GRANTED)) {
                // Granted.
                String permission_id = AndroidDangerousPermissions.get_permission_id(request_code);
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "RequestPermissionActivityListener: onRequestPermissionsResult: Granted " + permission_id);

                // Only codes other than 7 send this message; a grant for code 7 reports through
                // the callback alone.
                NativeUtilities.send_message("onRequestPermissionsResultGranted", String.valueOf(request_code));
                if (GCDevicePermissions.get_callback_object() != null) {
                    GCDevicePermissions.get_callback_object().request_permission_result_callback(request_code, GCDevicePermissions.PERMISSION_STATE_AUTHORIZED);
                }
            } else {
                // Denied.
                String permission_id = AndroidDangerousPermissions.get_permission_id(request_code);
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "RequestPermissionActivityListener: onRequestPermissionsResult: Denied " + permission_id);

                if (GCDevicePermissions.get_callback_object() != null) {
                    GCDevicePermissions.get_callback_object().request_permission_result_callback(request_code, GCDevicePermissions.PERMISSION_STATE_DENIED);
                }
            }
        }
    }

    private static void show_rationale_dialog_activity(int request_code)
    {
        // The rationale screen is launched from the activity held by NativeUtilities, the same one
        // used for the rationale check.
        Activity activity = NativeUtilities.get_activity();

        // Open intermediate activity.
        Intent intent = new Intent(activity, DialogPermissionRationaleActivity.class);
        // The request code travels to the rationale activity under its PERMISSION_CODE_KEY extra.
        intent.putExtra(DialogPermissionRationaleActivity.PERMISSION_CODE_KEY, request_code);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
    }


    /**
     * Logs the call and skips a null intent before starting the activity without asking for a
     * result.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
      Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
      if (intent == null) {
        return;
      }
      activity.startActivity(intent);
    }
}
