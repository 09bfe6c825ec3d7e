// Stand-in for HyprMX's logger (an ad SDK, not served): writes to logcat.
package com.hyprmx.android.sdk.utility;

import android.util.Log;

public class HyprMXLog
{
    public static void d(String message)
    {
        Log.d("HyprMX", message);
    }
}
