/*
 * Declares the receiver for ad notifications: one void method per event, each taking a single
 * string argument. Events are grouped into interstitial, banner, incent video, impression data and
 * offerwall.
 */
package com.drarotra;

public interface GCIronSourceAndroidCallback {
    void interstitial_loaded_callback(String event_arguments_string);
    void interstitial_failed_to_load_callback(String event_arguments_string);
    void interstitial_displayed_callback(String event_arguments_string);
    void interstitial_dismissed_callback(String event_arguments_string);
    void interstitial_clicked_callback(String event_arguments_string);

    void banner_loaded_callback(String event_arguments_string);
    void banner_failed_to_load_callback(String event_arguments_string);
    /**
     * The banner group stops at clicked and has no displayed or dismissed method.
     */
    void banner_clicked_callback(String event_arguments_string);

    void incent_video_loaded_callback(String event_arguments_string);
    void incent_video_failed_to_load_callback(String event_arguments_string);
    void incent_video_displayed_callback(String event_arguments_string);
    void incent_video_dismissed_callback(String event_arguments_string);
    void incent_video_clicked_callback(String event_arguments_string);
    /**
     * Only the incent video group reports a reward outcome, as granted or failed.
     */
    void incent_video_reward_granted_callback(String event_arguments_string);
    void incent_video_reward_failed_callback(String event_arguments_string);

    /**
     * This is the one method not tied to an ad group, and its argument is named for impression
     * data rather than event arguments.
     */
    void ad_impression_data_received_callback(String ad_impression_data);

    void offerwall_loaded_callback(String event_arguments_string);
    void offerwall_failed_to_load_callback(String event_arguments_string);
    void offerwall_displayed_callback(String event_arguments_string);
    void offerwall_dismissed_callback(String event_arguments_string);
    void offerwall_clicked_callback(String event_arguments_string);
}
