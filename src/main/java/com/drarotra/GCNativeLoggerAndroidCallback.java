package com.drarotra;

/**
 * Implemented by the game's scripts; receives warnings and errors as JSON.
 */
public interface GCNativeLoggerAndroidCallback
{
    void native_logic_error_log_callback(String error_as_json);
}
