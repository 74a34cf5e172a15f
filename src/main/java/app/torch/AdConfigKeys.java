package app.torch;

/**
 * Configuration key names.
 */
abstract public class AdConfigKeys {
    /**
     * Mutable statics. Changing a string changes which configuration entry is read, so it must
     * match the key name exactly, including case.
     */
    public static String miCbeRCode = "MiCbeR";
    public static String vsCode = "VS";
    public static String uiCode = "UI";
    public static String ufCode = "UF";
    public static String mbsCode = "MBS";
    public static String mbs8Code = "MBS8";
    public static String mfsCode = "MFS";
    public static String mfs8Code = "MFS8";

    /**
     * Descriptive names; the underscores and capitals are part of the key.
     */
    public static String showMainInterstitialAds = "Show_MainActivity_Interstitial_Ads";
    public static String showMagnifyInterstitialAds = "Show_MagnifyActivity_Interstitial_Ads";
    public static String minOpensBeforeAds = "Minimum_Opens_before_ads";
    public static String minClicksBeforeAds = "Minimum_Clicks_before_ads";
    public static String minClicksBetweenAds = "Minimum_Clicks_between_ads";
    public static String maxAdsPerSession = "Maximum_ads_per_session";
    public static String showRateThisApp = "Show_Rate_this_app";

    public static String isMaxZoomDefault = "Is_Max_Zoom_Default";
    /**
     * Short codes like those above; keep them byte-for-byte.
     */
    public static String cfNd = "Cf_Nd";
    public static String cfTs = "Cf_TS";
    public static String cfTl = "Cf_TL";

    public static String abO = "AB_O";
    public static String abS = "AB_S";
    public static String abC = "AB_C";

    public static String aiTd = "AI_Td";
    public static String aiO = "AI_O";

    public static String rfae = "RfAE";

    public static String srfTd = "SRfTD";
    public static String frfTd = "FRfTD";
    public static String sras = "SRAS";

    public static String miDbeRCode = "MiDbeR";
    public static String miDbnRCode = "MiDbnR";
    public static String miObeRCode = "MiObeR";
    public static String miObnRCode = "MiObnR";
    public static String mxObeRCode = "MxObeR";
    public static String mxObnRCode = "MxObnR";
}
