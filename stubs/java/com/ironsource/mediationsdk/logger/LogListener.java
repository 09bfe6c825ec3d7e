// Stand-in for the IronSource ad SDK (an ad service, not rebuilt, not served); see IronSource.
package com.ironsource.mediationsdk.logger;

public interface LogListener
{
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int log_level);
}
