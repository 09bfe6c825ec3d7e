// Stand-in for the IronSource ad SDK (an ad service, not rebuilt, not served); see IronSource.
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger
{
    public enum IronSourceTag
    {
        API,
        INTEGRATION
    }
}
