package com.drarotra;

/**
 * Implemented by the game's scripts; receives the names of the files the QA Toolkit holds.
 */
public interface QAToolkitAndroidCallback
{
    void files_loaded_callback(String[] filenames);
}
