/*
 * Checks and requests Android runtime permissions by integer code, which
 * AndroidDangerousPermissions maps to permission names, and reports results through one registered
 * PermissionRequestCallback. Grant checks use ContextCompat against the NativeUtilities activity,
 * except that code 24 is answered from the ad-tracking setting. request_permission answers at once
 * through the callback when the permission is already held or the request throws. Otherwise the
 * system shows its dialog and delivers the outcome to that activity's permission-result handling,
 * not to this class. can_request_permission reads the manifest's requested permissions on first
 * use and caches them.
 */
package com.drarotra;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;

public class GCDevicePermissions
{
    /**
     * Numeric states shared with the caller; get_permission_state produces only AUTHORIZED, DENIED
     * and UNKNOWN.
     */
    public static int PERMISSION_STATE_DENIED = 1;
    public static int PERMISSION_STATE_AUTHORIZED = 2;
    public static int PERMISSION_STATE_UNAVAILABLE = 3; // Unused in android.
    public static int PERMISSION_STATE_RESTRICTED = 4; // Not possible in android; denied is similar to restricted.
    public static int PERMISSION_STATE_NOT_DETERMINED = 0;  // Means the app hasn't asked this permission request yet.
    public static int PERMISSION_STATE_UNKNOWN = -1;  // Can't pick right now.

    // Permissions that are defined in the AndroidManifest.xml for the native application that's publishing.
    private static String[] s_defined_permissions = null;
    /**
     * Set only after a successful manifest read, so a failed read is tried again on the next
     * can_request_permission call.
     */
    private static boolean s_loaded_definition = false;

    /**
     * One shared receiver: setting a new one replaces the old, and null turns off the immediate
     * callbacks in request_permission.
     */
    private static PermissionRequestCallback s_callback_object = null;

    public static PermissionRequestCallback get_callback_object()
    {
        return s_callback_object;
    }

    // Returns true if the permission is granted and false if not (denied or not requested).
    public static boolean is_permission_granted(int permission_code)
    {
        // Code 24 is the advertising id, which isn't an android permission; use the ad tracking setting instead.
        if (permission_code == 24)
        {
            return GooglePlayServicesActivityListener.get_is_ad_tracking_enabled();
        }

        String permission_id = AndroidDangerousPermissions.get_permission_id(permission_code);
        return is_permission_granted(permission_id);
    }

