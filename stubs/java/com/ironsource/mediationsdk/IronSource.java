// Stand-in for the IronSource ad SDK (an ad service, not rebuilt, not served). It holds the
// listeners it is given and answers like a network with no inventory: loads and shows fail with
// IronSourceError 509 until a caller stocks it (stock_interstitials, stock_rewarded_video,
// stock_banners, stock_offerwall). Stocked, loads succeed and shows run the listener events in
// order, and each show reports its impression as JSON to the impression listener.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.json.JSONException;
import org.json.JSONObject;

public class IronSource
{
    public static final int ERROR_CODE_NO_FILL = 509;

    private static boolean s_interstitial_stocked = false;
    private static boolean s_banner_stocked = false;
    private static boolean s_offerwall_stocked = false;
    private static Placement s_rewarded_video_placement = null;
    private static boolean s_interstitial_ready = false;

    private static InterstitialListener s_interstitial_listener;
    private static RewardedVideoListener s_rewarded_video_listener;
    private static OfferwallListener s_offerwall_listener;
    private static ImpressionDataListener s_impression_data_listener;
    private static LogListener s_log_listener;

    /**
     * Stand-in only: whether the network has interstitials to give.
     */
    public static void stock_interstitials(boolean stocked)
    {
        s_interstitial_stocked = stocked;
        s_interstitial_ready = false;
    }

    /**
     * Stand-in only: the rewarded video the network holds (null for none); the listener is told
     * of the change.
     */
    public static void stock_rewarded_video(Placement placement)
    {
        s_rewarded_video_placement = placement;
        if (s_rewarded_video_listener != null)
        {
            s_rewarded_video_listener.onRewardedVideoAvailabilityChanged(placement != null);
        }
    }

    /**
     * Stand-in only: whether the network has banners and an offerwall to give.
     */
    public static void stock_banners(boolean stocked)
    {
        s_banner_stocked = stocked;
    }

    public static void stock_offerwall(boolean stocked)
    {
        s_offerwall_stocked = stocked;
    }

    public static void log(IronSourceLogger.IronSourceTag tag, String message)
    {
        Log.d("IronSource", tag.name() + ": " + message);
        if (s_log_listener != null)
        {
            s_log_listener.onLog(tag, message, 1);
        }
    }

    private static IronSourceError no_fill()
    {
        return new IronSourceError(ERROR_CODE_NO_FILL, "No ads to show");
    }

    private static void report_impression(String ad_unit, String placement)
    {
        if (s_impression_data_listener == null)
        {
            return;
        }

        try
        {
            JSONObject data = new JSONObject();
            data.put("adUnit", ad_unit);
            data.put("placement", placement);
            s_impression_data_listener.onImpressionSuccess(new ImpressionData(data));
        }
        catch (JSONException e)
        {
            log(IronSourceLogger.IronSourceTag.API, "report_impression: " + e.getMessage());
        }
    }

    /**
     * The real SDK starts its mediation for the app key here; this stub only logs the key, so
     * nothing is initialised and no later call depends on it.
     */
    public static void init(Activity activity, String app_key)
    {
        log(IronSourceLogger.IronSourceTag.API, "init: " + app_key);
    }

    public static void onPause(Activity activity)
    {
        log(IronSourceLogger.IronSourceTag.API, "onPause");
    }

    public static void onResume(Activity activity)
    {
        log(IronSourceLogger.IronSourceTag.API, "onResume");
    }

    public static void setUserId(String user_id)
    {
        log(IronSourceLogger.IronSourceTag.API, "setUserId: " + user_id);
    }

    public static void setConsent(boolean consent)
    {
        log(IronSourceLogger.IronSourceTag.API, "setConsent: " + consent);
    }

    public static void setAdaptersDebug(boolean enabled)
    {
        log(IronSourceLogger.IronSourceTag.API, "setAdaptersDebug: " + enabled);
    }

    public static void setLogListener(LogListener listener)
    {
        s_log_listener = listener;
    }

    public static void setImpressionDataListener(ImpressionDataListener listener)
    {
        s_impression_data_listener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener)
    {
        s_interstitial_listener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener)
    {
        s_rewarded_video_listener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener)
    {
        s_offerwall_listener = listener;
        listener.onOfferwallAvailable(s_offerwall_stocked);
    }

    /**
     * This stub answers inside the call, while the real SDK reports ready or load failure later,
     * once its network request returns.
     */
    public static void loadInterstitial()
    {
        s_interstitial_ready = s_interstitial_stocked;
        if (s_interstitial_ready)
        {
            s_interstitial_listener.onInterstitialAdReady();
        }
        else
        {
            s_interstitial_listener.onInterstitialAdLoadFailed(no_fill());
        }
    }

    public static boolean isInterstitialReady()
    {
        return s_interstitial_ready;
    }

    public static void showInterstitial(String placement_name)
    {
        if (!s_interstitial_ready)
        {
            s_interstitial_listener.onInterstitialAdShowFailed(no_fill());
            return;
        }

        s_interstitial_ready = false;
        s_interstitial_listener.onInterstitialAdOpened();
        s_interstitial_listener.onInterstitialAdShowSucceeded();
        report_impression("interstitial", placement_name);
        s_interstitial_listener.onInterstitialAdClosed();
    }

    public static boolean isRewardedVideoAvailable()
    {
        return s_rewarded_video_placement != null;
    }

    /**
     * In this stub every event, from opened through the reward to closed, fires inside this one
     * call, whereas the real SDK spreads them over the time the user watches the video.
     */
    public static void showRewardedVideo(String placement_name)
    {
        Placement placement = s_rewarded_video_placement;
        if (placement == null)
        {
            s_rewarded_video_listener.onRewardedVideoAdShowFailed(no_fill());
            return;
        }

        s_rewarded_video_listener.onRewardedVideoAdOpened();
        s_rewarded_video_listener.onRewardedVideoAdStarted();
        report_impression("rewarded_video", placement_name);
        s_rewarded_video_listener.onRewardedVideoAdEnded();
        s_rewarded_video_listener.onRewardedVideoAdRewarded(placement);
        s_rewarded_video_listener.onRewardedVideoAdClosed();
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size)
    {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placement_name)
    {
        if (banner.m_listener == null)
        {
            return;
        }

        if (s_banner_stocked)
        {
            banner.m_listener.onBannerAdLoaded();
            report_impression("banner", placement_name);
        }
        else
        {
            banner.m_listener.onBannerAdLoadFailed(no_fill());
        }
    }

    public static void destroyBanner(IronSourceBannerLayout banner)
    {
        banner.removeAllViews();
        log(IronSourceLogger.IronSourceTag.API, "destroyBanner");
    }

    public static void showOfferwall()
    {
        if (!s_offerwall_stocked)
        {
            s_offerwall_listener.onOfferwallShowFailed(no_fill());
            return;
        }

        s_offerwall_listener.onOfferwallOpened();
        s_offerwall_listener.onOfferwallClosed();
    }
}
