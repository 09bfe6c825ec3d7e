// Stand-in for Google Play services' advertising id client (a device service that can't run
// here): it answers from s_limit_ad_tracking_enabled, not limited unless a caller sets it.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient
{
    public static boolean s_limit_ad_tracking_enabled = false;

    public static Info getAdvertisingIdInfo(Context context)
    {
        return new Info(s_limit_ad_tracking_enabled);
    }

    public static class Info
    {
        private final boolean m_limit_ad_tracking_enabled;

        public Info(boolean limit_ad_tracking_enabled)
        {
            m_limit_ad_tracking_enabled = limit_ad_tracking_enabled;
        }

        public boolean isLimitAdTrackingEnabled()
        {
            return m_limit_ad_tracking_enabled;
        }
    }
}
