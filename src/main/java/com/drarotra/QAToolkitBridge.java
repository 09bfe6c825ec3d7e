package com.drarotra;

import android.app.Activity;

/**
 * The activity that QA Toolkit requests start from and whose results come back to it.
 */
public class QAToolkitBridge
{
    public static Activity get_activity()
    {
        return NativeUtilities.get_activity();
    }
}
