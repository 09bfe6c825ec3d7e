package com.drarotra;

/**
 * Implemented by the game's scripts; told when Leanplum's start has finished.
 */
public interface GCLeanplumAndroidCallback
{
    void on_system_initialized_event();
}
