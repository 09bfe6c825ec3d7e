// Stand-in for the IronSource ad SDK (an ad service, not rebuilt, not served); see IronSource.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceLogger;

public class IntegrationHelper
{
    public static void validateIntegration(Activity activity)
    {
        IronSource.log(IronSourceLogger.IronSourceTag.INTEGRATION, "validateIntegration: " + (activity != null ? "activity present" : "no activity"));
    }
}
