/*
 * Holds short string keys as static fields read through the class name. No two values repeat, so
 * no two fields address the same entry.
 */
package app.torch;

/**
 * Short key strings.
 */
abstract public class KeyCodes {
    public static String keyPrimaryCountdown = "bg";
    public static String keySecondaryCountdown = "bh";
    public static String keyCooldown0 = "bi";
    public static String keyCooldown1 = "bj";
    public static String keyCooldown2 = "bk";
    public static String keyFirstLaunchTime = "bl";
    public static String keyBm = "bm";
    /**
     * The values skip bn, so a new key there would not clash with an existing one.
     */
    public static String keySessionCount = "bo";
    public static String keyFocusMode = "rc";
    public static String keyRefocusInterval = "rd";
    public static String keyControlsExpanded = "re";
    public static String keyZoomSliderVisible = "rf";
    public static String keyTimerSeconds = "rg";
    public static String keyShutterSound = "rh";
    public static String keyTimerSound = "ri";
    public static String keyFocusSound = "rj";
    public static String keyVolumeKeyAction = "rk";
}
