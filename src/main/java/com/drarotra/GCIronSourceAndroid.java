package com.drarotra;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One object acts as the listener for all four ad types, so every event of a type reads the same
 * per-type alias field. A second request of the same type made before the first one's events
 * arrive overwrites the alias that those events will report.
 */
public class GCIronSourceAndroid implements OfferwallListener,  RewardedVideoListener, InterstitialListener, BannerListener, ImpressionDataListener
{
    /**
     * Set only by init, and only after a non-null callback is stored; show_offerwall does nothing
     * while it is false.
     */
    private boolean m_is_iron_source_initialized = false;
    private boolean m_client_side_rewarding_enabled = true;
    /**
     * Lazily created by instance(); create_banner registers this same object as the banner
     * listener.
     */
    private static GCIronSourceAndroid s_instance;
    /**
     * Static, so it is shared by every instance. Every event handler and failure path calls
     * through it, so init must have stored a non-null callback before any request or SDK event
     * reaches this class.
     */
    private static GCIronSourceAndroidCallback m_callback_object;
    /**
     * Aliases are client labels, not SDK ids. They are only echoed back as GC_PLACEMENT_ALIAS,
     * they start empty, and each is overwritten by the latest request of its ad type.
     */
    private String m_placement_alias_offerwall = "";
    private String m_placement_alias_incent_video = "";
    private String m_placement_alias_interstitial = "";
    private String m_placement_alias_banner = "";
    /**
     * Kept because interstitial loads finish asynchronously: onInterstitialAdReady needs this id
     * to show the ad that request_interstitial asked for.
     */
    private String m_placement_id_interstitial = "";
    /**
     * When false, the next onInterstitialAdReady shows the interstitial at once;
     * request_interstitial writes it only when it has to start a load.
     */
    private boolean m_cache_next_interstitial = false;
    /**
     * Non-null from create_banner until destroy_banner's UI-thread runnable clears it.
     */
    private IronSourceBannerLayout m_banner = null;
    /**
     * Saved so that onBannerAdLoaded and refresh_banner can re-apply the position requested in
     * create_banner.
     */
    private AdvertisingUtilities.ViewPosition m_last_banner_position = AdvertisingUtilities.ViewPosition.Bottom;

    /**
     * Value of the GC_PROVIDER_NAME field in every JSON payload except impression data.
     */
    public static final String PROVIDER_NAME_IRONSOURCE = "IronSource";

    /**
     * Both reward helpers forward the prepared JSON unchanged; onRewardedVideoAdRewarded chooses
     * between them.
     */
    private void handle_incent_video_reward_failed(final String message) { m_callback_object.incent_video_reward_failed_callback(message); }
    private void handle_incent_video_reward_succeeded(final String message) { m_callback_object.incent_video_reward_granted_callback(message); }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards;
     * nothing in this class resets s_instance.
     */
    public static GCIronSourceAndroid instance()
    {
        if(s_instance == null)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid started via instance call." );

            s_instance = new GCIronSourceAndroid();
        }

