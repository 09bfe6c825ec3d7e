package com.drarotra;

/**
 * Implemented by the game's scripts; told when new variable values have arrived.
 */
public interface GCLeanplumABTestAndroidCallback
{
    void on_variables_updated_event();
}
