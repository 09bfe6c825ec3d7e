/*
 * Forwards pause and resume to IronSource along with the activity from
 * NativeUtilities.get_activity().
 */
package com.drarotra;

import com.ironsource.mediationsdk.IronSource;

public class IronSourceActivityListener {
    public static void onPause() {

        IronSource.onPause(NativeUtilities.get_activity());
    }
    public static void onResume() {
        IronSource.onResume(NativeUtilities.get_activity());
    }
}