    /**
     * Any exception, such as a missing activity, reads as not granted, so false can mean denied or
     * unknown.
     */
    public static boolean is_permission_granted(String permission_id)
    {
        try
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCDevicePermissions: is_permission_granted: checking permission: " + permission_id);

            int permissionCheck = ContextCompat.checkSelfPermission(NativeUtilities.get_activity(), permission_id);
            return (permissionCheck == PackageManager.PERMISSION_GRANTED);
        }
        catch (Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCDevicePermissions: is_permission_granted: Error checking permission: " + permission_id + " Exception: " + e.toString());
            return false;
        }
    }

    // Returns true if the current application can request a particular permission.
    public static boolean can_request_permission(int permission_code)
    {
        // 1) The permission must be locally defined in the app's android manifest.

        // 2) The permission must not already be set to authorized.
        load_defined_permissions();
        // A manifest that requests no permissions, or one that couldn't be read, makes every code
        // unrequestable.
        if (s_defined_permissions == null || s_defined_permissions.length <= 0)
        {
            return false;
        }

        String permission_id = AndroidDangerousPermissions.get_permission_id(permission_code);
        // Linear scan of the manifest list: CAMERA listed and not granted gives true; listed and
        // granted, or not listed, gives false.
        for (int i = 0; i < s_defined_permissions.length; ++i)
        {
            if(s_defined_permissions[i].equals(permission_id))
            {
                return !is_permission_granted(permission_code);
            }
        }

        return false;
    }

    // callback_object: receives the results of permission requests.
    public static void set_request_callback(PermissionRequestCallback callback_object)
    {
        s_callback_object = callback_object;
    }

    // Request a permission.
    public static void request_permission(int permission_code)
    {
        String permission_id = AndroidDangerousPermissions.get_permission_id(permission_code);

        // When the permission is already granted, the callback fires synchronously with AUTHORIZED
        // and no system request is made.
        if (is_permission_granted(permission_code))
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, String.format("GCDevicePermissions: request_permission: Permission '%s' already granted! Request code: %d", permission_id, permission_code));
            if (s_callback_object != null)
            {
                s_callback_object.request_permission_result_callback(permission_code, PERMISSION_STATE_AUTHORIZED);
            }
            return;
        }

        try
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, String.format("GCDevicePermissions: request_permission: Now requesting permission '%s', request code: %d", permission_id, permission_code));
            // The code is also the request code, so the activity's result handler can tell which
            // permission was answered.
            ActivityCompat.requestPermissions(NativeUtilities.get_activity(), new String[]{permission_id}, permission_code);
        }
        catch (Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, String.format("GCDevicePermissions: request_permission: Error requesting permission '%s', request code: %d. Exception: %s", permission_id, permission_code, e.toString()));

            if (s_callback_object != null)
            {
                // A request that throws is reported as UNKNOWN.
                s_callback_object.request_permission_result_callback(permission_code, PERMISSION_STATE_UNKNOWN);
            }
        }
    }

    public static int get_permission_state(int permission_code)
    {
        String permission_id = AndroidDangerousPermissions.get_permission_id(permission_code);

        try
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCDevicePermissions: is_permission_granted: checking permission: " + permission_id);

            int permission_check = ContextCompat.checkSelfPermission(NativeUtilities.get_activity(), permission_id);

            // Maps the ContextCompat result to this class's states: granted gives 2, denied gives
            // 1, and anything else or any exception gives -1.
            switch (permission_check)
            {
                case PackageManager.PERMISSION_GRANTED:
                {
                    return PERMISSION_STATE_AUTHORIZED;
                }
                case PackageManager.PERMISSION_DENIED:
                {
                    return PERMISSION_STATE_DENIED;
                }
                default:
                {
                    return PERMISSION_STATE_UNKNOWN;
                }
            }
        }
        catch (Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCDevicePermissions: is_permission_granted: Error checking permission: " + permission_id + " Exception: " + e.toString());
            return PERMISSION_STATE_UNKNOWN;
        }
    }

    // Keep a record of what permissions are defined in the AndroidManifest.xml at runtime.
    // Logs an error if there's an issue.
    private static void load_defined_permissions()
    {
        if (s_loaded_definition)
        {
            return;
        }

        try
        {
            Activity activity = NativeUtilities.get_activity();
            PackageManager pm = activity.getPackageManager();
            PackageInfo package_info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // A null PackageInfo still marks loading as done and leaves the list null;
            // requestedPermissions is itself null when the manifest requests nothing.
            if (package_info != null)
            {
                s_defined_permissions = package_info.requestedPermissions;
            }

            s_loaded_definition = true;
        }
        catch(Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCDevicePermissions: load_defined_permissions: Exception loading permissions defined in AndroidManifest: " + e.toString());
        }
    }

    // For those platforms that provide a settings page, program can use this method to allow a button to access settings.
    public static void open_device_settings(int permission_code)
    {
        // Only code 24 has a settings destination, the system privacy settings; any other code
        // just logs an error.
        if (permission_code != 24)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCDevicePermissions: open_device_settings: Requested permission not provided with settings option. Permission: " + permission_code);
        }
        else
        {
            Intent push_to_privacy_settings = new Intent(Settings.ACTION_PRIVACY_SETTINGS);
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(NativeUtilities.get_activity(), push_to_privacy_settings);
        }
    }

    /**
     * Logs a debug marker, then starts the intent on the given activity; a null intent is ignored
     * after the log.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
        {
            return;
        }
        activity.startActivity(intent);
    }
}
