package com.drarotra;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Answers from Google Play services whether the user allows ad tracking.
 */
public class GooglePlayServicesActivityListener
{
    /**
     * False when the user limits ad tracking, and when Play services can't answer.
     */
    public static boolean get_is_ad_tracking_enabled()
    {
        try
        {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(NativeUtilities.get_activity());
            return !info.isLimitAdTrackingEnabled();
        }
        catch (Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GooglePlayServicesActivityListener: get_is_ad_tracking_enabled: Error getting advertising id info: " + e.toString());
            return false;
        }
    }
}
