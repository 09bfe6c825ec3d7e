// Stand-in for the IronSource ad SDK (an ad service, not rebuilt, not served); see IronSource.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener
{
    void onImpressionSuccess(ImpressionData impression_data);
}
