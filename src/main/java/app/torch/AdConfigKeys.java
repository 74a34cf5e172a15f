/*
 * Holds the string keys under which configuration values are looked up, as public static fields
 * grouped by feature: update and zoom limits, ad display counts, banner and interstitial settings,
 * focus timing and rating-prompt thresholds. The class is abstract and has only static members, so
 * it is read through the class name and not through instances.
 */
package app.torch;

/**
 * Configuration key names.
 */
abstract public class AdConfigKeys {
    public static String minSessionsBeforeRate = "MiCbeR";
    public static String videoStabilization = "VS";
    public static String immediateUpdateAllowed = "UI";
    public static String flexibleUpdateAllowed = "UF";
    public static String rearMaxZoomScale = "MBS";
    /**
     * Each 8x key's value is its base key's value with 8 appended, so the two are distinct entries
     * and each must be read separately.
     */
    public static String rearMaxZoomScale8x = "MBS8";
    public static String frontMaxZoomScale = "MFS";
    public static String frontMaxZoomScale8x = "MFS8";

    public static String showMainInterstitialAds = "Show_MainActivity_Interstitial_Ads";
    public static String showMagnifyInterstitialAds = "Show_MagnifyActivity_Interstitial_Ads";
    public static String minOpensBeforeAds = "Minimum_Opens_before_ads";
    public static String minClicksBeforeAds = "Minimum_Clicks_before_ads";
    public static String minClicksBetweenAds = "Minimum_Clicks_between_ads";
    public static String maxAdsPerSession = "Maximum_ads_per_session";
    public static String showRateThisApp = "Show_Rate_this_app";

    public static String isMaxZoomDefault = "Is_Max_Zoom_Default";
    public static String primaryBannerDeferred = "Cf_Nd";
    public static String bannerMinInterval = "Cf_TS";
    public static String bannerMaxInterval = "Cf_TL";

    /**
     * The three banner ad-unit keys share the AB_ prefix and the two interstitial keys below share
     * AI_, so only the suffix tells keys in a group apart.
     */
    public static String otherBannerAdUnit = "AB_O";
    public static String secondaryBannerAdUnit = "AB_S";
    public static String primaryBannerAdUnit = "AB_C";

    public static String interstitialCooldown = "AI_Td";
    public static String interstitialAdUnit = "AI_O";

    public static String focusAreasEnabled = "RfAE";

    public static String continuousRefocusInterval = "SRfTD";
    public static String focusModeReapplyInterval = "FRfTD";
    public static String sras = "SRAS";

    /**
     * Each first/later pair below differs in one letter of its value, so swapping them reads the
     * other prompt's setting without any error.
     */
    public static String firstPromptDaysDelay = "MiDbeR";
    public static String laterPromptDaysDelay = "MiDbnR";
    public static String firstPromptMinLaunches = "MiObeR";
    public static String laterPromptMinLaunches = "MiObnR";
    public static String firstPromptForcedLaunches = "MxObeR";
    public static String laterPromptForcedLaunches = "MxObnR";
}
