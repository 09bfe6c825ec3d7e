// Stand-in for Embrace's click hook (a monitoring service, not served): the hook does nothing.
package io.embrace.android.embracesdk;

import android.view.View;

public class ViewSwazzledHooks
{
    public static class OnClickListener
    {
        public static void _preOnClick(View.OnClickListener listener, View view)
        {
        }
    }
}
