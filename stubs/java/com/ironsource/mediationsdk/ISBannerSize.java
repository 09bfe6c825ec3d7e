// Stand-in for the IronSource ad SDK (an ad service, not rebuilt, not served); see IronSource.
package com.ironsource.mediationsdk;

public class ISBannerSize
{
    public static final ISBannerSize BANNER = new ISBannerSize();

    private ISBannerSize()
    {
    }
}
