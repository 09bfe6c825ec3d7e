// Stand-in for the IronSource ad SDK (an ad service, not rebuilt, not served); see IronSource.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout
{
    BannerListener m_listener;

    IronSourceBannerLayout(Activity activity, ISBannerSize size)
    {
        super(activity);
    }

    public void setBannerListener(BannerListener listener)
    {
        m_listener = listener;
    }
}
