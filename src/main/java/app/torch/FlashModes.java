/*
 * Assigns the distinct integer codes 0 to 3 to focus modes; focusNone takes Java's default 0.
 */
package app.torch;

abstract public class FlashModes {
    public static int focusNone;
    public static int focusContinuousPicture = 1;
    public static int focusContinuousVideo = 2;
    public static int focusMacro = 3;
}
