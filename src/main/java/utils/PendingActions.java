package utils;

/**
 * The image action the magnifier runs now, or after the storage permission was granted.
 */
abstract public class PendingActions {
    /**
     * These are static but not final, so they are not constants and cannot be switch case labels.
     */
    public static int NONE = 0;
    public static int SAVE_IMAGE = 1;
    public static int SAVE_CAPTURED_IMAGE = 2;
    public static int LOAD_THUMBNAIL = 3;
    public static int OPEN_GALLERY = 4;
    public static int SHARE_IMAGE = 5;
    public static int ROTATE_IMAGE = 6;
}
