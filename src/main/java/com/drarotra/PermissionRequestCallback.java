package com.drarotra;

/**
 * Implemented by the game's scripts; receives a permission code and one of the
 * GCDevicePermissions.PERMISSION_STATE_* values.
 */
public interface PermissionRequestCallback
{
    void request_permission_result_callback(int permission_code, int permission_state);
}
