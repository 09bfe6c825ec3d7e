package com.drarotra;

/**
 * Shared provider names, message keys and error codes for ad data. The string values are what gets
 * matched, so renaming a value changes the data format.
 */
public class GCAdCommon
{
    // Used during the code that can handle various providers.
    public static final String PROVIDER_NAME_FYBER_OFFERWALL = "FyberOfferwall";
    public static final String PROVIDER_NAME_IRONSOURCE = "IronSource";

    public static final String DEFAULT_MESSAGE_STRING = "DEFAULT";

    // Delay in milliseconds related to interstitial dismissal.
    public static final int INTERSTITIAL_DISMISSAL_DELAY = 5 * 1000;

    // Keys for ad data:

    // GC ad company name.
    public static final String JSON_KEY_PROVIDER_NAME = "GC_PROVIDER_NAME";

    // GC ad company id.
    public static final String JSON_KEY_PROVIDER_ID = "GC_PROVIDER_ID";

    // GC placement id.
    public static final String JSON_KEY_PLACEMENT_ID = "GC_PLACEMENT_ID";

    // GC placement alias.
    public static final String JSON_KEY_PLACEMENT_ALIAS = "GC_PLACEMENT_ALIAS";

    // Unique ID of the ad.
    public static final String JSON_KEY_GUID = "GC_GUID";

    // ad Error Codes
    public static final String JSON_KEY_ERROR_CODE_GC = "ERROR_CODE_GC";
    /**
     * Values stored under JSON_KEY_ERROR_CODE_GC.
     */
    public static final String ERROR_GC_SYSTEM_NOT_INITIALIZED = "ERROR_GC_SYSTEM_NOT_INITIALIZED";
    public static final String ERROR_GC_SDK_REPORTED_ERROR = "ERROR_GC_SDK_REPORTED_ERROR";
    public static final String ERROR_GC_INVALID_PLACEMENT = "ERROR_GC_INVALID_PLACEMENT";
    public static final String ERROR_GC_POSSIBLE_NO_FILL = "ERROR_GC_POSSIBLE_NO_FILL";
    public static final String ERROR_GC_NOTHING_CACHED = "ERROR_GC_NOTHING_CACHED";
    public static final String ERROR_GC_REWARDING_ERROR = "ERROR_GC_REWARDING_ERROR";

    /**
     * The ad SDK's own code and message, kept separately from the GC error code.
     */
    public static final String JSON_KEY_ERROR_CODE_SDK = "ERROR_CODE_SDK";
    public static final String JSON_KEY_SDK_ERROR_MESSAGE = "SDK_ERROR_MESSAGE";

    // Key to reward amount.
    public static final String JSON_KEY_REWARD_AMOUNT = "REWARD_AMOUNT";

    public static final String JSON_KEY_REWARD_FAILED_MESSAGE = "REWARD_FAILED_MESSAGE";
}