        return s_instance;
    }

    /**
     * Runs on the UI thread and checks SDK availability again at show time. A video that stopped
     * being available between request and show is therefore reported as ERROR_GC_NOTHING_CACHED
     * rather than passed to the SDK.
     */
    private void show_incent_video(final String placement_id)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: show_incent_video: " +
                "Attempting to show an incent video for placement id: " + placement_id);

        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                HashMap<String, String> message_field_value_pairs;
                Gson gson;

                // TextUtils.isEmpty treats both null and "" as empty, and either one ends the call
                // with an ERROR_GC_INVALID_PLACEMENT failure.
                if (TextUtils.isEmpty(placement_id))
                {
                    message_field_value_pairs = new HashMap<>();
                    message_field_value_pairs.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
                    message_field_value_pairs.put("GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
                    message_field_value_pairs.put("ERROR_CODE_GC", "ERROR_GC_INVALID_PLACEMENT");
                    gson = new Gson();
                    // Sends JSON such as
                    // {"GC_PROVIDER_NAME":"IronSource","GC_PLACEMENT_ALIAS":"level_end","ERROR_CODE_GC":"ERROR_GC_INVALID_PLACEMENT"};
                    // key order may vary because HashMap is unordered.
                    m_callback_object.incent_video_failed_to_load_callback(gson.toJson(message_field_value_pairs));

                    NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: show_incent_video: " +
                            "Placement id is empty.");
                    return;
                }

                if (has_cached_incent_video())
                {
                    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: show_incent_video: " +
                            "Incent video is ready.");
                    // Success is reported later by the rewarded video listener events, not here.
                    IronSource.showRewardedVideo(placement_id);
                }
                else
                {
                    message_field_value_pairs = new HashMap<>();
                    message_field_value_pairs.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
                    message_field_value_pairs.put("GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
                    message_field_value_pairs.put("ERROR_CODE_GC", "ERROR_GC_NOTHING_CACHED");
                    gson = new Gson();
                    m_callback_object.incent_video_failed_to_load_callback(gson.toJson(message_field_value_pairs));

                    NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: show_incent_video: " +
                            "Incent video not loaded.");
                }
            }
        });
    }

    /**
     * Mirrors show_incent_video for interstitials. An empty id and a not-ready ad both go to
     * interstitial_failed_to_load_callback with different ERROR_CODE_GC values, and only a ready
     * ad reaches IronSource.showInterstitial.
     */
    private void show_interstitial(final String placement_id)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: show_interstitial: " +
                "Attempting to show interstitial for placement id: " + placement_id);

        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                HashMap<String,String> message_field_value_pairs;
                Gson gson;

                if (TextUtils.isEmpty(placement_id))
                {
                    message_field_value_pairs = new HashMap<>();
                    message_field_value_pairs.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
                    message_field_value_pairs.put("GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
                    message_field_value_pairs.put("ERROR_CODE_GC", "ERROR_GC_INVALID_PLACEMENT");
                    gson = new Gson();
                    m_callback_object.interstitial_failed_to_load_callback(gson.toJson(message_field_value_pairs));

                    NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: show_interstitial: " +
                            "Placement id is empty.");
                    return;
                }

                if (has_cached_interstitial())
                {
                    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: show_interstitial: " +
                            "Interstitial is ready.");
                    // The display outcome arrives through onInterstitialAdShowSucceeded or
                    // onInterstitialAdShowFailed.
                    IronSource.showInterstitial(placement_id);
                }
                else
                {
                    message_field_value_pairs = new HashMap<>();
                    message_field_value_pairs.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
                    message_field_value_pairs.put("GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);

                    NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: show_interstitial: " +
                            "Interstitial not loaded.");
                    message_field_value_pairs.put("ERROR_CODE_GC", "ERROR_GC_NOTHING_CACHED");
                    gson = new Gson();
                    m_callback_object.interstitial_failed_to_load_callback(gson.toJson(message_field_value_pairs));
                }
            }
        });
    }

    /**
     * Any existing banner is destroyed first. Activity.runOnUiThread runs a runnable immediately
     * when the caller is already on the UI thread, so destroy_banner finishes before the new
     * layout is created and cannot clear m_banner after it is reassigned.
     */
    public void create_banner(final int position, final String placement_alias)
    {
        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: create_banner: " +
                        "creating banner with placement: " + placement_alias);

                if (m_banner != null)
                {
                    destroy_banner();
                }

                // Stored before loading so that the load and click events report this alias.
                m_placement_alias_banner = placement_alias;

                m_banner = IronSource.createBanner(NativeUtilities.get_activity(), ISBannerSize.BANNER);
                // The decor view's root is cast to FrameLayout. The banner is attached there, at
                // index 0 behind the other children, only until onBannerAdLoaded moves it into the
                // advertising layout.
                FrameLayout ironsource_view = (FrameLayout) NativeUtilities.get_activity().getWindow().getDecorView().getRootView();

                FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams
                (
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );

                ironsource_view.addView(m_banner, 0, bannerLayoutParams);

                // Routes this banner's load and click events to the shared instance.
                m_banner.setBannerListener(GCIronSourceAndroid.s_instance);

                // 0 means bottom, anything else means top
                m_last_banner_position = (position == 0) ? AdvertisingUtilities.ViewPosition.Bottom : AdvertisingUtilities.ViewPosition.Top;

                // Completion arrives at onBannerAdLoaded or onBannerAdLoadFailed.
                IronSource.loadBanner(m_banner, placement_alias);
            }
        });
    }

    /**
     * Returns without posting anything when there is no banner; otherwise layout reset and SDK
     * destruction both happen on the UI thread.
     */
    public void destroy_banner()
    {
        if (m_banner == null)
        {
            return;
        }

        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: destroy_banner: " +
                        "starting to destroy the current banner");

                // Clears the advertising layout that onBannerAdLoaded filled before the banner
                // itself is destroyed.
                AdvertisingUtilities.reset_activity_layout(m_banner);

                // Checked again inside the runnable because m_banner can change between posting
                // and running.
                if(m_banner != null)
                {
                    // The listener is detached first so that events from the destroyed layout no
                    // longer reach this object.
                    m_banner.setBannerListener(null);
                    IronSource.destroyBanner(m_banner);
                }

                m_banner = null;
            }
        });
    }

    /**
     * Turns on adapter debugging and forwards every SDK log line to NativeLogger at DEBUG,
     * whatever level the SDK gives it. It then runs the SDK's integration validation against the
     * current activity.
     */
    public void enable_sdk_logging()
    {
        IronSource.setAdaptersDebug(true);

        IronSource.setLogListener(new LogListener() {
            @Override
            public void onLog(IronSourceLogger.IronSourceTag ironSourceTag, String message, int log_level) {
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "IronSource-SDK: " + ironSourceTag.name() + ": " + message);
            }
        });

        IntegrationHelper.validateIntegration(NativeUtilities.get_activity());
    }

    @SuppressWarnings("unused")
    public String get_current_incent_video_placement_alias()
    {
        return m_placement_alias_incent_video;
    }

    @SuppressWarnings("unused")
    public String get_current_interstitial_placement_alias()
    {
        return m_placement_alias_interstitial;
    }

    /**
     * Both cache checks ask the SDK directly instead of tracking state here, so each reflects
     * availability at the moment it is called.
     */
    public boolean has_cached_incent_video()
    {
        return IronSource.isRewardedVideoAvailable();
    }

    @SuppressWarnings("unused")
    public boolean has_cached_interstitial()
    {
        return IronSource.isInterstitialReady();
    }

    /**
     * Only hides the advertising layout; the banner object is kept, and show_banner makes it
     * visible again.
     */
    public void hide_banner()
    {
        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AdvertisingUtilities.set_activity_layout_visible(false);
            }
        });
    }

    /**
     * Registers this object for rewarded video events, which must happen before requests so that
     * availability and reward events reach the callback.
     */
    public void init_incent_video(final boolean client_side_rewarding_enabled)
    {
        this.m_client_side_rewarding_enabled = client_side_rewarding_enabled;
        IronSource.setRewardedVideoListener(this);
    }

    @SuppressWarnings("unused")
    public void init_interstitial()
    {
        // request_interstitial depends on this registration to receive onInterstitialAdReady after
        // it starts a load.
        IronSource.setInterstitialListener(this);
    }

    @SuppressWarnings("unused")
    public void init_offerwall()
    {
        // Client-side callbacks are switched on before the listener is registered.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        IronSource.setOfferwallListener(this);
    }

    @Override
    public void onBannerAdClicked()
    {
        // The click payload carries only the provider and the current banner alias.
        HashMap<String,String> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_banner);
        Gson gson = new Gson();

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdClicked: " +
                "banner clicked");

        m_callback_object.banner_clicked_callback(gson.toJson(fields_values));
    }

    /**
     * Logged only; the client receives no callback for this event.
     */
    @Override
    public void onBannerAdLeftApplication()
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdLeftApplication: " +
                "ad left application");
    }

    @Override
    public void onBannerAdLoadFailed(IronSourceError ironSourceError)
    {
        // Object values let ERROR_CODE_SDK be serialized as a JSON number while the other fields
        // stay strings.
        HashMap<String,Object> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_banner);
        // Default code, kept when the SDK passes no error object; in that case ERROR_CODE_SDK and
        // SDK_ERROR_MESSAGE are absent from the payload.
        fields_values.put("ERROR_CODE_GC", "ERROR_GC_SDK_REPORTED_ERROR");

        if(ironSourceError != null)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIronSource: onBannerAdLoadFailed: " +
                    "banner failed to load with error: " + ironSourceError.getErrorMessage());

            int error_code = ironSourceError.getErrorCode();
            // These two SDK codes are relabelled ERROR_GC_POSSIBLE_NO_FILL. For example, code 509
            // yields "ERROR_CODE_GC":"ERROR_GC_POSSIBLE_NO_FILL" with "ERROR_CODE_SDK":509, while
            // any other code keeps ERROR_GC_SDK_REPORTED_ERROR.
            if (error_code == 509 || error_code == 1023)
            {
                fields_values.put("ERROR_CODE_GC", "ERROR_GC_POSSIBLE_NO_FILL");
            }

            fields_values.put("ERROR_CODE_SDK", error_code);
            fields_values.put("SDK_ERROR_MESSAGE", ironSourceError.getErrorMessage());
        }

        Gson gson = new Gson();
        m_callback_object.banner_failed_to_load_callback(gson.toJson(fields_values));
    }

    /**
     * Reports the load first. It then moves the banner from wherever create_banner attached it
     * into a freshly cleaned advertising layout at the saved position.
     */
    @Override
    public void onBannerAdLoaded()
    {
        HashMap<String,String> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_banner);
        Gson gson = new Gson();

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdLoaded: " +
                "new banner has loaded");

        m_callback_object.banner_loaded_callback(gson.toJson(fields_values));

        // If destroy_banner has already cleared the banner, only the loaded callback goes out.
        if (m_banner != null)
        {
            // A view can have only one parent, so it must be detached before
            // relativeLayout.addView, or Android throws IllegalStateException.
            if (m_banner.getParent() != null)
            {
                ViewParent viewParent = m_banner.getParent();
                ViewGroup parentViewGroup = null;
                if (viewParent instanceof ViewGroup)
                {
                    parentViewGroup = (ViewGroup) viewParent;
                }

                // A parent that is not a ViewGroup cannot remove the banner, so the banner is left
                // where it is and not moved.
                if (parentViewGroup == null)
                {
                    NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIronSource: onBannerAdLoaded: " +
                            "IronSource banner's parent was not a ViewGroup, this should not be possible!");
                    return;
                }

                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdLoaded: " +
                        "Removing IronSource banner from parent group");

                parentViewGroup.removeView(m_banner);
            }

            // The layout is emptied of earlier views before use. It is then added to Unity,
            // positioned, and only after that given the banner.
            RelativeLayout relativeLayout = AdvertisingUtilities.get_cleaned_activity_layout();

            RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // WRAP_CONTENT in both directions replaces the MATCH_PARENT height the banner had
            // while attached to the decor view.
            m_banner.setLayoutParams(bannerLayoutParams);

            AdvertisingUtilities.add_layout_to_unity(relativeLayout);
            AdvertisingUtilities.set_layout_position(m_last_banner_position);

            relativeLayout.addView(m_banner);

            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdLoaded: " +
                    "Ad added to view");
        }
    }

    /**
     * Like the other banner screen events, this is logged only.
     */
    @Override
    public void onBannerAdScreenDismissed()
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdScreenDismissed: " +
                "ad screen dismissed");
    }

    @Override
    public void onBannerAdScreenPresented()
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdScreenPresented: " +
                "ad screen presented");
    }

    /**
     * Passes consent straight to the SDK; no state is kept here.
     */
    @SuppressWarnings("unused")
    public void specify_gdpr_consent(final boolean user_consents)
    {
        IronSource.setConsent(user_consents);
    }

    /**
     * Only logs; failed credit queries produce no client callback.
     */
    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onGetOfferwallCreditsFailed: " +
                "Local Error getting offerwal credit info: " + ironSourceError.getErrorCode() + ", " + ironSourceError.getErrorMessage());
    }

    /**
     * Forwards the SDK's full impression JSON as it is, without the GC_PROVIDER_NAME wrapper. Null
     * data or a null JSON object is logged and dropped.
     */
    @Override
    public void onImpressionSuccess(ImpressionData impressionData)
    {
        if (impressionData == null)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIronSourceAndroid: onImpressionSuccess: " +
                    "received a null impression_data object.");
            return;
        }

        JSONObject json = impressionData.getAllData();

        if(json == null)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIronSourceAndroid: onImpressionSuccess: " +
                    "impression_data object had a null json object.");
            return;
        }

        m_callback_object.ad_impression_data_received_callback(json.toString());
    }

    /**
     * Every interstitial event reports m_placement_alias_interstitial, which is the alias from the
     * latest request_interstitial.
     */
    @Override
    public void onInterstitialAdClicked()
    {
        HashMap<String,String> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
        Gson gson = new Gson();

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdClicked: " +
                "Interstitial clicked for placement: " + m_placement_alias_interstitial);

        m_callback_object.interstitial_clicked_callback(gson.toJson(fields_values));
    }

    /**
     * The SDK's close event is reported to the client as a dismissal.
     */
    @Override
    public void onInterstitialAdClosed()
    {
        HashMap<String,String> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
        Gson gson = new Gson();

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdClosed: " +
                "Interstitial closed for placement: " + m_placement_alias_interstitial);

        m_callback_object.interstitial_dismissed_callback(gson.toJson(fields_values));
    }

    /**
     * Uses the same error mapping as a banner load failure, sent to
     * interstitial_failed_to_load_callback.
     */
    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError)
    {
        HashMap<String,Object> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
        fields_values.put("ERROR_CODE_GC", "ERROR_GC_SDK_REPORTED_ERROR");

        if(ironSourceError != null)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdLoadFailed: " +
                    "Interstitial failed to load for placement: " + m_placement_alias_interstitial + " with error: " + ironSourceError.getErrorMessage());

            int error_code = ironSourceError.getErrorCode();

            if (error_code == 509 || error_code == 1023)
            {
                fields_values.put("ERROR_CODE_GC", "ERROR_GC_POSSIBLE_NO_FILL");
            }

            fields_values.put("ERROR_CODE_SDK", error_code);
            fields_values.put("SDK_ERROR_MESSAGE", ironSourceError.getErrorMessage());
        }

        Gson gson = new Gson();
        m_callback_object.interstitial_failed_to_load_callback(gson.toJson(fields_values));
    }

    @Override
    public void onInterstitialAdOpened()
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdOpened: " +
                "Interstitial opened for placement: " + m_placement_alias_interstitial);
    }

    /**
     * Fires when a load started by request_interstitial finishes. After the loaded callback, the
     * ad is shown at once unless that request only asked to cache. For example,
     * request_interstitial("pause","id_7",false) with nothing ready sets the flag to false and
     * loads; this handler then reports the load and calls show_interstitial("id_7").
     */
    @Override
    public void onInterstitialAdReady()
    {
        HashMap<String,String> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
        Gson gson = new Gson();

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdReady: " +
                "Interstitial loaded for placement: " + m_placement_alias_interstitial);

        m_callback_object.interstitial_loaded_callback(gson.toJson(fields_values));

        // The flag is not reset here, so it keeps the value from the last request that started a
        // load.
        if(!m_cache_next_interstitial)
        {
            show_interstitial(m_placement_id_interstitial);
        }
    }

    /**
     * Show failures use the same error mapping and also go to
     * interstitial_failed_to_load_callback.
     */
    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError)
    {
        HashMap<String,Object> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
        fields_values.put("ERROR_CODE_GC", "ERROR_GC_SDK_REPORTED_ERROR");

        if(ironSourceError != null)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdShowFailed: " +
                    "Interstitial failed to show for placement: " + m_placement_alias_interstitial + " with error: " + ironSourceError.getErrorMessage());

            int error_code = ironSourceError.getErrorCode();

            if (error_code == 509 || error_code == 1023)
            {
                fields_values.put("ERROR_CODE_GC", "ERROR_GC_POSSIBLE_NO_FILL");
            }

            fields_values.put("ERROR_CODE_SDK", error_code);
            fields_values.put("SDK_ERROR_MESSAGE", ironSourceError.getErrorMessage());
        }

        Gson gson = new Gson();
        m_callback_object.interstitial_failed_to_load_callback(gson.toJson(fields_values));
    }

    @Override
    public void onInterstitialAdShowSucceeded()
    {
        HashMap<String,String> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
        Gson gson = new Gson();

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdShowSucceeded: " +
                "Interstitial shown for placement: " + m_placement_alias_interstitial);

        m_callback_object.interstitial_displayed_callback(gson.toJson(fields_values));
    }

    /**
     * Credits are only logged; the method returns false to the SDK and sends nothing to the
     * client.
     */
    @Override
    public boolean onOfferwallAdCredited(int current_amount, int total_amount, boolean system_credit_result)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallAdCredited: " +
                "Info received in local implementation. TotalAmount: " + total_amount + " CurrentAmount: " + current_amount);

        return false;
    }

    /**
     * Availability changes for the offerwall are only logged.
     */
    @Override
    public void onOfferwallAvailable(boolean is_available)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallAvailable: " +
                is_available);
    }

    /**
     * Offerwall events report the alias stored by the last accepted show_offerwall.
     */
    @Override
    public void onOfferwallClosed()
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallClosed: " +
                "Offerwall dismissed for placement alias: " + m_placement_alias_offerwall);

        HashMap<String,String> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);
        Gson gson = new Gson();

        m_callback_object.offerwall_dismissed_callback(gson.toJson(fields_values));
    }

    @Override
    public void onOfferwallOpened()
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallOpened: " +
                "Offerwall displayed for placement alias: " + m_placement_alias_offerwall);

        HashMap<String,String> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);
        Gson gson = new Gson();

        m_callback_object.offerwall_displayed_callback(gson.toJson(fields_values));
    }

    /**
     * Uses the same SDK-error mapping as the other failure handlers, sent to
     * offerwall_failed_to_load_callback.
     */
    @Override
    public void onOfferwallShowFailed(IronSourceError ironSourceError)
    {
        HashMap<String,Object> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);
        fields_values.put("ERROR_CODE_GC", "ERROR_GC_SDK_REPORTED_ERROR");

        if(ironSourceError != null)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: onOfferwallShowFailed: " +
                    "Offerwall failed to display for placement alias: " + m_placement_alias_offerwall + "; error: " + ironSourceError.getErrorMessage());

            int error_code = ironSourceError.getErrorCode();

            if (error_code == 509 || error_code == 1023)
            {
                fields_values.put("ERROR_CODE_GC", "ERROR_GC_POSSIBLE_NO_FILL");
            }

            fields_values.put("ERROR_CODE_SDK", error_code);
            fields_values.put("SDK_ERROR_MESSAGE", ironSourceError.getErrorMessage());
        }

        Gson gson = new Gson();

        m_callback_object.offerwall_failed_to_load_callback(gson.toJson(fields_values));
    }

    /**
     * The log line uses the SDK placement id, while the payload carries the stored alias.
     */
    @Override
    public void onRewardedVideoAdClicked(Placement placement)
    {
        HashMap<String,String> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
        Gson gson = new Gson();

        NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "GCIronSourceAndroid: onRewardedVideoAdClicked: " +
                "Incent video was clicked for placement alias: " + placement.getPlacementId());

        m_callback_object.incent_video_clicked_callback(gson.toJson(fields_values));
    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        HashMap<String,String> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
        Gson gson = new Gson();

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAdClosed: " +
                "Incent video dismissed for placement alias: " + m_placement_alias_incent_video);

        m_callback_object.incent_video_dismissed_callback(gson.toJson(fields_values));
    }

    /**
     * The start and end of playback are only logged.
     */
    @Override
    public void onRewardedVideoAdEnded()
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "GCIronSourceAndroid: onRewardedVideoAdEnded");
    }

    @Override
    public void onRewardedVideoAdOpened()
    {
        HashMap<String,String> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
        Gson gson = new Gson();

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAdOpened: " +
                "Incent video displayed for placement alias: " + m_placement_alias_incent_video);

        m_callback_object.incent_video_displayed_callback(gson.toJson(fields_values));
    }

    /**
     * Turns an SDK reward into either a granted or a failed callback; both payloads share the
     * provider and alias fields.
     */
    @Override
    public void onRewardedVideoAdRewarded(Placement placement)
    {
        HashMap<String,String> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
        Gson gson;

        // A null placement is treated as a reward failure with ERROR_GC_REWARDING_ERROR and no
        // amount.
        if(placement == null)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIronSourceAndroid: onRewardedVideoAdRewarded: " +
                    "Reward placement is null, marking as failed.");

            gson = new Gson();
            fields_values.put("ERROR_CODE_GC", "ERROR_GC_REWARDING_ERROR");
            handle_incent_video_reward_failed(gson.toJson(fields_values));

            return;
        }

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAdRewarded: " +
                "Reward succeeded for " + placement.getPlacementId() + ", amount: " + placement.getRewardAmount());

        boolean was_successful = true;

        // Only strictly positive amounts count. An amount of 25 sends REWARD_AMOUNT "25", as a
        // string, to the granted callback. An amount of 0 or less sends REWARD_FAILED_MESSAGE plus
        // ERROR_GC_REWARDING_ERROR to the failed callback.
        if(placement.getRewardAmount() > 0)
        {
            fields_values.put("REWARD_AMOUNT", String.valueOf(placement.getRewardAmount()));
        }
        else
        {
            was_successful = false;
            fields_values.put("REWARD_FAILED_MESSAGE", "Reward Less Then 0");
        }

        gson = new Gson();

        if(was_successful)
        {
            handle_incent_video_reward_succeeded(gson.toJson(fields_values));
        }
        else
        {
            fields_values.put("ERROR_CODE_GC", "ERROR_GC_REWARDING_ERROR");
            handle_incent_video_reward_failed(gson.toJson(fields_values));
        }
    }

    /**
     * Uses the same SDK-error mapping as the other failure handlers, sent to
     * incent_video_failed_to_load_callback.
     */
    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError)
    {
        HashMap<String,Object> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
        fields_values.put("ERROR_CODE_GC", "ERROR_GC_SDK_REPORTED_ERROR");

        if(ironSourceError != null)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAdShowFailed: " +
                    "Incent video playback error for placement alias: " + m_placement_alias_incent_video + "; error: " + ironSourceError.getErrorMessage());

            int error_code = ironSourceError.getErrorCode();

            if (error_code == 509 || error_code == 1023)
            {
                fields_values.put("ERROR_CODE_GC", "ERROR_GC_POSSIBLE_NO_FILL");
            }

            fields_values.put("ERROR_CODE_SDK", error_code);
            fields_values.put("SDK_ERROR_MESSAGE", ironSourceError.getErrorMessage());
        }

        Gson gson = new Gson();
        m_callback_object.incent_video_failed_to_load_callback(gson.toJson(fields_values));
    }

    @Override
    public void onRewardedVideoAdStarted()
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.VERBOSE, "GCIronSourceAndroid: onRewardedVideoAdStarted");
    }

    /**
     * Only a change to available produces incent_video_loaded_callback; loss of availability is
     * only logged.
     */
    @Override
    public void onRewardedVideoAvailabilityChanged(boolean is_available)
    {
        if (is_available == false)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAvailabilityChanged: " +
                    "Incent video ad no longer available.");
            return;
        }

        HashMap<String,String> fields_values = new HashMap<>();
        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
        // The payload carries an empty alias rather than the stored one, which the log line below
        // still prints.
        fields_values.put("GC_PLACEMENT_ALIAS", "");
        Gson gson = new Gson();

        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAvailabilityChanged: " +
                "Incent video loaded for placement alias: " + m_placement_alias_incent_video);

        m_callback_object.incent_video_loaded_callback(gson.toJson(fields_values));
    }

    /**
     * Forces a new banner by destroying and recreating it with the last position and alias; it
     * does nothing when there is no current banner.
     */
    public void refresh_banner()
    {
        if (m_banner == null)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: refresh_banner: " +
                    "called without an existing banner to refresh");
            return;
        }

        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSource: banner_next: " +
                        "trying to force next banner");

                // This runs on the UI thread, so the runnables from destroy_banner and
                // create_banner execute immediately and in order, and the old banner is gone
                // before the new one is made.
                destroy_banner();

                // Bottom maps back to 0 and Top to 1, which matches create_banner's rule that 0
                // means bottom and any other value means top.
                create_banner(
                        (m_last_banner_position == AdvertisingUtilities.ViewPosition.Bottom ? 0 : 1),
                        m_placement_alias_banner);
            }
        });
    }

    /**
     * Starts no load. It stores the alias, then on the UI thread it reports an invalid id, stays
     * silent when a video is ready and only caching was asked, shows the video when cache is
     * false, or reports ERROR_GC_NOTHING_CACHED.
     */
    public void request_incent_video(final String placement_alias, final String placement_id, final boolean cache)
    {
        // Set before posting so that the payloads built in the runnable and in later video events
        // carry this alias.
        m_placement_alias_incent_video = placement_alias;

        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                HashMap<String,String> message_field_value_pairs;
                Gson gson;

                if (TextUtils.isEmpty(placement_id))
                {
                    message_field_value_pairs = new HashMap<>();
                    message_field_value_pairs.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
                    message_field_value_pairs.put("GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
                    message_field_value_pairs.put("ERROR_CODE_GC", "ERROR_GC_INVALID_PLACEMENT");
                    gson = new Gson();
                    m_callback_object.incent_video_failed_to_load_callback(gson.toJson(message_field_value_pairs));

                    NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIronSourceAndroid: request_incent_video: " +
                            "Placement id is empty.");
                    return;
                }

                if(has_cached_incent_video())
                {
                    // With cache true and a video ready, no callback at all is sent.
                    if (cache)
                    {
                        return;
                    }

                    // show_incent_video repeats the empty-id and availability checks before
                    // showing.
                    show_incent_video(placement_id);
                }
                else
                {
                    message_field_value_pairs = new HashMap<>();
                    message_field_value_pairs.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
                    message_field_value_pairs.put("GC_PLACEMENT_ALIAS", m_placement_alias_incent_video);
                    message_field_value_pairs.put("ERROR_CODE_GC", "ERROR_GC_NOTHING_CACHED");
                    gson = new Gson();
                    m_callback_object.incent_video_failed_to_load_callback(gson.toJson(message_field_value_pairs));

                    NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: request_incent_video: " +
                            "No video ready, try again later.");
                }
            }
        });
    }

    /**
     * Unlike the video path, this can start a load. When nothing is ready it records the cache
     * flag and calls loadInterstitial, and the outcome later arrives through onInterstitialAdReady
     * or onInterstitialAdLoadFailed.
     */
    public void request_interstitial(final String placement_alias, final String placement_id, final boolean cache)
    {
        m_placement_alias_interstitial = placement_alias;
        // Saved for onInterstitialAdReady, which shows the ad with this id after an asynchronous
        // load.
        m_placement_id_interstitial = placement_id;

        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                HashMap<String,String> message_field_value_pairs;
                Gson gson;

                if (TextUtils.isEmpty(placement_id))
                {
                    message_field_value_pairs = new HashMap<>();
                    message_field_value_pairs.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
                    message_field_value_pairs.put("GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
                    message_field_value_pairs.put("ERROR_CODE_GC", "ERROR_GC_INVALID_PLACEMENT");
                    gson = new Gson();
                    m_callback_object.interstitial_failed_to_load_callback(gson.toJson(message_field_value_pairs));

                    NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: request_interstitial: " +
                            "Placement id is empty.");
                    return;
                }

                if (has_cached_interstitial())
                {
                    if (cache == false)
                    {
                        show_interstitial(m_placement_id_interstitial);
                    }
                    else
                    {
                        // The ad is already ready and only caching was asked, so it is reported as
                        // loaded right away, without an SDK load.
                        HashMap<String,String> fields_values = new HashMap<>();
                        fields_values.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
                        fields_values.put("GC_PLACEMENT_ALIAS", m_placement_alias_interstitial);
                        gson = new Gson();

                        m_callback_object.interstitial_loaded_callback(gson.toJson(fields_values));
                    }
                }
                else
                {
                    // Must be set before loading, because onInterstitialAdReady reads it to decide
                    // whether to show.
                    m_cache_next_interstitial = cache;

                    IronSource.loadInterstitial();
                }
            }
        });
    }

    @SuppressWarnings("unused")
    public void set_user_id(final String user_id)
    {
        IronSource.setUserId(user_id);
    }

    /**
     * Reverses hide_banner by making the advertising layout visible.
     */
    public void show_banner()
    {
        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AdvertisingUtilities.set_activity_layout_visible(true);
            }
        });
    }

    /**
     * Ignored silently until init has succeeded. The alias is stored before showing so that
     * onOfferwallOpened, onOfferwallClosed and onOfferwallShowFailed report it.
     */
    public void show_offerwall(final String placement_alias)
    {
        if(m_is_iron_source_initialized == false)
        {
            return;
        }

        m_placement_alias_offerwall = placement_alias;

        IronSource.showOfferwall();
    }

    /**
     * SDK setup happens before the callback check. A null callback therefore still initializes the
     * SDK, but it leaves this class with no callback and m_is_iron_source_initialized false.
     */
    public void init(final String iron_source_app_key, String user_id, final GCIronSourceAndroidCallback callback_object)
    {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid initialize call received.");

        // The impression listener and the user id are set before IronSource.init.
        IronSource.setImpressionDataListener(this);
        IronSource.setUserId(user_id);
        IronSource.init(NativeUtilities.get_activity(), iron_source_app_key);

        if(callback_object == null)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIronSourceAndroid initialize received a null callback_object.  The system cannot function without it.");
            return;
        }

        m_callback_object = callback_object;
        // Set last, and only once a usable callback exists.
        m_is_iron_source_initialized = true;
    }
}
